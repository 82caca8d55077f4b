// Stand-in for the sibling library: common helpers (the current user's suppliers, conversions, saving).
// Supplier identity in the store: pur_supuser rows (user = bos user id, bizpartner, enable "1", isadmin "1")
// link a user to business partners; srm_supplier rows carry their bizpartner.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.BizPartnerUtil;

public class PdsCommonUtils {

    /** the view that opened this one refreshes (its refresh operation) */
    public static void refreshParentView(IFormView view) {
        if (view.getParentView() != null) {
            view.getParentView().invokeOperation("refresh");
        }
    }

    /** the pool key of a page opened for a bill: the session's first page, the entity and the bill key */
    public static String getPageIdKey(IFormView view, String entity, String key) {
        IFormView root = view;
        while (root != null && root.getParentView() != null) {
            root = root.getParentView();
        }
        return (root == null ? "" : root.getPageId()) + "_" + entity + "_" + key;
    }

    /** whether the view shows a bill (not a list or a dynamic page) */
    public static boolean isValidBillType(IFormView view) {
        return view != null && view.getFormShowParameter() instanceof kd.bos.bill.BillShowParameter;
    }

    /** the list cut into consecutive parts of at most size elements */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /** the suppliers whose business partner the current user belongs to by an enabled supplier user */
    public static List<Long> getSupplierByUserOfBizPartner() {
        return BizPartnerUtil.getSupplierByUserOfBizPartner(buildSet(new String[] { "1" }), null);
    }

    /** the list's selected primary keys under "billid" (a List of Long) */
    public static Map<String, Object> getSelectPrimaryKeysMap(IFormView view) {
        List<Long> ids = new ArrayList<>();
        BillList list = view.getControl("billlistap");
        for (Object pk : list.getSelectedRows().getPrimaryKeyValues()) {
            ids.add(DynamicObject.toLong(pk));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("billid", ids);
        return map;
    }

    /** a mutable set of the values */
    public static Set<String> buildSet(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    public static long object2Long(Object value) {
        return DynamicObject.toLong(value);
    }

    public static String object2String(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static boolean object2Boolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public static String getLoginIp() {
        return RequestContext.get().getLoginIP();
    }

    public static void saveDynamicObjects(DynamicObject... bills) {
        SaveServiceHelper.save(bills);
    }

    /** the entity's rows under the filter into the entry (but the excluded fields and id); srcentryid is the source row's id */
    public static void createEntryEntity(IFormView view, String entity, QFilter filter, Set<String> excFields, String entryKey) {
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        model.beginInit();
        rows.clear();
        for (DynamicObject src : BusinessDataServiceHelper.load(entity, "*", filter.toArray())) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> e : src.values().entrySet()) {
                if (!excFields.contains(e.getKey()) && !"id".equals(e.getKey())) {
                    row.set(e.getKey(), e.getValue());
                }
            }
            row.set("srcentryid", src.getPkValue());
        }
        model.endInit();
    }

    /** the extension fields mapped from one entity to another (pds_fieldmapper rows: srcentity, tgtentity, field) */
    public static List<String> getPropertiesFromFieldMapper(String srcEntity, String tgtEntity) {
        QFilter filter = new QFilter("srcentity", "=", srcEntity).and("tgtentity", "=", tgtEntity);
        List<String> fields = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pds_fieldmapper", "field", filter.toArray())) {
            fields.add(row.getString("field"));
        }
        return fields;
    }

    /** the source's values of the properties (but the excluded ones) into the entry row */
    public static void copyDynamicObjectValue(DynamicObject src, List<String> properties, Set<String> excFields,
            IDataModel model, int row) {
        for (String property : properties) {
            if (!excFields.contains(property)) {
                model.setValue(property, src.get(property), row);
            }
        }
    }

    /** the entry's price fields of the tax type (unit prices, or amounts when decided by amount) open, the others closed */
    public static void setPriceProByTaxType(String taxType, String decisionType, IFormView view, boolean isEntry,
            boolean isMustInput) {
        boolean untaxed = "2".equals(taxType);
        String open = "2".equals(decisionType) ? (untaxed ? "amount" : "taxamount") : (untaxed ? "price" : "taxprice");
        List<String> closed = new ArrayList<>(Arrays.asList("price", "taxprice", "amount", "taxamount"));
        closed.remove(open);
        view.setEnable(Boolean.TRUE, -1, open);
        view.setEnable(Boolean.FALSE, -1, closed.toArray(new String[0]));
    }

    /** a custom parameter the view was opened with */
    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParams().get(key);
    }
}
