/*
 * Single-step plug-in hook run on the bidding context once the countdown expires.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 竞价倒计时结束时的刷新处理
 */
public interface ITndVieCDByTimeOut extends IExtendPlugin {

	void process(PdsVieContext context);
}
