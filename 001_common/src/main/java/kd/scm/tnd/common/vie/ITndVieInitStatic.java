/*
 * Plug-in hook that fills the fixed parts of the bidding hall from the context.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 初始化竞价大厅静态信息（表头、规则、标的明细、上轮报价）
 */
public interface ITndVieInitStatic extends IExtendPlugin {

	void process(PdsVieContext context);
}
