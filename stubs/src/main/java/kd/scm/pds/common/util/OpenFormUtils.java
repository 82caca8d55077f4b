// Stand-in for the sibling library: opens a dynamic page, a bill or a list through the view's showForm (the host prints it).
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Each public method builds a form, bill or list show parameter with its own settings (page id,
 * primary key and status, or list filter), then show sets the form id, show type, non-null custom
 * params and close callback and calls the view's showForm.
 */
public class OpenFormUtils {

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack closeCallBack) {
        openDynamicPage(view, formId, showType, params, closeCallBack, null);
    }

    /** a non-blank targetPageId shows the page already open under that id */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack closeCallBack, String targetPageId) {
        FormShowParameter parameter = new FormShowParameter();
        if (targetPageId != null && !targetPageId.isEmpty()) {
            parameter.setPageId(targetPageId);
        }
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setBillStatus(status);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            QFilter filter, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.getListFilterParameter().setFilter(filter);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
