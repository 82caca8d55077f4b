// Stand-in for the sibling library: component configurations (pds_compconfig rows: bizobject = component key,
// entryentity rows with fieldkey, fieldname, ismustinput).
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class PdsCompConfigUtil {

    public static List<String> getGroupKeys() {
        List<String> keys = new ArrayList<>();
        keys.add("bizobject");
        return keys;
    }

    public static Set<String> getSpecialFields() {
        return new HashSet<>();
    }

    public static Set<String> getSpecialBills() {
        return new HashSet<>();
    }

    /** which configuration rows apply: all of them, as no field or bill is special here */
    public static Predicate<DynamicObject> getFunction(Set<String> specialFields, Set<String> specialBills) {
        return row -> true;
    }

    public static DynamicObject getCompConfig(DynamicObject billObj, String compKey, List<String> groupKeys, Predicate<DynamicObject> function) {
        for (DynamicObject row : DataStore.get().find("pds_compconfig", new QFilter(groupKeys.get(0), "=", compKey).toArray())) {
            if (function.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** the configuration's must-input fields: key to display name */
    public static Map<String, String> getMustInputValByCompConfig(Long compConfigId) {
        Map<String, String> fields = new LinkedHashMap<>();
        DynamicObject config = DataStore.get().row("pds_compconfig", compConfigId);
        if (config != null) {
            for (DynamicObject row : config.getDynamicObjectCollection("entryentity")) {
                if (row.getBoolean("ismustinput")) {
                    fields.put(row.getString("fieldkey"), row.getString("fieldname"));
                }
            }
        }
        return fields;
    }
}
