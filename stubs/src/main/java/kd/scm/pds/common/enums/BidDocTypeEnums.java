// Stand-in for the sibling library: the BidDocTypeEnums values.
package kd.scm.pds.common.enums;

public enum BidDocTypeEnums {
    SYN_DOC("3", "合成标书");

    private final String value;
    private final String name;

    BidDocTypeEnums(String value, String name) {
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
