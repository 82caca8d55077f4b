// Stand-in for the sibling library: a supplier's contact (linkman, duty, phone, email, address) read from its srm_supplier row.
package kd.scm.pds.common.suplinkman;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PdsLinkManFacade {

    /** the supplier's default linkman entry row (isdefault), else its first one; empty values when it has none */
    public static Map<String, String> getSupplierLinkMan(long supplierId) {
        HashMap<String, String> map = new HashMap<>(8);
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, "srm_supplier");
        DynamicObject linkMan = null;
        if (supplier != null) {
            for (DynamicObject row : supplier.getDynamicObjectCollection("linkmanentry")) {
                if (linkMan == null || row.getBoolean("isdefault")) {
                    linkMan = row;
                }
                if (row.getBoolean("isdefault")) {
                    break;
                }
            }
        }
        map.put("linkman", linkMan == null ? "" : linkMan.getString("linkman"));
        map.put("duty", linkMan == null ? "" : linkMan.getString("duty"));
        map.put("phone", linkMan == null ? "" : linkMan.getString("phone"));
        map.put("email", linkMan == null ? "" : linkMan.getString("email"));
        map.put("address", linkMan == null ? "" : linkMan.getString("address"));
        return map;
    }

    /** the contact given when the supplier registered (the srm_supplier header fields) */
    public static Map<String, String> getRegSupplierLinkMan(long supplierId) {
        HashMap<String, String> map = new HashMap<>(8);
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, "srm_supplier");
        for (String key : new String[] { "linkman", "duty", "phone", "email", "address" }) {
            map.put(key, supplier == null ? "" : supplier.getString(key));
        }
        return map;
    }
}
