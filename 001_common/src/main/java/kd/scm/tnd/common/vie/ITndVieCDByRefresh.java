/*
 * Single-step plug-in hook run on the bidding context when the countdown refreshes the hall.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 倒计时自动刷新竞价大厅
 */
public interface ITndVieCDByRefresh extends IExtendPlugin {

	void process(PdsVieContext context);
}
