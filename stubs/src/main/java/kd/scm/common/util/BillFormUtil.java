// Stand-in for the sibling library: the show parameter of a bill form, and the bill of a list's selected row.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillFormUtil {

    public static FormShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status,
            long pkId, Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setStatus(status);
        parameter.setPkId(pkId);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /** the bill of the list's first selected row, or null when none is selected */
    public static DynamicObject getSelectData(IFormView view, String entity) {
        BillList list = view.getControl("billlistap");
        if (list == null || list.getSelectedRows().isEmpty()) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(list.getSelectedRows().get(0).getPrimaryKeyValue(), entity);
    }
}
