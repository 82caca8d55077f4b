// Stand-in for the host platform: flat queries over the in-memory store (rows keyed by select expression or alias, one row per entry row where a field passes through an entry).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Answers flat queries from the in-memory DataStore. Each select part gives a source path and an
 * output key, which is the alias or else the path. Each bill is split into one view per row of the
 * first entry that a dotted field reaches, and each view that QFilter.testAll accepts yields one
 * row. orderBy sorts on the views' values, not the output keys, with nulls first, and desc
 * reverses the order.
 */
public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return DataStore.get().row(entity, pk) != null;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<String[]> select = new ArrayList<>();
        for (String part : fields.split(",")) {
            String[] words = part.trim().split("\\s+(as\\s+)?");
            if (!words[0].isEmpty()) {
                select.add(new String[] { words[0], words.length > 1 ? words[words.length - 1] : words[0] });
            }
        }
        String entry = entryOf(entity, select);
        List<DynamicObject[]> found = new ArrayList<>();
        for (DynamicObject bill : DataStore.get().rows(entity)) {
            for (DynamicObject view : entry == null ? single(bill) : perEntryRow(bill, entry)) {
                if (QFilter.testAll(filters, view)) {
                    DynamicObject row = new DynamicObject(entity);
                    for (String[] s : select) {
                        // A quoted part is a constant with its quotes dropped, and a reference
                        // object is stored as its primary key.
                        Object v = s[0].startsWith("'") ? s[0].replace("'", "") : view.get(s[0]);
                        row.values().put(s[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                    }
                    found.add(new DynamicObject[] { view, row });
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] keys = orderBy.split(",");
            found.sort((a, b) -> {
                for (String key : keys) {
                    String[] w = key.trim().split("\\s+");
                    Object x = a[0].get(w[0]);
                    Object y = b[0].get(w[0]);
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : QFilter.order(x, y);
                    if (c != 0) {
                        return w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? -c : c;
                    }
                }
                return 0;
            });
        }
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (DynamicObject[] pair : found) {
            out.add(pair[1]);
        }
        return out;
    }

    private static List<DynamicObject> single(DynamicObject bill) {
        List<DynamicObject> one = new ArrayList<>();
        one.add(bill);
        return one;
    }

    /** the first entry a selected field passes through */
    private static String entryOf(String entity, List<String[]> select) {
        List<DynamicObject> rows = DataStore.get().rows(entity);
        if (rows.isEmpty()) {
            return null;
        }
        for (String[] s : select) {
            int dot = s[0].indexOf('.');
            if (dot > 0) {
                String head = s[0].substring(0, dot);
                for (DynamicObject bill : rows) {
                    if (bill.values().get(head) instanceof DynamicObjectCollection) {
                        return head;
                    }
                }
            }
        }
        return null;
    }

    /** one view of the bill per row of the entry, the entry holding just that row */
    private static List<DynamicObject> perEntryRow(DynamicObject bill, String entry) {
        List<DynamicObject> views = new ArrayList<>();
        Object rows = bill.values().get(entry);
        if (!(rows instanceof DynamicObjectCollection)) {
            return views;
        }
        for (DynamicObject row : (DynamicObjectCollection) rows) {
            DynamicObject view = new DynamicObject(bill.getDataEntityType().getName());
            view.values().putAll(bill.values());
            DynamicObjectCollection one = new DynamicObjectCollection();
            one.add(row);
            view.values().put(entry, one);
            views.add(view);
        }
        return views;
    }
}
