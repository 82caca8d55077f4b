// Stand-in for the sibling library: the current user's suppliers, business partners of suppliers and their admin users (see PdsCommonUtils for the data).
package kd.scm.common.util;

import java.util.Collection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class BizPartnerUtil {

    /** the suppliers of the partners the current user is linked to by a pur_supuser row whose enable is one of the statuses */
    public static List<Long> getSupplierByUserOfBizPartner(Set<String> enableStatuses, Object param) {
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("enable", "in", enableStatuses);
        Set<Long> bizPartners = new HashSet<>();
        for (DynamicObject supUser : DataStore.get().find("pur_supuser", userFilter.toArray())) {
            bizPartners.add(supUser.getLong("bizpartner"));
        }
        List<Long> supplierIds = new ArrayList<>();
        for (DynamicObject supplier : DataStore.get().find("srm_supplier", new QFilter("bizpartner", "in", bizPartners).toArray())) {
            supplierIds.add(supplier.getLong("id"));
        }
        return supplierIds;
    }

    public static Long getBizPartnerBySupplier(Long supplierId) {
        DynamicObject supplier = DataStore.get().row("srm_supplier", supplierId);
        return supplier == null ? 0L : supplier.getLong("bizpartner");
    }

    /** the bos user ids of the enabled admin supplier users of the partners */
    public static Set<Long> getEnableAdminSupUserIdsByBizPartner(Collection<Long> bizPartnerIds) {
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerIds).and("enable", "=", "1").and("isadmin", "=", "1");
        Set<Long> userIds = new HashSet<>();
        for (DynamicObject row : DataStore.get().find("pur_supuser", filter.toArray())) {
            userIds.add(row.getLong("user"));
        }
        return userIds;
    }
}
