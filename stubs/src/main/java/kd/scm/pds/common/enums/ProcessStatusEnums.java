// Stand-in for the sibling library: the ProcessStatusEnums values.
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {
    PROCESSING("A", "处理中"),
    PROCESSED("B", "已处理"),
    CLOSED("C", "已关闭"),
    TERMINATED("D", "已终止");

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
