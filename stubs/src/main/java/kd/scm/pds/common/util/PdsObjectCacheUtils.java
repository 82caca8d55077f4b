// Stand-in for the sibling library: PdsObjectCacheUtils (project states read from the store).
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.scm.pds.common.enums.BidOpenStatusEnums;

public class PdsObjectCacheUtils {

    /** whether the project's bid opening has ended (src_project openstatus is OPEN) */
    public static boolean isEndedOpenStatus(long projectId) {
        DynamicObject project = DataStore.get().row("src_project", projectId);
        return project != null && BidOpenStatusEnums.OPEN.getValue().equals(project.getString("openstatus"));
    }
}
