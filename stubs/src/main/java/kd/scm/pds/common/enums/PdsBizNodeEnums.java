// Stand-in for the sibling library: the PdsBizNodeEnums values.
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {
    PAYMANAGE("src_paymanage"),
    TENDERBILL("tnd_tenderbill");

    private final String value;

    PdsBizNodeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
