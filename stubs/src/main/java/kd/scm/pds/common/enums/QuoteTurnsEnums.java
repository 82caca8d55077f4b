// Stand-in for the sibling library: the QuoteTurnsEnums values.
package kd.scm.pds.common.enums;

public enum QuoteTurnsEnums {
    NEGOTIATE00("N0", "议价"),
    REPLENISH01("R1", "补充报价1"),
    REPLENISH02("R2", "补充报价2"),
    REPLENISH03("R3", "补充报价3"),
    REPLENISH04("R4", "补充报价4"),
    REPLENISH05("R5", "补充报价5");

    private final String value;
    private final String name;

    QuoteTurnsEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /** the name of the turn whose value is given, or "" */
    public static String getTurnsName(String value) {
        for (QuoteTurnsEnums e : values()) {
            if (e.value.equals(value)) {
                return e.name;
            }
        }
        return "";
    }
}
