// Stand-in for the sibling library: SrcExchangeRateUtils.
package kd.scm.pds.common.util;

public class SrcExchangeRateUtils {
}
