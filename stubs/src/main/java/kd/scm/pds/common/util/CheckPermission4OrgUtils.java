// Stand-in for the sibling library: CheckPermission4OrgUtils.
package kd.scm.pds.common.util;

public class CheckPermission4OrgUtils {
}
