// Stand-in for the sibling library: the BidOpenStatusEnums values.
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
    NOOPEN("1"),
    TECOPEN("2"),
    BIZOPEN("3"),
    OPEN("4"),
    NEGOTIATE("5");

    private final String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
