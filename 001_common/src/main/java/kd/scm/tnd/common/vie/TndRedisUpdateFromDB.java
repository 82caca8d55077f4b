/*
 * Caches the current bidding round's quotes grouped by item. getData queries the round's quote
 * records, highest id first. handleData groups them into quoteMap by item id. updateRedis stores
 * that map in PdsObjectPools under a key built from the project, the round and the bidding round.
 * The calls must follow that order; calling updateRedis before handleData stores the initial empty
 * map.
 */
package kd.scm.tnd.common.vie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 从数据库获取本轮报价，按标的分组后放入缓存
 */
public class TndRedisUpdateFromDB implements ITndRedisUpdateFromDB {

	private static final long serialVersionUID = 1L;

	private DynamicObjectCollection quoteObjs;

	private Map<Long, List<DynamicObject>> quoteMap = new HashMap<>(16);

	@Override
	public ITndRedisUpdateFromDB getData(PdsVieContext context) {
		QFilter qfilter = new QFilter("project", "=", context.getProjectId());
		qfilter.and("turns", "=", context.getTurns());
		qfilter.and("vieturns", "=", context.getVieturns());
		quoteObjs = QueryServiceHelper.query("src_vie_detailf7", "id,supplier,purlist,price,taxprice,locprice,loctaxprice",
				qfilter.toArray(), "id desc");
		return this;
	}

	@Override
	public ITndRedisUpdateFromDB handleData(PdsVieContext context) {
		// groupingBy keeps encounter order within each list, so each item's quotes stay highest id
		// first. No discard filter is applied here.
		quoteMap = quoteObjs.stream().collect(Collectors.groupingBy(e -> e.getLong("purlist")));
		return this;
	}

	@Override
	public void updateRedis(PdsVieContext context) {
		// Example: project 5, turns 2 and vieturns 3 give the key vie_5_2_3. Each '_' char joins
		// as text because the left operand is already a String.
		PdsObjectPools.putInstance("vie_" + context.getProjectId() + '_' + context.getTurns() + '_' + context.getVieturns(),
				quoteMap);
	}

}
