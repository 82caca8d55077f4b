// Stand-in for the sibling library: the warned bill, the warning run and the message info the handlers fill in.
package kd.scm.pds.common.warn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;

public class PdsEarlyWarnContext {

    private final EarlyWarnContext earlyWarnContext;
    private final DynamicObject dynamicObject;
    private EarlyWarnMessageInfo messageInfo;

    public PdsEarlyWarnContext(EarlyWarnContext earlyWarnContext, DynamicObject dynamicObject) {
        this.earlyWarnContext = earlyWarnContext;
        this.dynamicObject = dynamicObject;
    }

    public EarlyWarnContext getEarlyWarnContext() {
        return earlyWarnContext;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public EarlyWarnMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(EarlyWarnMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }
}
