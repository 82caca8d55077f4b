/*
 * Static init step that fills the hall header. It sets the title label to the bid name plus the
 * initiating org's name (empty when there is no org), writes the context's local currency into
 * settCurrency, and shows the logquery control only when suppliers are notified.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndVieInitBaseInfo implements ITndVieInitStatic{

	@Override
	public void process(PdsVieContext context) {
		String bidName = context.getBidName();
		Label titleLabel = context.getView().getControl("title");
		DynamicObject org = context.getVieBillObj().getDynamicObject("org");
		titleLabel.setText(String.format(ResManager.loadKDString("%1$s （发起方：%2$s）", "TndVieInitBaseInfo_0", "scm-tnd-common", new Object[0]), bidName, (org == null ? "" : org.getString("name"))));
		context.getView().getModel().setValue("settCurrency", context.getLocCurrencyId());
		context.getView().setVisible(context.isNotifySupplier(), new String[] {"logquery"});
	}

}
