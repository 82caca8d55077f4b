// Stand-in for the sibling library: ExtFilterUtils.
package kd.scm.pds.common.extfilter;

public class ExtFilterUtils {
}
