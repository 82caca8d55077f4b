// Stand-in for the sibling library: TemplateUtil. Component data are rows of the component entity
// (e.g. src_project_man) whose parentid is the bill's id as a string.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateUtil {

    /** the component keys of the bill's template entry (tplentry rows: compkey, isattach); none for a null bill */
    public static List<String> getCompKeyListByTplEntry(DynamicObject bill) {
        List<String> keys = new ArrayList<>();
        if (bill != null) {
            for (DynamicObject row : bill.getDynamicObjectCollection("tplentry")) {
                keys.add(row.getString("compkey"));
            }
        }
        return keys;
    }

    /**
     * fills the target's template entry: the components of its template (pds_tplconfig entryentity: compkey, isattach),
     * then the source's template components as attached ones (e.g. the purchase list's); clear first when asked
     */
    public static void createTplEntryData(DynamicObject source, DynamicObject target, boolean clear) {
        DynamicObjectCollection entry = target.getDynamicObjectCollection("tplentry");
        if (clear) {
            entry.clear();
        }
        DynamicObject template = target.getDynamicObject("template");
        if (template != null) {
            for (DynamicObject comp : template.getDynamicObjectCollection("entryentity")) {
                DynamicObject row = entry.addNew();
                row.set("compkey", comp.getString("compkey"));
                row.set("isattach", comp.getBoolean("isattach"));
            }
        }
        for (String compKey : getCompKeyListByTplEntry(source)) {
            DynamicObject row = entry.addNew();
            row.set("compkey", compKey);
            row.set("isattach", Boolean.TRUE);
        }
    }

    /** sets the default template (pds_tplconfig with this biznode and isdefault) on the model and fills its template entry */
    public static void setDefaultTemplate(IDataModel model, String bizNode) {
        QFilter filter = new QFilter("biznode", "=", bizNode).and("isdefault", "=", Boolean.TRUE);
        DynamicObject template = BusinessDataServiceHelper.loadSingle("pds_tplconfig", "id", filter.toArray());
        if (template != null) {
            model.setValue("template", template);
            createTplEntryData(null, model.getDataEntity(), true);
        }
    }

    /** loads the rows of the entity that pass the filter into the view's entry (blank: entryentity), less the excluded fields */
    public static void loadCompEntryData(IFormView view, String entity, QFilter filter, Set<String> excFields, String entryKey) {
        loadCompEntryData(view, entity, filter, excFields, entryKey == null || entryKey.isEmpty() ? "entryentity" : entryKey, null, false);
    }

    /** loads the entity's rows that pass the filter, in the given order, into the entry (replacing its rows unless appending), less the excluded fields and the id */
    public static void loadCompEntryData(IFormView view, String entity, QFilter filter, Set<String> excFields, String entryKey,
            String orderBy, boolean append) {
        DynamicObjectCollection entry = view.getModel().getEntryEntity(entryKey);
        if (!append) {
            entry.clear();
        }
        for (DynamicObject found : QueryServiceHelper.query(entity, "id", filter.toArray(), orderBy)) {
            // the row is of the entry <bill entity>.<entry key>, whose further columns prop.<that> may declare
            DynamicObject row = new DynamicObject(view.getEntityId() + "." + entryKey);
            entry.add(row);
            for (Map.Entry<String, Object> value : BusinessDataServiceHelper.loadSingle(found.get("id"), entity).values().entrySet()) {
                if (!excFields.contains(value.getKey()) && !"id".equals(value.getKey())) {
                    row.set(value.getKey(), value.getValue());
                }
            }
        }
        view.updateView(entryKey);
    }

    public static DynamicObject getComponentData(String billId, String compKey) {
        return getComponentData(billId, null, compKey);
    }

    public static DynamicObject getCompData(DynamicObject bill, String compKey) {
        return getComponentData(String.valueOf(bill.getPkValue()), bill.getDataEntityType().getName(), compKey);
    }

    public static DynamicObject getComponentData(String billId, String billEntity, String compKey) {
        return BusinessDataServiceHelper.loadSingle(compKey, "id", new QFilter("parentid", "=", billId).toArray());
    }
}
