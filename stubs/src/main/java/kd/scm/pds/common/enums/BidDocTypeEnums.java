// Stand-in for the sibling library: the BidDocTypeEnums values.
package kd.scm.pds.common.enums;

public enum BidDocTypeEnums {
    ;
}
