/*
 * Blocks a further quote when the supplier has reached the quote limit on any selected item,
 * applying only when the count type is "purlist" and a limit is set. getPurlistMap gathers the
 * purlist ids and names of the selected, non-discarded grid rows; verifyBidCount builds one
 * message line per item whose past quote count meets the limit; verifyData fails the context if
 * any line exists.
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
 * 标的
 * 
 * 
 */
public class TndQuoteVerifyBidCountByPurlist implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		if (!"purlist".equals(context.getBidCountType())) {
			return;
		}
		int bidCount = context.getVieBillObj().getInt("bidcount");
		// A limit of zero disables the check.
		if (bidCount==0) {
			return;
		}
		Map<Long, String> purlistMap = this.getPurlistMap(context);
		// Null means the grid has no rows; an empty map means every row was discarded or not
		// selected.
		if (purlistMap == null || purlistMap.size()==0) {
			return;
		}
		
		Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPurlist(context);
		if (hasBidCountMap.size() == 0) {
			return;
		}
		
		StringBuilder sb = this.verifyBidCount(context, purlistMap, hasBidCountMap);
		
		if (sb.length() > 0) {

			context.setMessage(ResManager.loadKDString(
					"这些标的报价次数已用完，无法再次报价：", 
					"TndQuoteVerifyBidCountByPurlist_0", "scm-tnd-common",
					new Object[0]));
			context.setMessage(sb.toString());
			context.setVerify(Boolean.FALSE);
		}
		
	}

	public Map<Long, String> getPurlistMap(PdsVieContext context) {
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (null == purlistObjs || purlistObjs.size() == 0) {
			return null;
		}
		Map<Long, String> purlistMap = new HashMap<>();
		for (DynamicObject purlistObj : purlistObjs) {
			if (purlistObj.getBoolean("isdiscarded")) {
				continue;
			}
			// 校验当前选择的标段包
			if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				continue;
			}
			// Rows are keyed by purlist id, so several rows for one item are checked once.
			purlistMap.put(purlistObj.getLong("purlist.id"), purlistObj.getString("purlist.materialnane"));
		}
		return purlistMap;
	}
	
	public StringBuilder verifyBidCount(PdsVieContext context, Map<Long, String> purlistMap, Map<String, Integer> hasBidCountMap) {
		int bidCount = context.getVieBillObj().getInt("bidcount");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Long, String> entry : purlistMap.entrySet()) {
			// The key is supplier id and purlist id joined by an underscore; an item with no entry
			// counts as zero quotes.
			String key = PdsCommonUtils.object2String(context.getSupplierId(), "")
					+ '_' + PdsCommonUtils.object2String(entry.getKey(), "");
			int hasBidCount = null == hasBidCountMap.get(key) ? 0 : hasBidCountMap.get(key);
			// Example: a limit of 3 with 4 earlier quotes still triggers, since the test is
			// greater than or equal.
			if (hasBidCount >= bidCount) {
				sb.append(String.format(ResManager.loadKDString("%1$s：已报价次数(%2$s) 大于等于 可报价次数(%3$s)", 
						"TndQuoteVerifyBidCountByPurlist_3", "scm-tnd-common",
						new Object[0]), entry.getValue(), hasBidCount, bidCount));
				sb.append("\n");
			}
		}
		return sb;
	}

	
}
