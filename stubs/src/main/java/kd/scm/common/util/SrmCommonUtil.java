// Stand-in for the sibling library: SrmCommonUtil.
package kd.scm.common.util;

public class SrmCommonUtil {
}
