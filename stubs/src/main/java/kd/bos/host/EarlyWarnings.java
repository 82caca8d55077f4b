// Host stand-in: runs an early warning on an entity: each bill meeting the warning's condition is handed to the handlers
// registered as ext.IPdsEarlyWarnHandler, then the warning message (with the link the handlers set) is printed.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarn;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

public final class EarlyWarnings {

    private EarlyWarnings() {
    }

    /** returns the message info of each warned bill, in order (null where no handler set one) */
    public static List<EarlyWarnMessageInfo> run(String dataSourceId, QFilter[] condition) {
        EarlyWarnContext warnContext = new EarlyWarnContext(new EarlyWarn(dataSourceId));
        List<EarlyWarnMessageInfo> out = new ArrayList<>();
        for (DynamicObject row : DataStore.get().find(dataSourceId, condition)) {
            PdsEarlyWarnContext context = new PdsEarlyWarnContext(warnContext, row.copy());
            for (Object handler : Meta.instances("ext.IPdsEarlyWarnHandler")) {
                ((IPdsEarlyWarnHandler) handler).process(context);
            }
            EarlyWarnMessageInfo info = context.getMessageInfo();
            Shown.print("early warning on " + dataSourceId + " bill " + row.getPkValue()
                    + (info == null ? "" : " link " + info.getContentUrl() + " mobile link " + info.getMobContentUrl()));
            out.add(info);
        }
        return out;
    }
}
