// Stand-in for the sibling library: TndQuoteUtil (bill totals from the purchase-list component, agent projects, the bill's project and supplier filter).
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TndQuoteUtil {

    /** sums amount and taxamount of the bill's purchase-list component entries, writes sumamount/sumtaxamount on the bill */
    public static Map<String, BigDecimal> calcTotalAmount(String entity, long billId) {
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        DynamicObject comp = TemplateUtil.getComponentData(String.valueOf(billId), "src_purlist_stand");
        if (comp != null) {
            for (DynamicObject row : comp.getDynamicObjectCollection("entryentity")) {
                sumAmount = sumAmount.add(row.getBigDecimal("amount"));
                sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
            }
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity);
        if (bill != null) {
            bill.set("sumamount", sumAmount);
            bill.set("sumtaxamount", sumTaxAmount);
            SaveServiceHelper.save(new DynamicObject[] { bill });
        }
        Map<String, BigDecimal> result = new HashMap<>();
        result.put("sumamount", sumAmount);
        result.put("sumtaxamount", sumTaxAmount);
        return result;
    }

    /** rows of the open bill's project and supplier */
    public static QFilter getProjectAndSupplierFilter(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        return new QFilter("project", "=", bill.getLong("project.id")).and("supplier", "=", bill.getLong("supplier.id"));
    }

    /** the projects whose project team (component src_project_man) lists the current user */
    public static Set<Long> getAgentProjectIds() {
        QFilter filter = new QFilter("entryentity.bidder", "=", RequestContext.get().getCurrUserId());
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("src_project_man", "parentid", filter.toArray())) {
            ids.add(row.getLong("parentid"));
        }
        return ids;
    }
}
