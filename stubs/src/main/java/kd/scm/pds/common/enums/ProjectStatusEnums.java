// Stand-in for the sibling library: the ProjectStatusEnums values.
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {
    ;
}
