// Stand-in for the sibling library: OpenFormUtils.
package kd.scm.pds.common.util;

public class OpenFormUtils {
}
