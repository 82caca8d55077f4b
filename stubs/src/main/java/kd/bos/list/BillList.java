// Stand-in for the host platform: the list control of a list view (its entity and selected rows).
package kd.bos.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.host.View;

public class BillList extends Control {

    public DynamicObjectType getEntityType() {
        return new DynamicObjectType(getView().getEntityId(), null);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((View) getView()).getSelectedRows();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
