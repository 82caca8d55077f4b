// Stand-in for the sibling library: the confirm and refuse operations of a result letter record the supplier's reply
// (cfmstatus confirmed or refused, cfmdate) on the letter.
package kd.scm.pds.common.notice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class PdsLetterReplyHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObject letter = context.getBillObj();
        boolean confirm = "confirm".equals(context.getOperationKey());
        letter.set("cfmstatus", (confirm ? ConfirmStatusEnum.CONFIRM : ConfirmStatusEnum.REJECT).getVal());
        letter.set("cfmdate", new Date());
        SaveServiceHelper.save(new DynamicObject[] { letter });
    }
}
