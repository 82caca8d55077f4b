// Stand-in for the sibling library: the SrcVieStatusEnums values.
package kd.scm.pds.common.enums;

public enum SrcVieStatusEnums {
    BEENEXAMINED("A"), // 已审核，未开始
    BIDDING("B"); // 竞价中

    private final String value;

    SrcVieStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
