// Stand-in for the sibling library: the BillStatusEnum values.
package kd.scm.common.enums;

public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
