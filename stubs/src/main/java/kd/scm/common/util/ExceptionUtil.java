// Stand-in for the sibling library: ExceptionUtil.
package kd.scm.common.util;

public class ExceptionUtil {
}
