// Stand-in for the sibling library: the ProjectStatusEnums values.
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {
    TOQUOTE("A", "待报价"),
    QUOTED("B", "已报价"),
    OPENED("C", "已开标"),
    INVALID("D", "已失效");

    private final String value;

    ProjectStatusEnums(String value, String name) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
