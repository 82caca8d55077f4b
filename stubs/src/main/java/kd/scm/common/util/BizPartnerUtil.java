// Stand-in for the sibling library: BizPartnerUtil.
package kd.scm.common.util;

public class BizPartnerUtil {
}
