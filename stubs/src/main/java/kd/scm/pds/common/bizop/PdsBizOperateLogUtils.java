// Stand-in for the sibling library: the business operation log (pds_bizoperatelog rows: billid, entryid, entitykey, opkey, supplier, ...).
package kd.scm.pds.common.bizop;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.OpenFormUtils;

public class PdsBizOperateLogUtils {

    /** opens the log list of the bill (and entry, entity when given) for the operation and suppliers */
    public static void logQurry(IFormView view, long billId, long entryId, String entityKey, String opKey,
            Set<Long> supplierIds, CloseCallBack closeCallBack) {
        QFilter filter = new QFilter("billid", "=", billId).and("opkey", "=", opKey).and("supplier", "in", supplierIds);
        if (entryId != 0L) {
            filter.and("entryid", "=", entryId);
        }
        if (entityKey != null) {
            filter.and("entitykey", "=", entityKey);
        }
        OpenFormUtils.openListPage(view, "pds_bizoperatelog", ShowType.MainNewTabPage, null, filter, closeCallBack);
    }

    /** stores the given values as a log row per supplier of the "supplier" set, stamped with time and user */
    public static void recordBizOpLog(Map<String, Object> paramMap) {
        Object suppliers = paramMap.get("supplier");
        for (Object supplier : suppliers instanceof Collection ? (Collection<?>) suppliers : Collections.singleton(suppliers)) {
            DynamicObject log = new DynamicObject("pds_bizoperatelog");
            for (Map.Entry<String, Object> e : paramMap.entrySet()) {
                log.set(e.getKey(), e.getValue());
            }
            log.set("supplier", supplier);
            log.set("createtime", TimeServiceHelper.now());
            log.set("creator", RequestContext.get().getCurrUserId());
            SaveServiceHelper.save(new DynamicObject[] { log });
        }
    }
}
