// Stand-in for the sibling library: PdsCompConfigUtil.
package kd.scm.pds.common.util;

public class PdsCompConfigUtil {
}
