// Stand-in for the sibling library: the ProjectStatusEnums values.
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {
    TOQUOTE("A"),
    QUOTED("B"),
    OPENED("C"),
    INVALID("D");

    private final String value;

    ProjectStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
