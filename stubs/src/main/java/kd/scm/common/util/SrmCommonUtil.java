// Stand-in for the sibling library: the primary key of a bill as a long (0 for none).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class SrmCommonUtil {

    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : DynamicObject.toLong(obj.getPkValue());
    }
}
