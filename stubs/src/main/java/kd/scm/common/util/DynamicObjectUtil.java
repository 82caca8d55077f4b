// Stand-in for the sibling library: conversions of rows (ids of a property, rows by a key, property names held or declared).
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;

public class DynamicObjectUtil {

    public static List<Long> col2ListId(Collection<DynamicObject> rows, String property) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(row.getLong(property));
        }
        return ids;
    }

    public static Map<String, DynamicObject> colsToMap(Collection<DynamicObject> rows, String property) {
        Map<String, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            map.put(row.getString(property), row);
        }
        return map;
    }

    /** the properties the row holds, and those its entity declares in the metadata (prop.<entity>=name:title,...) */
    public static List<String> getDynamicAllProperties(DynamicObject obj) {
        List<String> names = new ArrayList<>(obj.values().keySet());
        for (String one : Meta.list("prop." + obj.getDataEntityType().getName())) {
            String name = one.split(":")[0];
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
