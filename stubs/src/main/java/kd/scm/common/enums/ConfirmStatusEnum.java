// Stand-in for the sibling library: the ConfirmStatusEnum values.
package kd.scm.common.enums;

public enum ConfirmStatusEnum {
    UNCONFIRM("A"),
    CONFIRM("B"),
    REJECT("C");

    private final String value;

    ConfirmStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
