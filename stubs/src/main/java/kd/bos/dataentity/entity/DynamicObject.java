// Stand-in for the host platform: a bill or row as a map of property to value, with its entity name; dotted paths read through references and entry rows.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.host.Meta;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public DynamicObject(DynamicObjectType type) {
        this(type.getName());
    }

    /**
     * A new type is built on each call, and its properties are this row's own keys. The platform
     * instead returns the entity's shared metadata type, whose properties come from the entity
     * design.
     */
    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entity, this);
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    /** the raw values, for the host stand-in */
    public Map<String, Object> values() {
        return values;
    }

    /**
     * The key is always read from the id value here, whereas the platform reads the primary-key
     * property named by the entity's metadata.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String path) {
        List<Object> all = getAll(path);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * The index counts keys in the order they were first set on this row. On the platform it is
     * the property's position in the entity type.
     */
    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    /** every value the path reaches, fanning out through entry rows */
    public List<Object> getAll(String path) {
        int dot = path.indexOf('.');
        if (dot > 0 && values.containsKey(path)) {
            // a flat query row keyed by the dotted select expression
            return Collections.singletonList(values.get(path));
        }
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = own(head);
        if (dot < 0) {
            return Collections.singletonList(v);
        }
        String rest = path.substring(dot + 1);
        List<Object> out = new ArrayList<>();
        if (v instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) v) {
                out.addAll(row.getAll(rest));
            }
        } else if (v instanceof DynamicObject) {
            out.addAll(((DynamicObject) v).getAll(rest));
        } else if (v != null && "id".equals(rest)) {
            out.add(v);
        }
        if (out.isEmpty()) {
            out.add(null);
        }
        return out;
    }

    private Object own(String key) {
        Object v = values.get(key);
        if (v == null && !values.containsKey(key) && key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (v != null && !(v instanceof DynamicObject) && !(v instanceof DynamicObjectCollection)) {
            String ref = Meta.refEntity(entity, key);
            if (ref != null) {
                DynamicObject target = DataStore.get().row(ref, v);
                if (target != null) {
                    return target;
                }
            }
        }
        return v;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = own(path.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(path.substring(dot + 1), value);
            }
            return;
        }
        if (path.endsWith("_id") && values.containsKey(path.substring(0, path.length() - 3))) {
            path = path.substring(0, path.length() - 3);
        }
        values.put(path, value);
    }

    public void set(int index, Object value) {
        set(new ArrayList<>(values.keySet()).get(index), value);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? "" : v.toString();
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public int getInt(String path) {
        return (int) toLong(get(path));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = get(path);
        if (v == null && path.indexOf('.') < 0) {
            v = new DynamicObjectCollection();
            values.put(path, v);
        }
        return (DynamicObjectCollection) v;
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    /** a copy whose entry rows are copied too; references stay shared */
    public DynamicObject copy() {
        return copy(null);
    }

    /** a copy down through its references and entry rows, as a load hands it out */
    public DynamicObject loadCopy() {
        return copy(new IdentityHashMap<>());
    }

    /** copies: references too when refs (the copies made so far) is given */
    private DynamicObject copy(Map<DynamicObject, DynamicObject> refs) {
        DynamicObject c = new DynamicObject(entity);
        if (refs != null) {
            refs.put(this, c);
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy(refs));
                }
                v = rows;
            } else if (refs != null && v instanceof DynamicObject) {
                v = refs.containsKey(v) ? refs.get(v) : ((DynamicObject) v).copy(refs);
            }
            c.values.put(e.getKey(), v);
        }
        return c;
    }

    @Override
    public String toString() {
        return entity + values;
    }
}
