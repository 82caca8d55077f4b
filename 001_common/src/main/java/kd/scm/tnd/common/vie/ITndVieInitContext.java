/*
 * Plug-in hook that builds the bidding context from an open form view; the other bidding hooks
 * take that context as input.
 */
package kd.scm.tnd.common.vie;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 初始化竞价上下文
 */
public interface ITndVieInitContext extends IExtendPlugin {

	PdsVieContext createVieContext(IFormView view);
}
