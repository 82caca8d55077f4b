// Stand-in for the sibling library: the SourceTypeEnums values.
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {
    VIE("VIE"),
    ELECTRONIC_AUCTION("AUCTION");

    private final String value;

    SourceTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
