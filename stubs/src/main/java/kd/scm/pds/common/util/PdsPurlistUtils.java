// Stand-in for the sibling library: PdsPurlistUtils.
package kd.scm.pds.common.util;

public class PdsPurlistUtils {
}
