// Stand-in for the host platform: an early-warning scheme, watching the bills of one entity (its data source).
package kd.bos.entity.earlywarn;

public class EarlyWarn {

    private final String dataSourceId;

    public EarlyWarn(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }
}
