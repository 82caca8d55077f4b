// Stand-in for the sibling library: PdsOpenControlUtils (the supplier's bid-opening tasks in the store).
package kd.scm.pds.common.opencontrol;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsOpenControlUtils {

    /** whether the bill's supplier still has to encrypt or decrypt on the bill's project (tnd_supencryptdetail) */
    public static boolean isExistsSupUnProcessTask(DynamicObject bill) {
        QFilter filter = new QFilter("project", "=", bill.getLong("project.id"))
                .and("supplier", "=", bill.getLong("supplier.id"))
                .and("isterminate", "=", "0")
                .and(new QFilter("isencrypt", "=", "0").or("isdecrypt", "=", "0"));
        return QueryServiceHelper.exists("tnd_supencryptdetail", filter.toArray());
    }
}
