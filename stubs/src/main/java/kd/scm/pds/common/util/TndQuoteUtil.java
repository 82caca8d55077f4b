// Stand-in for the sibling library: TndQuoteUtil.
package kd.scm.pds.common.util;

public class TndQuoteUtil {
}
