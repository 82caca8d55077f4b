/*
 * When a bid bill is audited, stamps the supplier login IP, the current time as bill date, the
 * audit bill status and the processed business status. When it is not audited, clears the IP and
 * date and restores the save and processing statuses. In both cases the bill is then saved.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 投标单据审核处理接口<br>
 * 更新单据状态
 */
public class TndBillStatusHandler implements ITndBillAuditHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(TndBillAuditContext context) {

        this.setBillStatus(context);

    }

    /**设置单据状态
     * @param context
     */
    protected void setBillStatus(TndBillAuditContext context) {

        // context.isAudit() alone selects the branch, so each field is always either set or reset.
        if(context.isAudit()) {

            context.getBillObj().set("supplierip", PdsCommonUtils.getLoginIp());
            context.getBillObj().set("billdate", TimeServiceHelper.now());
            context.getBillObj().set("billstatus", BillStatusEnum.AUDIT.getVal());
            context.getBillObj().set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());

        }else {

            context.getBillObj().set("supplierip", null);
            context.getBillObj().set("billdate", null);
            context.getBillObj().set("billstatus", BillStatusEnum.SAVE.getVal());
            context.getBillObj().set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());

        }

        // The save runs after either branch, so the bill is persisted by this handler itself.
        PdsCommonUtils.saveDynamicObjects(context.getBillObj());

    }

}
