// Stand-in for the sibling library: PdsOpenControlUtils.
package kd.scm.pds.common.opencontrol;

public class PdsOpenControlUtils {
}
