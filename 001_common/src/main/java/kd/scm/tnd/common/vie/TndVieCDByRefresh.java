/*
 * Countdown refresh step: it reloads dynamic bidding data, refreshes rankings only while the bid
 * status is BIDDING, and then writes the context's remaining auto-refresh count to the view.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieCDByRefresh implements ITndVieCDByRefresh {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // 1. 初始化动态数据
        TndVieFacade.initVieDynamic(context);

        // 2. 刷新排名
        if (SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
            TndVieFacade.refreshRank(context);
        }

        // 3. 设置剩余刷新次数
        PdsVieHelper.setAutoRefreshTimes(context.getView(), context.getTndRefreshTimes());
    }
}
