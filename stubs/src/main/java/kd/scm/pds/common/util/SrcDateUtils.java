// Stand-in for the sibling library: SrcDateUtils.
package kd.scm.pds.common.util;

public class SrcDateUtils {
}
