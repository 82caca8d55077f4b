// Stand-in for the sibling library: PdsCommonUtils.
package kd.scm.pds.common.util;

public class PdsCommonUtils {
}
