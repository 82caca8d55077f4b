// Stand-in for the sibling library: CodeRuleUtil, code-rule numbers counting up per entity.
package kd.scm.common.util;

import kd.bos.host.DataStore;

public class CodeRuleUtil {

    /** the entity's next number: its code-rule serial counting up from 1 */
    public static String getCodeRule(String entity) {
        return String.format("%s-%06d", entity.toUpperCase(), DataStore.get().nextNumber(entity));
    }
}
