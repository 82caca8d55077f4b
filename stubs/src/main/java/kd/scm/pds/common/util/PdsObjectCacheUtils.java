// Stand-in for the sibling library: PdsObjectCacheUtils.
package kd.scm.pds.common.util;

public class PdsObjectCacheUtils {
}
