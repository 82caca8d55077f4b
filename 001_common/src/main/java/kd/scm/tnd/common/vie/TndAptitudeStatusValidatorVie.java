/*
 * Rejects a supplier's bid, quote or bidding action when its qualification or evaluation result
 * for the project is not valid, marking the shared context as failed with a localized message.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.tnd.common.util.TndCommonUtils;

/**
 * <p> 供应商资审或评标不合格时，不可再投标、报价、竞价</p> 
 */
public class TndAptitudeStatusValidatorVie implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void verifyData(PdsVieContext ctx) {
        if (!TndCommonUtils.isAptitudeResultValid(ctx.getProjectId(), ctx.getSupplierId())) {
            ctx.setVerify(false);
            ctx.setMessage(ResManager.loadKDString("资审或评标 不合格，请勿再投标、报价、竞价。",
                    "TndAptitudeStatusValidatorVie_0", "scm-tnd-common", new Object[] {}));
            return;
        }
	}
	
}
