// Stand-in for the sibling library: PdsOrderByUtils.
package kd.scm.pds.common.util;

public class PdsOrderByUtils {
}
