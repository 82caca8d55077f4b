// Stand-in for the sibling library: the SourceTypeEnums values.
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {
    VIE("C010501", "竞价采购"),
    ELECTRONIC_AUCTION("C010502", "电子拍卖");

    private final String value;

    SourceTypeEnums(String value, String name) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
