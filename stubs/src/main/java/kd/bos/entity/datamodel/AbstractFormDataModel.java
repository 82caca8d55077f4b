// Stand-in for the host platform: the form model over the bill's DynamicObject; a change outside beginInit/endInit
// tells the form's plug-ins (propertyChanged). A Long, or Object[] of ids, set into a ref.<entity>.<prop> property
// becomes the stored row(s).
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.DataStore;
import kd.bos.host.Meta;

public class AbstractFormDataModel implements IDataModel {

    private DynamicObject bill;
    private final Consumer<PropertyChangedArgs> changed;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(DynamicObject bill, Consumer<PropertyChangedArgs> changed) {
        this.bill = bill;
        this.changed = changed;
    }

    /** the host puts a reloaded bill under the model */
    public void setBill(DynamicObject bill) {
        this.bill = bill;
    }

    @Override
    public DynamicObject getDataEntity() {
        return bill;
    }

    /**
     * Unlike the platform, where passing true gives the bill with its entry rows loaded, this stub
     * ignores includeEntry and returns the same bill as getDataEntity().
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return bill;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return bill.getDataEntityType();
    }

    @Override
    public Object getValue(String name) {
        return bill.get(name);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject r = entryRow(name, row);
        return r == null ? null : r.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        set(bill, name, value, 0);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject r = entryRow(name, row);
        if (r != null) {
            set(r, name, value, row);
        }
    }

    private void set(DynamicObject target, String name, Object value, int row) {
        String entity = target.getDataEntityType().getName();
        String ref = Meta.refEntity(entity.isEmpty() ? bill.getDataEntityType().getName() : entity, name);
        if (ref == null && !entity.equals(bill.getDataEntityType().getName())) {
            ref = Meta.refEntity(bill.getDataEntityType().getName(), name);
        }
        if (ref != null && value instanceof Object[]) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                rows.addNew().set("fbasedataid", DataStore.get().row(ref, id));
            }
            value = rows;
        } else if (ref != null && value != null && !(value instanceof DynamicObject)) {
            value = DataStore.get().row(ref, value);
        }
        Object old = target.values().get(name);
        target.set(name, value);
        if (initDepth == 0 && !Objects.equals(old, value)) {
            dataChanged = true;
            changed.accept(new PropertyChangedArgs(this, name, old, value, row));
        }
    }

    /** the row of the entry that holds the field (else of "entryentity") */
    private DynamicObject entryRow(String name, int row) {
        for (Object v : bill.values().values()) {
            if (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).size() > row && row >= 0
                    && ((DynamicObjectCollection) v).get(row).containsProperty(name)) {
                return ((DynamicObjectCollection) v).get(row);
            }
        }
        DynamicObjectCollection entry = getEntryEntity("entryentity");
        return row >= 0 && entry.size() > row ? entry.get(row) : null;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return bill.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** the driver's row focus on an entry */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
