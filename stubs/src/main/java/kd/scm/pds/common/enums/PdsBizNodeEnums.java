// Stand-in for the sibling library: the PdsBizNodeEnums values.
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {
    PAYMANAGE("src_paymanage", "缴费管理"),
    TENDERBILL("tnd_tenderbill", "投标");

    private final String value;
    private final String name;

    PdsBizNodeEnums(String value, String name) {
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
