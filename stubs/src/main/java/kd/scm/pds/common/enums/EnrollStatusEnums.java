// Stand-in for the sibling library: the EnrollStatusEnums values.
package kd.scm.pds.common.enums;

public enum EnrollStatusEnums {
    ;
}
