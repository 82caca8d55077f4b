// Stand-in for the sibling library: the ProcessStatusEnums values.
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {
    // codes as the callers read them: B and A to-do, C done, D and E closed (project bizstatus "D" is terminated)
    PROCESSING("B", "处理中"),
    PROCESSED("C", "已处理"),
    TERMINATED("D", "已终止"),
    CLOSED("E", "已关闭");

    private final String value;
    private final String name;

    ProcessStatusEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
