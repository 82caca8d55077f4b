/*
 * Recomputes the current row's unit price in the quote grid after an increase or decrease action.
 * process picks the path: with no pattern, adjustPrice shifts the row's existing price by the
 * row's own step; with a pattern, calculatePrice starts from the row's ceiling price converted by
 * exchange rate. Both write the result back into the same row, floored at zero.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.enums.SrcVieReduceTypeEnum;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.SrcExchangeRateUtils;

public class TndQuoteCalculatePrice implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	public void process(IFormView view, String viePattern, boolean isSubtract) {
		if (null == viePattern) {
			this.adjustPrice(view, isSubtract);
		} else {
			this.calculatePrice(view, viePattern, isSubtract);
		}
	}
	
	protected void calculatePrice(IFormView view, String viePattern, boolean isSubtract) {
		int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject purlistObj = view.getModel().getEntryRowEntity("entryentity", rowIndex);
		if (null == purlistObj) {
			return;
		}

		// 获取加/减幅度 或 偏离
		BigDecimal reducePct = BigDecimal.ZERO;
		// Pattern "2" reads a percentage and "3" a fixed difference; any other pattern leaves the
		// step at zero, so the price equals the converted ceiling.
		if (viePattern.equals("2")) {
			reducePct = purlistObj.getBigDecimal("vieratio");
		} else if (viePattern.equals("3")) {
			reducePct = purlistObj.getBigDecimal("viediffer");
		}
		if (isSubtract) {
			reducePct = reducePct.negate();
		}

		// 汇率转换
		String priceField = this.getPriceField(view);
		String maxPriceField = this.getMaxPriceField(view);
		BigDecimal price = SrcExchangeRateUtils.calcValue(purlistObj, maxPriceField, "priceprecision");

		// 计算
		BigDecimal priceResult;
		if ("2".equals(viePattern)) { // 加/减幅度
			// Dividing by ten twice turns the percentage into a fraction: with a ceiling of 200, a
			// ratio of 5 and subtraction, the step becomes -0.05 and the price 200 + 200 × -0.05 =
			// 190.
			reducePct = reducePct.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
			priceResult = price.add(price.multiply(reducePct));
		} else { // 偏离
			priceResult = price.add(reducePct);
		}

		// 赋值
		view.getModel().setValue(priceField, priceResult.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceResult, rowIndex);
	}

	protected void adjustPrice(IFormView view, boolean isSubtract) {
		int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject purlistObj = view.getModel().getEntryRowEntity("entryentity", rowIndex);
		if (null == purlistObj) {
			return;
		}

		String reduceType = purlistObj.getString("reducetype");

		// 获取加/减幅度 或 偏离
		BigDecimal reducePct = purlistObj.getBigDecimal("increaseprice");
		if (isSubtract) {
			reducePct = reducePct.negate();
		}

		String priceField = this.getPriceField(view);
		BigDecimal price = purlistObj.getBigDecimal(priceField);

		// 计算
		BigDecimal priceResult;
		// Only the proportion reduce type treats increaseprice as a percentage; any other value is
		// added as an absolute amount, e.g. price 80 with step 3 and subtraction gives 77.
		if (SrcVieReduceTypeEnum.PROPORTION.getValue().equals(reduceType)) { // 加/减幅度
			reducePct = reducePct.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
			priceResult = price.add(price.multiply(reducePct));
		} else { // 偏离
			priceResult = price.add(reducePct);
		}

		// 赋值
		view.getModel().setValue(priceField, priceResult.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceResult, rowIndex);
	}

	private String getPriceField(IFormView view) {
		// Tax type "2" edits the tax-exclusive price fields; any other value edits the
		// tax-inclusive ones.
		if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
			return "price";
		} else {
			return "taxprice";
		}
	}

	private String getMaxPriceField(IFormView view) {
		if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
			return "maxprice";
		} else {
			return "maxtaxprice";
		}
	}
}
