/*
 * Blocks a further quote when the supplier has reached the quote limit in any selected section,
 * applying only when the count type is "package" and a limit is set. getPackageMap collects the
 * sections of the selected, non-discarded grid rows; verifyBidCount compares each section's past
 * quote count with the limit and returns one message line per exhausted section; verifyData fails
 * the context if any line was produced.
 */
package kd.scm.tnd.common.vie;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
public class TndQuoteVerifyBidCountByPackage implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		if (!"package".equals(context.getBidCountType())) {
			return;
		}
		int bidCount = context.getVieBillObj().getInt("bidcount");
		if (bidCount==0) {
			return;
		}
		Map<Long, String> packageMap = this.getPackageMap(context);
		// Null means the grid has no rows; an empty map means every row was discarded or not
		// selected.
		if (packageMap == null || packageMap.size()==0) {
			return;
		}
		
		Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPackage(context);
		if (hasBidCountMap.size() == 0) {
			return;
		}
		
		StringBuilder sb = this.verifyBidCount(context, packageMap, hasBidCountMap);
		
		if (sb.length() > 0) {
			context.setMessage(ResManager.loadKDString(
					"这些标段的报价次数已用完，无法再次报价：", 
					"TndQuoteVerifyBidCountByPackage_0", "scm-tnd-common",
					new Object[0]));
			context.setMessage(sb.toString());
			context.setVerify(Boolean.FALSE);
		}
		
	}

	public Map<Long, String> getPackageMap(PdsVieContext context) {
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (null == purlistObjs || purlistObjs.size() == 0) {
			return null;
		}
		Map<Long, String> packageMap = new HashMap<>();
		for (DynamicObject purlistObj : purlistObjs) {
			if (purlistObj.getBoolean("isdiscarded")) {
				continue;
			}
			// 校验当前选择的标段包
			if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				continue;
			}
			// Several rows in one section collapse into a single map entry, so each section is
			// checked once.
			packageMap.put(purlistObj.getLong("purlist.package.id"), purlistObj.getString("purlist.package.packagename"));
		}
		return packageMap;
	}
	
	public StringBuilder verifyBidCount(PdsVieContext context, Map<Long, String> packageMap, Map<String, Integer> hasBidCountMap) {
		int bidCount = context.getVieBillObj().getInt("bidcount");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Long, String> entry : packageMap.entrySet()) {
			// Keys follow the count map's format of supplier id and section id joined by an
			// underscore; a section with no entry counts as zero quotes.
			String key = PdsCommonUtils.object2String(context.getSupplierId(), "")
					+ '_' + PdsCommonUtils.object2String(entry.getKey(), "");
			int hasBidCount = null == hasBidCountMap.get(key) ? 0 : hasBidCountMap.get(key);
			// Example: a limit of 2 with 2 earlier quotes in a section adds that section's line.
			if (hasBidCount >= bidCount) {
				sb.append(String.format(ResManager.loadKDString("%1$s：已报价次数(%2$s) 大于等于 可报价次数(%3$s)", 
						"TndQuoteVerifyBidCountByPackage_3", "scm-tnd-common",
						new Object[0]), entry.getValue(), hasBidCount, bidCount));
				sb.append("\n");
			}
		}
		return sb;
	}

}
