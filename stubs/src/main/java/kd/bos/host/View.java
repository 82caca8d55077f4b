// Host stand-in: an open form or list view; opens from form.<formId>.* metadata, fires the plug-ins' events, routes
// operations to Operations, and prints and keeps whatever it shows.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class View implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list.",
        "kd.bos.form.container.", "kd.bos.ext.form.control."};
    private static int pages;

    private final FormShowParameter param;
    private final String formId;
    private final String entity;
    private final String pageId;
    private final View parent;
    private final boolean list;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final AbstractFormDataModel model;
    private final List<String> shown = new ArrayList<>();
    private final Set<String> hidden = new HashSet<>();
    private final Set<String> disabled = new HashSet<>();
    private final List<View> openedForms = new ArrayList<>();
    private final List<QFilter> listFilters;
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private Object returnData;
    private String confirmCallBackId;
    private boolean open;

    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public void put(Map<String, String> values) {
            cache.putAll(values);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };

    private View(FormShowParameter param, View parent, List<QFilter> listFilters) {
        this.param = param;
        this.formId = param.getFormId();
        this.pageId = param.getPageId() != null ? param.getPageId() : "page" + (++pages);
        String e = Meta.value("form." + formId + ".entity");
        this.entity = e == null ? formId : e;
        this.parent = parent;
        this.list = param instanceof ListShowParameter;
        this.listFilters = listFilters;
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        DynamicObject bill = list || DynamicObject.toLong(pk) == 0L ? null : BusinessDataServiceHelper.loadSingle(pk, entity);
        this.model = new AbstractFormDataModel(bill == null ? new DynamicObject(entity) : bill, this::fireChanged);
        for (String one : Meta.list("form." + formId + ".controls")) {
            String[] kt = one.split(":");
            addControl(kt[0], kt.length > 1 ? kt[1] : "Control");
        }
        if (list && !controls.containsKey("billlistap")) {
            addControl("billlistap", "BillList");
        }
        for (Object plugin : Meta.instances("form." + formId + ".plugins")) {
            // one form id serves its bill and its list (openBillPage / openListPage): each takes its own kind
            if (list != plugin instanceof AbstractListPlugin) {
                continue;
            }
            ((AbstractFormPlugin) plugin).setView(this);
            plugins.add((AbstractFormPlugin) plugin);
        }
    }

    private void addControl(String key, String type) {
        Object c = null;
        for (String pkg : CONTROL_PACKAGES) {
            try {
                c = Meta.newInstance(type.contains(".") ? type : pkg + type);
                break;
            } catch (IllegalStateException notThere) {
                // try the next package
            }
        }
        if (c == null) {
            throw new IllegalStateException("unknown control type " + type + " of " + formId + "." + key);
        }
        ((Control) c).bind(key, this);
        controls.put(key, (Control) c);
    }

    /** opens a form or list: registerListener, preOpenForm, new data / load / list query, beforeBindData, afterBindData */
    static View open(FormShowParameter param, View parent, List<QFilter> listFilters) {
        View v = new View(param, parent, listFilters);
        boolean isNew = DynamicObject.toLong(v.model.getDataEntity().getPkValue()) == 0L;
        v.show("open " + v.formId + (isNew || v.list ? "" : " pk=" + v.model.getDataEntity().getPkValue())
            + (param.getCustomParams().isEmpty() ? "" : " " + param.getCustomParams()));
        v.fire(p -> p.registerListener(new EventObject(v)));
        v.fire(AbstractFormPlugin::initialize);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        v.fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            v.show("open cancelled: " + (pre.getCancelMessage() == null ? "" : pre.getCancelMessage()));
            return v;
        }
        if (param.getCaption() != null) {
            v.show("caption: " + param.getCaption());
        }
        v.open = true;
        if (v.list) {
            v.query();
        } else if (isNew) {
            v.fire(p -> p.afterCreateNewData(new EventObject(v)));
        }
        v.fire(p -> p.beforeBindData(new EventObject(v)));
        v.fire(p -> p.afterBindData(new EventObject(v)));
        return v;
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        }
    }

    private void fireChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    /** the list query: setFilter, beforeCreateListDataProvider, the rows, packageData per row and listed column */
    private void query() {
        List<QFilter> filters = new ArrayList<>(listFilters);
        QFilter given = ((ListShowParameter) param).getListFilterParameter().getFilter();
        if (given != null) {
            filters.add(given);
        }
        SetFilterEvent setFilter = new SetFilterEvent(this, filters);
        fireList(p -> p.setFilter(setFilter));
        filters.removeIf(f -> f == null);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setQuery(formId, entity, filters);
        rows = new ArrayList<>(provider.getData(0, Integer.MAX_VALUE));
        for (DynamicObject row : rows) {
            for (String column : Meta.list("form." + formId + ".columns")) {
                PackageDataEvent e = new PackageDataEvent(column, row, row.get(column));
                fireList(p -> p.packageData(e));
            }
            // operation columns (form.<formId>.opcolumns=key,...; form.<formId>.opcolumn.<key>=operation keys)
            for (String column : Meta.list("form." + formId + ".opcolumns")) {
                List<OperationColItem> items = new ArrayList<>();
                for (String op : Meta.list("form." + formId + ".opcolumn." + column)) {
                    items.add(new OperationColItem(op));
                }
                PackageDataEvent e = new PackageDataEvent(new ListOperationColumnDesc(column), row, items);
                fireList(p -> p.packageData(e));
                List<String> shownOps = new ArrayList<>();
                items.stream().filter(OperationColItem::isVisible).forEach(i -> shownOps.add(i.getOperationKey()));
                show("row " + row.getPkValue() + " " + column + ": " + shownOps);
            }
        }
        show("list rows: " + rows.size());
    }

    /** prints the line (prefixed with the form id) and keeps it on the view */
    public void show(String line) {
        String l = "[" + formId + "] " + line;
        shown.add(l);
        Shown.print(l);
    }

    // ---- what tests read

    public List<String> getShown() {
        return shown;
    }

    public boolean isVisible(String key) {
        return !hidden.contains(key);
    }

    public boolean isEnabled(String key) {
        return !disabled.contains(key);
    }

    public List<View> getOpenedForms() {
        return openedForms;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isOpen() {
        return open;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    String getConfirmCallBackId() {
        return confirmCallBackId;
    }

    void select(List<Object> pks) {
        List<ListSelectedRow> sel = new ArrayList<>();
        for (Object pk : pks) {
            sel.add(new ListSelectedRow(pk));
        }
        selected = new ListSelectedRowCollection(sel);
    }

    // ---- IFormView

    @Override
    public String getEntityId() {
        return entity;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * Only the page cache is served here, and any other service type gives null, where the
     * platform's view also supplies other services such as the client view proxy.
     */
    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            if (Boolean.TRUE.equals(visible)) {
                hidden.remove(k);
            } else {
                hidden.add(k);
            }
        }
        show("visible " + visible + ": " + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            if (Boolean.TRUE.equals(enable)) {
                disabled.remove(k);
            } else {
                disabled.add(k);
            }
        }
        show("enable " + enable + ": " + String.join(",", keys));
    }

    /**
     * Only prints a line here, with no per-row state kept, so isEnabled never reflects it; the
     * platform instead locks the given fields on that entry row.
     */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        show("enable " + enable + " row " + row + ": " + String.join(",", keys));
    }

    @Override
    public void showMessage(String msg) {
        show("message: " + msg);
    }

    @Override
    public void showMessage(String title, String msg, MessageTypes type) {
        show("message: " + title + ": " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        show("tip: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        show("success: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        show("error: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options) {
        confirmCallBackId = null;
        show("confirm: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirmCallBackId = listener == null ? null : listener.getCallBackId();
        show("confirm(" + confirmCallBackId + "): " + msg);
    }

    @Override
    public void showForm(FormShowParameter p) {
        QFilter filter = p instanceof ListShowParameter ? ((ListShowParameter) p).getListFilterParameter().getFilter() : null;
        show("showForm " + p + (filter == null ? "" : " filter " + filter));
        // a form that names no app opens in its parent's
        if (p.getAppId() == null) {
            p.setAppId(param.getAppId());
        }
        View child = open(p, this, new ArrayList<>());
        if (child.open) {
            openedForms.add(child);
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        AbstractOperate op = new AbstractOperate(operateKey) {
        };
        ListSelectedRowCollection sel = new ListSelectedRowCollection(list ? selected : new ArrayList<>());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, sel);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            if (before.getCancelMessage() != null && !before.getCancelMessage().isEmpty()) {
                show("message: " + before.getCancelMessage());
            }
            result.setSuccess(false);
            return result;
        }
        if (!"close".equals(operateKey) && !"refresh".equals(operateKey)) {
            DynamicObject[] bills = list ? BusinessDataServiceHelper.load(sel.getPrimaryKeyValues(), entity)
                : new DynamicObject[] {model.getDataEntity()};
            result = Operations.execute(operateKey, entity, bills, OperateOption.create());
            if (!result.isSuccess()) {
                showErrorNotification(result.getMessage());
            }
        }
        OperationResult done = result;
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, done, sel)));
        if (result.isSuccess() && "close".equals(operateKey)) {
            close();
        } else if (result.isSuccess() && "refresh".equals(operateKey)) {
            refresh();
        }
        return result;
    }

    private void refresh() {
        if (list) {
            query();
            return;
        }
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), entity);
        if (stored != null) {
            model.setBill(stored);
        }
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /**
     * Does nothing in this stub, whereas the platform's view pushes the named control's current
     * value out to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void download(String url) {
        show("download: " + url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        show("return data: " + data);
    }

    @Override
    public void close() {
        if (!open) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            return;
        }
        open = false;
        show("closed");
        CloseCallBack callBack = param.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent back = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            for (AbstractFormPlugin p : new ArrayList<>(parent.plugins)) {
                if (callBack.isFor(p)) {
                    p.closedCallBack(back);
                }
            }
        }
    }
}
