/*
 * Countdown refresh step that rebuilds the bidding hall while the bid status is BIDDING. It
 * reloads only when the entry grid is empty or the context's round differs from the model's
 * vieturns field, so ordinary ticks leave the grid untouched.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieCDByRefreshVieHall implements ITndVieCDByRefresh {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // 1. 检查状态,判断是否在竞价中
        if (SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
            refreshVieHall(context);
        }
    }

    /**
     * 初始静态数据、初始动态数据、刷新数据
     * 
     * @param context
     */
    public void refreshVieHall(PdsVieContext context) {
        // 分录为空或竞价轮次已变化时，重新加载竞价大厅数据
        int rowCount = context.getView().getModel().getEntryRowCount("entryentity");
        if (rowCount == 0
            || !context.getVieturns().equals(context.getView().getModel().getDataEntity().getString("vieturns"))) {
            // A fresh context is built from the view so that static init, dynamic init and ranking
            // run in that order against current data. The grid is then redrawn and the supplier is
            // marked online at the current time.
            PdsVieContext newContext = TndVieFactory.createVieContext(context.getView());
            TndVieFacade.initVieStatic(newContext);
            TndVieFacade.initVieDynamic(newContext);
            TndVieFacade.refreshRank(newContext);
            context.getView().updateView("entryentity");
            // 设置供应商的当前在线状态
            PdsVieHelper.setSupplierOnlineStatus(newContext, SrcDateUtils.getCurrentDateTime(), true);
        }
    }
}
