// Stand-in for the sibling library: ListSelectUtils.
package kd.scm.pds.common.util;

public class ListSelectUtils {
}
