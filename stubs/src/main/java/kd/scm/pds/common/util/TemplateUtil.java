// Stand-in for the sibling library: TemplateUtil.
package kd.scm.pds.common.util;

public class TemplateUtil {
}
