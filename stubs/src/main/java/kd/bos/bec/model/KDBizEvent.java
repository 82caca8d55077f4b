// Stand-in for the host platform: a business event with the variables it was raised with.
package kd.bos.bec.model;

public class KDBizEvent {

    private final String variables;

    public KDBizEvent(String variables) {
        this.variables = variables;
    }

    public String getVariables() {
        return variables;
    }
}
