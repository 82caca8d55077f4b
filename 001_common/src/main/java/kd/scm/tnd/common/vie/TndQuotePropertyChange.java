/*
 * Reacts to a field change on the quote form. A change to the ratio or price-difference field that
 * matches the bidding pattern hands re-pricing to TndVieFacade.calculatePrice. A change to one of
 * the listed price, amount, quantity or tax fields recalculates just the changed row with the
 * supplied calculator and then redraws the entry grid.
 */
package kd.scm.tnd.common.vie;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 报价行字段值改变
 * 1.单价、含税单价、金额、含税金额、数量、税率改变：重算该行单价与金额（按金额决标时由金额反算单价）
 * 2.比率竞价改比率、差价竞价改价差：按最高限价重算单价（降价竞价为下调）
 */
public class TndQuotePropertyChange implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	private static final Set<String> CAL_FIELDS = new HashSet<>(Arrays.asList("price", "taxprice", "amount", "taxamount", "qty", "taxitem", "taxrate"));

	public void process(IFormView view, PropertyChangedArgs proChgArgs, ICal cal) {
		String field = proChgArgs.getProperty().getName();
		IDataModel model = view.getModel();
		String viePattern = model.getDataEntity().getString("viepattern");
		// Pattern 2 pairs only with vieratio, and pattern 3 only with viediffer. Any other
		// combination falls through to the field-set check below.
		if (("vieratio".equals(field) && "2".equals(viePattern)) || ("viediffer".equals(field) && "3".equals(viePattern))) {
			DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(model.getDataEntity().getLong("viebill"));
			// The third argument is true only when the bidding bill's vietype is A. A null type
			// gives false, because equals is called on the literal.
			TndVieFacade.calculatePrice(view, viePattern, "A".equals(vieBillObj.getString("vietype")));
			return;
		}
		if (CAL_FIELDS.contains(field)) {
			// The row index comes from the first entry of the change set alone.
			int rowIndex = proChgArgs.getChangeSet()[0].getRowIndex();
			cal.calByChange(model.getEntryRowEntity("entryentity", rowIndex), field);
			view.updateView("entryentity");
		}
	}

}
