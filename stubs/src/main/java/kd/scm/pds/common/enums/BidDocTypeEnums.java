// Stand-in for the sibling library: the BidDocTypeEnums values.
package kd.scm.pds.common.enums;

public enum BidDocTypeEnums {
    SYN_DOC("3");

    private final String value;

    BidDocTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
