// Stand-in for the sibling library: the PayStatusEnums values.
package kd.scm.pds.common.enums;

public enum PayStatusEnums {
    NOPAY("A", "未缴费"),
    NOCONFIRM("B", "待确认"),
    CONFIRMED("C", "已确认"),
    EXEMPT("D", "免缴"),
    RETURNED("E", "已退还"),
    CARRYOVER("F", "已结转"),
    TRANSFERED("G", "已转出");

    private final String value;
    private final String name;

    PayStatusEnums(String value, String name) {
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
