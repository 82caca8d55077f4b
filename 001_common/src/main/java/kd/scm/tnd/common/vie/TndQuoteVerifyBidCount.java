/*
 * Blocks a further quote when the supplier has used up its project-wide quote limit, applying only
 * when the count type is "project" and a limit is set.
 */
package kd.scm.tnd.common.vie;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * <p>
 * 竞价时，判断报价次数等是否已用完
 * </p>
 * 
 * 
 */
public class TndQuoteVerifyBidCount implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		if (!"project".equals(context.getBidCountType())) {
			return;
		}
		int bidCount = context.getVieBillObj().getInt("bidcount");
		// A limit of zero means no limit, so the check is skipped.
		if (bidCount==0) {
			return;
		}
		Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByProject(context);
		// With no recorded quotes for the project, nothing can be exhausted yet.
		if (hasBidCountMap.size() == 0) {
			return;
		}
		String key = PdsCommonUtils.object2String(context.getSupplierId(), "")
				+ '_' + PdsCommonUtils.object2String(context.getProjectId(), "");
		int hasBidCount = null == hasBidCountMap.get(key) ? 0 : hasBidCountMap.get(key);
		
		// Example: a limit of 3 with 3 earlier quotes leaves 0, so verification fails and both
		// counts are shown.
		int restBidcount = bidCount - hasBidCount;
		if (restBidcount<=0) {
			context.setVerify(Boolean.FALSE);
			StringBuilder sb = new StringBuilder(ResManager.loadKDString(
					"您的报价次数已经用完，无法再次报价了。\n", "TndQuoteVerifyBidCount_1", "scm-tnd-common",
					new Object[0]));
			sb.append(String.format(ResManager.loadKDString("已报价次数(%1$s) 大于等于 可报价次数(%2$s)", 
					"TndQuoteVerifyBidCount_4", "scm-tnd-common",
					new Object[0]),hasBidCount,bidCount));
			sb.append("\n");
			context.setMessage(sb.toString());
		}
		
	}
}
