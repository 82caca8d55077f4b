// Stand-in for the sibling library: the EnrollStatusEnums values.
package kd.scm.pds.common.enums;

public enum EnrollStatusEnums {
    UNENROLL("A"),
    INVALID("B"),
    INVITED("C"),
    UNINVITED("D"),
    ENROLLED("E"),
    TERMINATED("F");

    private final String value;

    EnrollStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
