// Stand-in for the host platform: CodeRuleServiceHelper, code-rule numbers counting up per entity.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.CodeRuleUtil;

public class CodeRuleServiceHelper {

    /** the entity's next number */
    public static String getNumber(String entity, DynamicObject bill, String orgId) {
        return CodeRuleUtil.getCodeRule(entity);
    }
}
