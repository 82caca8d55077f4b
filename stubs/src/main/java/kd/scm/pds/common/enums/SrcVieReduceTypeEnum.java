// Stand-in for the sibling library: the SrcVieReduceTypeEnum values.
package kd.scm.pds.common.enums;

public enum SrcVieReduceTypeEnum {
    ;
}
