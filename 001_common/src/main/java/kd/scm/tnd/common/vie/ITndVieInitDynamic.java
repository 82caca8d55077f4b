/*
 * Plug-in hook that fills the changing parts of the bidding hall from the context.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 初始化竞价大厅动态信息（剩余报价次数等）
 */
public interface ITndVieInitDynamic extends IExtendPlugin {

	void process(PdsVieContext context);
}
