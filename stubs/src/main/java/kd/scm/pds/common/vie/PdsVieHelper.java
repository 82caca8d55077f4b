// Stand-in for the sibling library: PdsVieHelper.
package kd.scm.pds.common.vie;

public class PdsVieHelper {
}
