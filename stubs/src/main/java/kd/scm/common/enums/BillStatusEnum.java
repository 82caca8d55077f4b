// Stand-in for the sibling library: the BillStatusEnum values.
package kd.scm.common.enums;

public enum BillStatusEnum {
    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDIT("C", "已审核");

    private final String value;
    private final String name;

    BillStatusEnum(String value, String name) {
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
