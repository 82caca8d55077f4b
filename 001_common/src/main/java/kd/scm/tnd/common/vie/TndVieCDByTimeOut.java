/*
 * Handles countdown expiry. While the context is still bidding and its bidding round equals the
 * round on the page, it returns at once. Otherwise it reloads static data, dynamic data and
 * ranking through TndVieFacade, then redraws the entry grid.
 */
package kd.scm.tnd.common.vie;

import java.util.Objects;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 竞价倒计时结束
 * 上下文按当前竞价状态新建；本轮已结束（不再是竞价中）或已进入下一竞价轮次时，刷新竞价大厅
 */
public class TndVieCDByTimeOut implements ITndVieCDByTimeOut {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		String pageVieturns = context.getView().getModel().getDataEntity().getString("vieturns");
		if (SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())
				&& Objects.equals(context.getVieturns(), pageVieturns)) {
			return;
		}
		// 初始静态数据、初始动态数据、刷新排名
		TndVieFacade.initVieStatic(context);
		TndVieFacade.initVieDynamic(context);
		TndVieFacade.refreshRank(context);
		context.getView().updateView("entryentity");
	}

}
