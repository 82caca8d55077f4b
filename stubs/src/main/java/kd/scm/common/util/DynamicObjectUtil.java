// Stand-in for the sibling library: DynamicObjectUtil.
package kd.scm.common.util;

public class DynamicObjectUtil {
}
