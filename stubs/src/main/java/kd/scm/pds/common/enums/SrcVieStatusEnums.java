// Stand-in for the sibling library: the SrcVieStatusEnums values.
package kd.scm.pds.common.enums;

public enum SrcVieStatusEnums {
    ;
}
