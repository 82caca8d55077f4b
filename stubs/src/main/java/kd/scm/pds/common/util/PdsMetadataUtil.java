// Stand-in for the sibling library: PdsMetadataUtil.
package kd.scm.pds.common.util;

public class PdsMetadataUtil {
}
