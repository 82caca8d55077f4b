// Stand-in for the sibling library: PdsPurlistUtils (the project's terminated purchase-list lines, src_purlist rows marked isterminate).
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsPurlistUtils {

    public static Set<Long> getPurilstEndIds(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("isterminate", "=", true);
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlist", "id", filter.toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
