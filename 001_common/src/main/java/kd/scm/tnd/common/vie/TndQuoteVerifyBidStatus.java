/*
 * Rejects the quote when the context's bid status is not the bidding value: verification is marked
 * failed, a localized message is set, and TndVieFacade.initVieDynamic is then called with the same
 * context.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * @Description 校验竞价状态
 */
public class TndQuoteVerifyBidStatus implements ITndQuoteVerify {

    @Override
    public void verifyData(PdsVieContext context) {

        if (!(context.getBidStatus().equals(SrcVieStatusEnums.BIDDING.getValue()))) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("该项目已被采购方暂停/结束，不能再提交报价了。", "TndQuoteVerifyBidStatus_0",
                    "scm-tnd-common"));
            // Runs only on the failure path, after the flag and message are already set on the
            // context.
            TndVieFacade.initVieDynamic(context);
        }
    }
}
