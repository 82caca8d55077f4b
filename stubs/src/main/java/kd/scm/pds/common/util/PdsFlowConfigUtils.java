// Stand-in for the sibling library: the flow configuration of a project (pds_flowconfig rows whose
// entryentity rows name each node's bizobject).
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class PdsFlowConfigUtils {

    /** whether the flow of the bill (its srctype, else its project's) has a node for the business object */
    public static boolean existsSpecificNode(DynamicObject billObj, String bizObject) {
        if (billObj == null) {
            return false;
        }
        DynamicObject flow = billObj.getDynamicObject("srctype");
        if (flow == null) {
            DynamicObject project = DataStore.get().row("src_project", billObj.getPkValue());
            flow = project == null ? null : project.getDynamicObject("srctype");
        }
        if (flow == null) {
            return false;
        }
        for (Object node : flow.getAll("entryentity.bizobject")) {
            Object number = node instanceof DynamicObject ? ((DynamicObject) node).get("number") : node;
            if (bizObject.equals(number)) {
                return true;
            }
        }
        return false;
    }
}
