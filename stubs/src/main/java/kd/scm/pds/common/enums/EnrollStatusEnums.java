// Stand-in for the sibling library: the EnrollStatusEnums values.
package kd.scm.pds.common.enums;

public enum EnrollStatusEnums {
    UNENROLL("A", "未报名"),
    INVALID("B", "已失效"),
    INVITED("C", "已邀请"),
    UNINVITED("D", "未邀请"),
    ENROLLED("E", "已报名"),
    TERMINATED("F", "已终止");

    private final String value;

    EnrollStatusEnums(String value, String name) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
