// Stand-in for the sibling library: the supplier type in use and the current user's supplier users.
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;

public class SupplierUtil {

    /** the supplier type in use: the system parameter suppliertype (null when unset) */
    public static String getSupType(Object param) {
        Object type = ParamUtil.getParamObj(null, "suppliertype");
        return type == null ? null : type.toString();
    }

    /** the bill property that holds a supplier of the given type: supplier itself when unset or bd_supplier, else its linked supplier */
    public static String getSupProBySupType(String supType) {
        return supType == null || supType.isEmpty() || "bd_supplier".equals(supType) ? "supplier" : "supplier.supplier";
    }

    public static List<Long> getAllSupIdByBizPartnerAndSupType() {
        return PdsCommonUtils.getSupplierByUserOfBizPartner();
    }

    /** the pur_supuser rows of the current user */
    public static Set<Long> getSupplierUserIdsByCurrUserId() {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : DataStore.get().find("pur_supuser", new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
