/*
 * Reloads the warned bill using the warning's data source id as the form and the context object's
 * primary key. It sets a flag on that bill and saves it. Projects get isspecial set to 1, while
 * negotiation, tender and quote bills get isnotice set to 1. Any other bill type is loaded but
 * neither changed nor saved.
 */
package kd.scm.tnd.common.warn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 寻源预警生成后，设置单据预警状态
 *
 */
public class TndEarlyWarnMessageStatusHandler implements IPdsEarlyWarnHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsEarlyWarnContext context) {
		// Nothing is loaded or saved when the warning carries no bill.
		if(context.getDynamicObject() == null) {
			return ;
		}
		
		String billType = context.getEarlyWarnContext().getEarlyWarn().getDataSourceId();
		long billId = SrmCommonUtil.getPkValue(context.getDynamicObject());
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, billType);
		boolean isChanged = false;
		switch (billType) {
			case "src_project":
				billObj.set("isspecial", "1");
				isChanged = true;
				break;
			case "src_negotiatebill":
			case "tnd_tenderbill":
			case "tnd_quotebill":
				billObj.set("isnotice", "1");
				isChanged = true;
				break;
		}
		if(isChanged) {
			SaveServiceHelper.save(new DynamicObject[] { billObj });
		}
	}

}
