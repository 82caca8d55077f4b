// Stand-in for the sibling library: the ProcessStatusEnums values.
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {
    // codes as the callers read them: B and A to-do, C done, D and E closed (project bizstatus "D" is terminated)
    PROCESSING("B"),
    PROCESSED("C"),
    TERMINATED("D"),
    CLOSED("E");

    private final String value;

    ProcessStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
