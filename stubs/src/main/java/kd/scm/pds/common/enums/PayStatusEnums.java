// Stand-in for the sibling library: the PayStatusEnums values.
package kd.scm.pds.common.enums;

public enum PayStatusEnums {
    NOPAY("A"),
    NOCONFIRM("B"),
    CONFIRMED("C"),
    EXEMPT("D"),
    RETURNED("E"),
    CARRYOVER("F"),
    TRANSFERED("G");

    private final String value;

    PayStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
