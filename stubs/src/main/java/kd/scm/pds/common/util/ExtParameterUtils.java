// Stand-in for the sibling library: ExtParameterUtils.
package kd.scm.pds.common.util;

public class ExtParameterUtils {
}
