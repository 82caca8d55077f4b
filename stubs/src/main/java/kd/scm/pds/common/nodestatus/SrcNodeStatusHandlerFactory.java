// Stand-in for the sibling library: picks the node-status handler registered for the node's business object (metadata ext.SrcNodeStatusHandler.<bizobject number>=fq.Class).
package kd.scm.pds.common.nodestatus;

import java.util.List;

import kd.bos.host.Meta;

public class SrcNodeStatusHandlerFactory {

    /** a new instance of the handler registered for the context's node, or null when none is */
    public static SrcNodeStatusHandler getStrategyInstance(SrcNodeStatusContext context) {
        String bizObject = SrcNodeStatusHandler.getEntityName(context);
        List<Object> handlers = Meta.instances("ext.SrcNodeStatusHandler." + bizObject);
        return handlers.isEmpty() ? null : (SrcNodeStatusHandler) handlers.get(0);
    }
}
