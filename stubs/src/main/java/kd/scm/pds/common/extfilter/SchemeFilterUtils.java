// Stand-in for the sibling library: SchemeFilterUtils, the first scheme row (e.g. pds_tplconfig_filter) whose fields equal the params gives its tplconfig id.
package kd.scm.pds.common.extfilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SchemeFilterUtils {

    public static long getFirstSchemeId(DynamicObject bill, String schemeEntity, Map<String, Object> paramMap) {
        QFilter filter = new QFilter("1", "=", 1);
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            filter.and(param.getKey(), "=", param.getValue());
        }
        DynamicObject row = QueryServiceHelper.queryOne(schemeEntity, "tplconfig", filter.toArray());
        return row == null ? 0L : row.getLong("tplconfig");
    }
}
