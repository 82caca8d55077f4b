/*
 * Ranks the current bidding round's quotes and writes each row's rank and best offer onto the
 * bidding hall form. getData loads the round's quote records, highest id first, into quoteObjs.
 * handleData keeps each supplier's first non-discarded record per item in rankMap, sorted best
 * first. refreshData reads rankMap for every entry row. The calls must run in that order, because
 * each reads the field the one before filled, and one instance carries that state between them.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 获取本轮报价排名并显示到页面上
 * 排名、最优报价、最优供应商不从清单加载（见 TndVieInitPurlist），由此处回写
 */
public class TndQuoteRefreshFromDB implements ITndQuoteRefreshFromDB {

	private static final long serialVersionUID = 1L;

	// 本轮报价记录，最新的在前
	private DynamicObjectCollection quoteObjs;

	// 标的id -> 各供应商的最新报价，最优的在前
	private Map<Long, List<DynamicObject>> rankMap = new HashMap<>(16);

	// 低价优先（降价竞价）
	private boolean isAscend = true;

	/**
	 * 获取本项目本轮次、本竞价轮次的报价记录
	 */
	@Override
	public ITndQuoteRefreshFromDB getData(PdsVieContext context) {
		QFilter qfilter = new QFilter("project", "=", context.getProjectId());
		qfilter.and("turns", "=", context.getTurns());
		qfilter.and("vieturns", "=", context.getVieturns());
		quoteObjs = QueryServiceHelper.query("src_vie_detailf7",
				"id,supplier,purlist,price,taxprice,locprice,loctaxprice,isdiscarded", qfilter.toArray(), "id desc");
		return this;
	}

	/**
	 * 每个标的只取各供应商最新一次报价，按本位币单价排序：降价竞价低价优先，加价竞价（B）高价优先
	 * 最新一次为弃标的供应商不参与排名和最优报价
	 */
	@Override
	public ITndQuoteRefreshFromDB handleData(PdsVieContext context) {
		rankMap.clear();
		// Tax type 2 ranks by the local price without tax; any other type ranks by the local price
		// with tax.
		String priceField = "2".equals(context.getVieBillObj().getString("taxtype")) ? "locprice" : "loctaxprice";
		// Every vietype except B ranks ascending, and so does a null type.
		isAscend = !"B".equals(context.getVieBillObj().getString("vietype"));
		Set<String> supplierKeys = new HashSet<>(16);
		for (DynamicObject quoteObj : quoteObjs) {
			// The key is added before the discard check. A discarded first record therefore still
			// blocks that supplier's older records for the item and keeps them out of the ranking.
			if (!supplierKeys.add(quoteObj.getLong("purlist") + "_" + quoteObj.getLong("supplier"))
					|| quoteObj.getBoolean("isdiscarded")) {
				continue;
			}
			// rankprice is copied onto the query row, so the sort below and refreshData compare
			// one field whatever the tax type.
			quoteObj.set("rankprice", quoteObj.getBigDecimal(priceField));
			rankMap.computeIfAbsent(quoteObj.getLong("purlist"), k -> new ArrayList<>()).add(quoteObj);
		}
		for (List<DynamicObject> quotes : rankMap.values()) {
			// Example: rank prices 100, 90, 95 become 90, 95, 100 in ascending mode and 100, 95,
			// 90 for vietype B.
			quotes.sort((a, b) -> isAscend ? a.getBigDecimal("rankprice").compareTo(b.getBigDecimal("rankprice"))
					: b.getBigDecimal("rankprice").compareTo(a.getBigDecimal("rankprice")));
		}
		return this;
	}

	/**
	 * 回写每行的本人排名（并列同名次）、最优报价；公开排名时才显示最优供应商
	 */
	@Override
	public void refreshData(PdsVieContext context) {
		IDataModel model = context.getView().getModel();
		DynamicObjectCollection rows = model.getEntryEntity("entryentity");
		boolean isOpenRank = context.getVieBillObj().getBoolean("open2");
		// The setValue calls run between beginInit and endInit, and the grid is redrawn once after
		// the loop.
		model.beginInit();
		for (int index = 0; index < rows.size(); index++) {
			// The default is a new empty list, so a row whose item has no ranked quote takes the
			// empty branch below.
			List<DynamicObject> quotes = rankMap.getOrDefault(rows.get(index).getLong("purlist.id"), new ArrayList<>());
			// 无有效报价（未报价或均已弃标）时清空名次和最优报价
			DynamicObject optimalObj = quotes.isEmpty() ? BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7")
					: quotes.get(0);
			// rank stays 0 when the current supplier has no ranked quote for the item.
			int rank = 0;
			for (DynamicObject quoteObj : quotes) {
				if (quoteObj.getLong("supplier") == context.getSupplierId()) {
					// 名次 = 报价优于本人的供应商数 + 1
					BigDecimal myPrice = quoteObj.getBigDecimal("rankprice");
					// Example: ascending prices 90, 95, 95, 100 with an own price of 95 give 1 + 1
					// = 2, so both 95s share rank 2.
					rank = 1 + (int) quotes.stream().filter(e -> isAscend ? e.getBigDecimal("rankprice").compareTo(myPrice) < 0
							: e.getBigDecimal("rankprice").compareTo(myPrice) > 0).count();
				}
			}
			model.setValue("rank", rank, index);
			// The best quote's own price and tax price are shown, not rankprice. For an item with
			// no quotes, the newly created object supplies these values.
			model.setValue("optimalprice", optimalObj.getBigDecimal("price"), index);
			model.setValue("optimaltaxprice", optimalObj.getBigDecimal("taxprice"), index);
			// When open2 is false the best supplier is set to null, so it is hidden.
			model.setValue("optimalsupplier", isOpenRank ? optimalObj.get("supplier") : null, index);
		}
		model.endInit();
		context.getView().updateView("entryentity");
	}

}
