/*
 * Blocks a supplier's quote when the project's fee handling is not settled. It loads the project's
 * src_paymanage record. If the flow includes the pay-manage node and that record is not audited,
 * the check fails at once. Otherwise, unless the fee way number is null or "C020701", it fails
 * when this project and supplier have a tnd_payment record that is still unpaid or unconfirmed.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 当前项目需要缴费，但缴费管理未审核，或未缴费
 */
public class TndQuoteVerifyPayment implements ITndQuoteVerify {


    @Override
    public void verifyData(PdsVieContext context) {

        long projectId = context.getProjectId();
        // The project id is used directly as the pk of the src_paymanage record.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId,"src_paymanage");

        if (PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.PAYMANAGE.getValue())
                && !billObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
            context.setVerify(false);
            context.setMessage(ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。",
                    "TndQuoteVerifyPayment_0", "scm-tnd-common"));
            return;
        }

        String feeway = billObj.getString("feeway.number");
        // A null fee way or "C020701" marks the context succeeded and returns without querying
        // payments; this is the only path here that calls setSucced.
        if (null == feeway || "C020701".equals(feeway)){
            context.setSucced(true);
            return;
        }

        // The filter is project AND supplier AND (NOPAY OR NOCONFIRM); a single matching payment
        // is enough to fail.
        QFilter qfilters = new QFilter("project","=",projectId);
        qfilters.and("supplier","=",context.getSupplierId());
        qfilters.and(new QFilter("paystatus", "=", PayStatusEnums.NOPAY.getValue())
                .or("paystatus", "=", PayStatusEnums.NOCONFIRM.getValue()));

        if (QueryServiceHelper.exists("tnd_payment",qfilters.toArray())){
            context.setVerify(false);
            context.setMessage(ResManager.loadKDString("当前项目未完成缴费，请完成缴费后再参与竞价。",
                    "TndQuoteVerifyPayment_4", "scm-tnd-common"));
        }


    }
}
