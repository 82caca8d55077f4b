// Stand-in for the sibling library: system parameters, read from bos_sysparam rows (key, value); null when unset.
package kd.scm.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class ParamUtil {

    public static Object getParamObj(String appId, String key) {
        List<DynamicObject> rows = DataStore.get().find("bos_sysparam", new QFilter("key", "=", key).toArray());
        return rows.isEmpty() ? null : rows.get(0).get("value");
    }
}
