// Stand-in for the host platform: the early-warning scheme being run.
package kd.bos.entity.earlywarn;

public class EarlyWarnContext {

    private final EarlyWarn earlyWarn;

    public EarlyWarnContext(EarlyWarn earlyWarn) {
        this.earlyWarn = earlyWarn;
    }

    public EarlyWarn getEarlyWarn() {
        return earlyWarn;
    }
}
