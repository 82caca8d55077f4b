// Host stand-in: plays the user at the host: opens forms and lists, sets fields, clicks, runs operations, selects
// rows, fires F7s, uploads, count-down ends and hyperlinks, answers confirms and closes forms.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public final class Driver {

    private Driver() {
    }

    /** opens a form with a new bill and these custom params (may be null) */
    public static View openForm(String formId, Map<String, Object> params) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setCustomParams(params);
        return open(p);
    }

    /** opens a form over the stored bill with this primary key */
    public static View openBill(String formId, Object pk, Map<String, Object> params) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        p.setCustomParams(params);
        return open(p);
    }

    /** opens a form as described (e.g. with an app id); a ListShowParameter opens a list */
    public static View open(FormShowParameter p) {
        return View.open(p, null, new ArrayList<>());
    }

    /** opens a list with custom params and the user's filters */
    public static View openList(String formId, Map<String, Object> params, QFilter... filters) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setCustomParams(params);
        return View.open(p, null, new ArrayList<>(Arrays.asList(filters)));
    }

    public static void setValue(View view, String field, Object value) {
        view.getModel().setValue(field, value);
    }

    public static void setValue(View view, String field, Object value, int row) {
        view.getModel().setValue(field, value, row);
    }

    /** focuses a row of an entry (what getEntryCurrentRowIndex answers) */
    public static void focusRow(View view, String entryKey, int row) {
        ((AbstractFormDataModel) view.getModel()).setEntryCurrentRowIndex(entryKey, row);
    }

    /** beforeClick to the plug-ins, then (unless cancelled) click to the control's listeners */
    public static void click(View view, String key) {
        Control c = view.getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(c);
        view.fire(p -> p.beforeClick(before));
        if (!before.isCancel() && c != null) {
            for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
                l.click(new EventObject(c));
            }
        }
    }

    public static OperationResult runOperation(View view, String operateKey) {
        return view.invokeOperation(operateKey);
    }

    /** selects list rows by their index in the list's rows */
    public static void selectRows(View list, int... rows) {
        List<Object> pks = new ArrayList<>();
        for (int r : rows) {
            pks.add(list.getRows().get(r).getPkValue());
        }
        list.select(pks);
    }

    /** the F7 of a base-data field about to open: its listeners may filter the list it opens, which is returned */
    public static ListShowParameter f7(View view, String key) {
        BasedataEdit edit = view.getControl(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId(key);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, key, list);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getF7Listeners())) {
            l.beforeF7Select(e);
        }
        view.show("F7 " + key + ": " + list.getListFilterParameter().getFilter());
        return list;
    }

    /** uploads files (maps with "name", "url") to a button or attachment panel (whose files they join) */
    @SuppressWarnings("unchecked")
    public static void upload(View view, String key, Object... urls) {
        Control c = view.getControl(key);
        if (c instanceof AttachmentPanel) {
            for (Object url : urls) {
                ((AttachmentPanel) c).getAttachmentData().add((Map<String, Object>) url);
            }
        }
        UploadEvent e = new UploadEvent(c, urls);
        for (UploadListener l : uploadListeners(c)) {
            l.upload(e);
            l.afterUpload(e);
        }
    }

    /** removes uploaded files from a button or attachment panel (from its files too) */
    public static void removeUpload(View view, String key, Object... urls) {
        Control c = view.getControl(key);
        if (c instanceof AttachmentPanel) {
            ((AttachmentPanel) c).getAttachmentData().removeAll(Arrays.asList(urls));
        }
        UploadEvent e = new UploadEvent(c, urls);
        for (UploadListener l : uploadListeners(c)) {
            l.afterRemove(e);
        }
    }

    private static List<UploadListener> uploadListeners(Control c) {
        if (c instanceof AttachmentPanel) {
            return new ArrayList<>(((AttachmentPanel) c).getUploadListeners());
        }
        return new ArrayList<>(((Button) c).getUploadListeners());
    }

    /** a timed control (count-down) reached its end */
    public static void countDownEnd(View view, String key) {
        view.getControl(key).end();
    }

    /** a hyperlink click in an entry grid row */
    public static void hyperLink(View view, String gridKey, String field, int row) {
        EntryGrid grid = view.getControl(gridKey);
        HyperLinkClickEvent e = new HyperLinkClickEvent(grid, field, row);
        for (HyperLinkClickListener l : new ArrayList<>(grid.getHyperListeners())) {
            l.hyperLinkClick(e);
        }
    }

    /** a hyperlink click in a list row (the row becomes the selection) */
    public static HyperLinkClickArgs listHyperLink(View list, String field, int row) {
        selectRows(list, row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(list.getControl("billlistap"), field);
        list.fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(args);
            }
        });
        return args;
    }

    /** answers the last confirm the view showed */
    public static void answerConfirm(View view, MessageBoxResult result) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(view, view.getConfirmCallBackId(), result);
        view.fire(p -> p.confirmCallBack(e));
    }

    /** the last form this view opened */
    public static View lastOpened(View view) {
        List<View> opened = view.getOpenedForms();
        return opened.isEmpty() ? null : opened.get(opened.size() - 1);
    }

    /** closes a child form returning this data to its parent (the parent's closedCallBack hears it) */
    public static void closeChild(View child, Object returnData) {
        if (returnData != null) {
            child.returnDataToParent(returnData);
        }
        child.close();
    }

    /** the user closes the form (beforeClosed may keep it open) */
    public static void close(View view) {
        view.close();
    }
}
