/*
 * Fills the registration finish page with the expert's name and account, read from the
 * tnd_regexpert bill whose id arrives as the regBillId custom parameter.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TndRegExpertFinishPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 取传入评委注册的参数
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if (null == parameter) {
			return;
		}
		Object regBillId = parameter.getCustomParam("regBillId");
		// 未传入id参数时按0查询
		if (null == regBillId) {
			// A missing id is queried as 0; when no bill matches, the message below is shown and
			// the labels are left unset.
			regBillId = 0L;
		}
		// Converting through String.valueOf and then Long.valueOf accepts the id as a Long or as a
		// numeric string.
		QFilter filter = new QFilter("id", "=", Long.valueOf(String.valueOf(regBillId)));
		DynamicObject regExpertObj = QueryServiceHelper.queryOne("tnd_regexpert", "name,number,telephone,email",
				filter.toArray());
		if (null == regExpertObj) {
			this.getView().showMessage(ResManager.loadKDString("未找到专家注册数据。", "TndRegExpertFinishPlugin_0",
					"scm-tnd-formplugin", new Object[] {}));
			return;
		}

		Label titleLabel = this.getView().getControl("name");
		titleLabel.setText(regExpertObj.getString("name"));

		Label accountLabel = this.getView().getControl("account");
		// Shows telephone unless it is empty, and email in that case, matching submit, which fills
		// only one of the two.
		accountLabel.setText(regExpertObj.getString(regExpertObj.getString("telephone").isEmpty() ? "email" : "telephone"));

	}
}
