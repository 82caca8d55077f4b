// Stand-in for the host platform: permissions. A user holds a permission item in every org (bos_org rows) unless a
// perm_deny row (user, entity, permitem, org) withholds it.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItemId) {
        QFilter deny = new QFilter("user", "=", userId).and("entity", "=", entity).and("permitem", "=", permItemId);
        List<Long> denied = new ArrayList<>();
        for (DynamicObject row : DataStore.get().find("perm_deny", deny.toArray())) {
            denied.add(row.getLong("org"));
        }
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject org : DataStore.get().rows("bos_org")) {
            long orgId = DynamicObject.toLong(org.getPkValue());
            if (!denied.contains(orgId)) {
                orgs.add(orgId);
            }
        }
        return new HasPermOrgResult(orgs);
    }
}
