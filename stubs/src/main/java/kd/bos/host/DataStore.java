// Host stand-in: the one in-memory data store (entity -> rows by id) behind the service helpers.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final DataStore INSTANCE = new DataStore();

    private final Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();
    private long nextId = 100000L;
    private final Map<String, String> refusals = new HashMap<>();
    private final Map<String, Integer> numbers = new HashMap<>();

    public static DataStore get() {
        return INSTANCE;
    }

    public synchronized void clear() {
        tables.clear();
        nextId = 100000L;
        refusals.clear();
        numbers.clear();
    }

    /** plays a database that refuses every save of the entity with the message (null: accepts again) */
    public synchronized void refuseSaves(String entity, String message) {
        if (message == null) {
            refusals.remove(entity);
        } else {
            refusals.put(entity, message);
        }
    }

    /** the next serial number of the entity's code rule: 1, 2, ... */
    public synchronized int nextNumber(String entity) {
        return numbers.merge(entity, 1, Integer::sum);
    }

    /** every stored row with a copy of its values, for a transaction to roll back to */
    public static final class Snapshot {
        private final Map<String, Map<Long, DynamicObject[]>> rows = new HashMap<>();
    }

    public synchronized Snapshot snapshot() {
        Snapshot s = new Snapshot();
        for (Map.Entry<String, Map<Long, DynamicObject>> t : tables.entrySet()) {
            Map<Long, DynamicObject[]> rows = new LinkedHashMap<>();
            for (Map.Entry<Long, DynamicObject> r : t.getValue().entrySet()) {
                rows.put(r.getKey(), new DynamicObject[] { r.getValue(), r.getValue().copy() });
            }
            s.rows.put(t.getKey(), rows);
        }
        return s;
    }

    /** puts the tables back as they were: rows keep their identity, their values are restored, later rows go */
    public synchronized void restore(Snapshot s) {
        tables.clear();
        for (Map.Entry<String, Map<Long, DynamicObject[]>> t : s.rows.entrySet()) {
            Map<Long, DynamicObject> table = table(t.getKey());
            for (Map.Entry<Long, DynamicObject[]> r : t.getValue().entrySet()) {
                DynamicObject row = r.getValue()[0];
                row.values().clear();
                row.values().putAll(r.getValue()[1].values());
                table.put(r.getKey(), row);
            }
        }
    }

    public synchronized long newId() {
        return ++nextId;
    }

    private Map<Long, DynamicObject> table(String entity) {
        String shared = Meta.value("table." + entity);
        return tables.computeIfAbsent(shared == null ? entity : shared, k -> new LinkedHashMap<>());
    }

    /** the stored row itself (live), or null */
    public synchronized DynamicObject row(String entity, Object id) {
        long pk = DynamicObject.toLong(id);
        return pk == 0 ? null : table(entity).get(pk);
    }

    public synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** the stored rows that pass the filters */
    public synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.testAll(filters, row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** stores the bill: a new one gets the next id, a stored one takes the given values in place */
    public synchronized DynamicObject save(DynamicObject bill) {
        String entity = bill.getDataEntityType().getName();
        if (refusals.containsKey(entity)) {
            throw new KDBizException(refusals.get(entity));
        }
        if (DynamicObject.toLong(bill.getPkValue()) == 0L) {
            bill.set("id", newId());
        }
        giveEntryIds(bill);
        long id = DynamicObject.toLong(bill.getPkValue());
        DynamicObject stored = table(entity).get(id);
        DynamicObject copy = bill.copy();
        relink(copy);
        if (stored == null) {
            table(entity).put(id, copy);
            return copy;
        }
        stored.values().clear();
        stored.values().putAll(copy.values());
        return stored;
    }

    /** references point at the stored rows, so a save keeps the bill's own values and not copies of the rows it refers to */
    private void relink(DynamicObject row) {
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) e.getValue()) {
                    relink(entry);
                }
            } else if (e.getValue() instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) e.getValue();
                DynamicObject stored = row(ref.getDataEntityType().getName(), ref.getPkValue());
                if (stored != null) {
                    e.setValue(stored);
                }
            }
        }
    }

    private void giveEntryIds(DynamicObject bill) {
        for (Object v : bill.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (DynamicObject.toLong(row.getPkValue()) == 0L) {
                        row.set("id", newId());
                    }
                    giveEntryIds(row);
                }
            }
        }
    }

    public synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(DynamicObject.toLong(id)) != null;
    }

    /** seeds a row: property, value pairs; returns the stored row */
    public DynamicObject add(String entity, Object... pairs) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return save(row);
    }
}
