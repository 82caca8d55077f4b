// Stand-in for the sibling library: ListSelectUtils (the one row selected in a list view).
package kd.scm.pds.common.util;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;

public class ListSelectUtils {

    /** the primary key of the list's only selected row; 0 when none or several are selected */
    public static long selectOne(IFormView view) {
        BillList list = view.getControl("billlistap");
        ListSelectedRowCollection rows = list.getSelectedRows();
        return rows.size() == 1 ? PdsCommonUtils.object2Long(rows.get(0).getPrimaryKeyValue()) : 0L;
    }
}
