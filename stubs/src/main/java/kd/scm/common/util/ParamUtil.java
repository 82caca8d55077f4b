// Stand-in for the sibling library: ParamUtil.
package kd.scm.common.util;

public class ParamUtil {
}
