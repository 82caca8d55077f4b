/*
 * Dynamic init step that gets per-purchase-list bid counts from getHasBidCountMapByPurlist and
 * passes them to setRestBidCountByPurlist on the context.
 */
package kd.scm.tnd.common.vie;

import java.util.Map;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 剩余竞报价次数
 *
 */
public class TndVieInitRestOfBidCount2  implements ITndVieInitDynamic{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPurlist(context);
        PdsVieHelper.setRestBidCountByPurlist(context, hasBidCountMap);
	}

}
