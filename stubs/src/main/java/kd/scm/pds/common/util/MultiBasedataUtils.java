// Stand-in for the sibling library: reads multi-select base-data fields (rows whose fbasedataid is the chosen record).
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class MultiBasedataUtils {

    public static Set<Long> getBasedataIdSet(DynamicObject row, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject one : row.getDynamicObjectCollection(field)) {
            long id = one.getLong("fbasedataid.id");
            if (id != 0L) {
                ids.add(id);
            }
        }
        return ids;
    }
}
