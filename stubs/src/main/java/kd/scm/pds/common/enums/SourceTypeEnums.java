// Stand-in for the sibling library: the SourceTypeEnums values.
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {
    ;
}
