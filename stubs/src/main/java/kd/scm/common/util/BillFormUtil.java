// Stand-in for the sibling library: BillFormUtil.
package kd.scm.common.util;

public class BillFormUtil {
}
