// Stand-in for the sibling library: the VieTurnsEnums values.
package kd.scm.pds.common.enums;

public enum VieTurnsEnums {
    ;
}
