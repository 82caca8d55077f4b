/*
 * Countdown refresh step that runs only when the context says to notify suppliers. It then looks
 * up a bidding message for the current supplier and shows it in a modal tnd_viemessage page.
 */
package kd.scm.tnd.common.vie;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieCDByRefreshMessage implements ITndVieCDByRefresh {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		if (context.isNotifySupplier()) {
			showVieMessage(context);
		}
	}
	
	public void showVieMessage(PdsVieContext context) {
		Object bizLogId = PdsVieHelper.getSupplierVieMessage(context, context.getSupplierId());
		// The page opens only for a non-null id that is not the string "0"; the id is passed as
		// billid.
		if (null != bizLogId && !"0".equals(bizLogId)) {
			Map<String,Object> paramMap = new HashMap<String,Object>(2);
			paramMap.put("billid", bizLogId);
			OpenFormUtils.openDynamicPage(context.getView(), "tnd_viemessage", ShowType.Modal, paramMap, null);
		}
	}

}
