// Stand-in for the host platform: CodeRuleServiceHelper.
package kd.bos.servicehelper.coderule;

public class CodeRuleServiceHelper {
}
