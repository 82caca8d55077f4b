// Stand-in for the sibling library: FeatureCheckUtil.
package kd.scm.common.util;

public class FeatureCheckUtil {
}
