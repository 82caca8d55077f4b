// Stand-in for the host platform: a list of rows (entry rows or query rows).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private String entity = "";

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> rows) {
        super(rows);
        this.entity = type == null ? "" : type.getName();
    }

    /** a new row of this entry, added to it */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entity);
        add(row);
        return row;
    }

    public DynamicObjectType getDynamicObjectType() {
        return new DynamicObjectType(entity, null);
    }
}
