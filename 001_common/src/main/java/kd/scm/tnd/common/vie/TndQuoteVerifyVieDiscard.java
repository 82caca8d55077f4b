/*
 * Rejects a bidding submission when a selected row carries contradictory quote and discard flags,
 * and collects one message per failed check. It runs only when the bill header's isdiscarded flag
 * is on. Rows whose srcentryid is not in the context's selected ids are skipped. Any finding sets
 * the context's verify flag to false and stores the joined messages.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * TND 校验器 校验竞价单的 已弃标，
 */
public class TndQuoteVerifyVieDiscard implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		boolean isDiscardControl = context.getVieBillObj().getBoolean("isdiscarded");
		if (!isDiscardControl) {
			return;
		}

		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (purlistObjs == null || purlistObjs.size() == 0) {
			return;
		}

		StringBuilder sb = new StringBuilder();

		// rowIndex advances for every entry row, skipped ones included, so the reported number
		// matches the grid position; for example, the third row is reported as 3.
		int rowIndex = 0;
		for (DynamicObject purlistObj : purlistObjs) {
			if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				rowIndex++;
				continue;
			}

			// 1. 校验标的是否已报价
			if (purlistObj.getBoolean("isquote") && purlistObj.getBoolean("isdiscarded")) {
				sb.append(String.format(ResManager.loadKDString("第%1$s行 已报价，不允许再弃标的(可能是数据引入导致)。", "TndQuoteVerifyVieDiscard_0", "scm-tnd-common", new Object[0]),
						rowIndex + 1));
				sb.append("\n");
			}

			// 2.校验弃标的是否再报价
			if (purlistObj.getBoolean("isdiscarded2") && purlistObj.getBoolean("ischanged")) {
				sb.append(String.format(ResManager.loadKDString("第%1$s行 已弃标的，不允许再报价(可能是数据引入导致)。", "TndQuoteVerifyVieDiscard_1", "scm-tnd-common", new Object[0]),
						rowIndex + 1));
				sb.append("\n");
			}

			rowIndex++;
		}

		// The context is touched only when something was found, so a passing check leaves an
		// earlier verifier's result in place.
		if (sb.length() > 0) {
			context.setVerify(false);
			context.setMessage(sb.toString());
		}
	}

}
