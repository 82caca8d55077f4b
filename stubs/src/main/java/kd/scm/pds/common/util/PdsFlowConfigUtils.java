// Stand-in for the sibling library: PdsFlowConfigUtils.
package kd.scm.pds.common.util;

public class PdsFlowConfigUtils {
}
