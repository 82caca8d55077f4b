// Stand-in for the sibling library: SchemeFilterUtils.
package kd.scm.pds.common.extfilter;

public class SchemeFilterUtils {
}
