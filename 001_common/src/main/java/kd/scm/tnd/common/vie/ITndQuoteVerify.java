/*
 * Plug-in hook that checks quote data in the bidding context and reports a failure back through
 * that context.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 报价校验接口
 * 校验不通过时设置 context.setVerify(false) 及提示信息
 */
public interface ITndQuoteVerify extends IExtendPlugin {

	void verifyData(PdsVieContext context);
}
