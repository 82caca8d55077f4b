// Stand-in for the sibling library: the ConfirmStatusEnum values.
package kd.scm.common.enums;

public enum ConfirmStatusEnum {
    UNCONFIRM("A", "未确认"),
    CONFIRM("B", "已确认"),
    REJECT("C", "已拒绝");

    private final String value;
    private final String name;

    ConfirmStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getVal() {
        return value;
    }

    public String getName() {
        return name;
    }
}
