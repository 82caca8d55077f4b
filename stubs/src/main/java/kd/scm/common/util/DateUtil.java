// Stand-in for the sibling library: DateUtil.
package kd.scm.common.util;

public class DateUtil {
}
