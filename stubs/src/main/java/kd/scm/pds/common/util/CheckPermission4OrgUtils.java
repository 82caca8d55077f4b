// Stand-in for the sibling library: CheckPermission4OrgUtils, grants unless a stored perm_deny row (user, entity, permitem) denies it.
package kd.scm.pds.common.util;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CheckPermission4OrgUtils {

    public static boolean checkPermission4Org(String entity, String billId, String permItemId, String appId) {
        QFilter denied = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("entity", "=", entity)
                .and("permitem", "=", permItemId);
        return !QueryServiceHelper.exists("perm_deny", denied.toArray());
    }
}
