// Stand-in for the sibling library: SupplierUtil.
package kd.scm.pds.common.util;

public class SupplierUtil {
}
