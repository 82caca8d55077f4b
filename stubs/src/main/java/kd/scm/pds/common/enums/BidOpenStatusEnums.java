// Stand-in for the sibling library: the BidOpenStatusEnums values.
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
    ;
}
