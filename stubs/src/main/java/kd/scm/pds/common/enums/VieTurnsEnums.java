// Stand-in for the sibling library: the VieTurnsEnums values (rounds of an auction) and their names.
package kd.scm.pds.common.enums;

public enum VieTurnsEnums {
    VIE01("VIE01", "第1轮"),
    VIE02("VIE02", "第2轮");

    private final String value;
    private final String name;

    VieTurnsEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /** the name of the round whose value is given, or "" */
    public static String getTurnsName(String value) {
        for (VieTurnsEnums e : values()) {
            if (e.value.equals(value)) {
                return e.name;
            }
        }
        return "";
    }
}
