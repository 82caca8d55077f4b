// Stand-in for the sibling library: CodeRuleUtil.
package kd.scm.common.util;

public class CodeRuleUtil {
}
