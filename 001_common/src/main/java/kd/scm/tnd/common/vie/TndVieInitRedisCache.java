/*
 * Init step that delegates Redis cache setup for the bidding context to
 * TndVieFacade.initRedisCache.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 初始化redis缓存
 *
 */
public class TndVieInitRedisCache  implements ITndVieInitStatic{


	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		TndVieFacade.initRedisCache(context);
	}

}
