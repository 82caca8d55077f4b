// Stand-in for the sibling library: the BidOpenStatusEnums values.
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
    NOOPEN("1", "未开标"),
    TECOPEN("2", "技术标已开标"),
    BIZOPEN("3", "商务标已开标"),
    OPEN("4", "已开标"),
    NEGOTIATE("5", "议价中");

    private final String value;
    private final String name;

    BidOpenStatusEnums(String value, String name) {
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
