// Stand-in for the sibling library: MultiBasedataUtils.
package kd.scm.pds.common.util;

public class MultiBasedataUtils {
}
