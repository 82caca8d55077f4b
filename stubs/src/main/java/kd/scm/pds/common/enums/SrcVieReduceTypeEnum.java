// Stand-in for the sibling library: the SrcVieReduceTypeEnum values (price step by proportion or amount) and their names.
package kd.scm.pds.common.enums;

public enum SrcVieReduceTypeEnum {
    PROPORTION("A", "比例"),
    AMOUNT("B", "金额");

    private final String value;
    private final String name;

    SrcVieReduceTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** the constant with this name, or null */
    public static SrcVieReduceTypeEnum fromName(String name) {
        for (SrcVieReduceTypeEnum e : values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** the name of the value, or "" */
    public static String getNameByValue(String value) {
        for (SrcVieReduceTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name;
            }
        }
        return "";
    }
}
