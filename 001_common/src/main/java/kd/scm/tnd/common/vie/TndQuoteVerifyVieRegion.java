/*
 * Checks the quoted value of each selected, active bidding row against that row's lower and upper
 * bounds, but only when the bill header sets isregioncontrol to "1". The field compared and its
 * display label both depend on the bid pattern from getViePattern, so getValueField and
 * getValueFieldName must handle the same pattern cases. Each violation adds one line, and if any
 * exist the context is marked failed with the combined text.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * TND 校验器 区间控制
 */
public class TndQuoteVerifyVieRegion implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		// 1.校验是否进行区间控制
		String isRegionControl = context.getVieBillObj().getString("isregioncontrol");
		if (!"1".equals(isRegionControl)) {
			return;
		}
		// 2.校验分录是否为空
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (purlistObjs == null || purlistObjs.size() == 0) {
			return;
		}

		// Both values depend only on the header, not the row, so they are resolved once before the
		// loop.
		String valueField = getValueField(context);
		String valueFieldName = getValueFieldName(context);
		StringBuilder sb = new StringBuilder();
		int rowIndex = 0;
		for (DynamicObject purlistObj : purlistObjs) {
			if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				rowIndex++;
				continue;
			}
			// 2.1. 校验弃标或免标
			if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
				rowIndex++;
				continue;
			}

			// 2.3.取比较值
			BigDecimal value = purlistObj.getBigDecimal(valueField);// 报价
			BigDecimal valueFrom = purlistObj.getBigDecimal("viefrom");// 区间从
			BigDecimal valueTo = purlistObj.getBigDecimal("vieto");// 区间至

			// 2.4.报价与区间的比较：
			// A.当区间从>0时： 报价> 区间从；
			// B.当区间至>0时： 报价< 区间至；
			if (valueFrom.compareTo(BigDecimal.ZERO) > 0 && value.compareTo(valueFrom) <= 0) {
				sb.append(String.format(
						ResManager.loadKDString("第%1$s行%2$s(%3$s) 应大于  %4$s;", "TndQuoteVerifyVieRegion_10",
								"scm-tnd-common", new Object[0]),
						rowIndex + 1, valueFieldName, value.setScale(4, BigDecimal.ROUND_HALF_DOWN),
						valueFrom.setScale(4, BigDecimal.ROUND_HALF_DOWN)));
				sb.append("\n");
			}
			// This check runs on its own rather than as an else, so a row with inverted bounds can
			// produce both messages.
			if (valueTo.compareTo(BigDecimal.ZERO) > 0 && value.compareTo(valueTo) >= 0) {
				sb.append(String.format(
						ResManager.loadKDString("第%1$s行%2$s(%3$s) 应小于  %4$s;", "TndQuoteVerifyVieRegion_11",
								"scm-tnd-common", new Object[0]),
						rowIndex + 1, valueFieldName, value.setScale(4, BigDecimal.ROUND_HALF_DOWN),
						valueTo.setScale(4, BigDecimal.ROUND_HALF_DOWN)));
				sb.append("\n");
			}
			rowIndex++;
		}
		if (sb.length() > 0) {
			context.setVerify(false);
			context.setMessage(sb.toString());
		}

	}

	/**
	 * 根据竞价形式设置相关金额信息来源字段
	 * 
	 * @param context
	 */
	private String getValueField(PdsVieContext context) {
		String viePattern = getViePattern(context);
		String valueField = null;

		switch (viePattern) {
		case "1":// 单价竞价
			// Unit-price bidding compares the untaxed price only when taxtype is "2"; every other
			// taxtype compares the taxed price.
			if (context.getVieBillObj().getString("taxtype").equals("2")) {
				valueField = "price";
			} else {
				valueField = "taxprice";
			}
			break;

		case "2":// 比率竞价
			valueField = "vieratio";
			break;

		case "3":// 差价竞价
			valueField = "viediffer";
			break;
		}

		return valueField;
	}

	/**
	 * 获取比较字段名称
	 * 
	 * @param context
	 * @return
	 */
	private String getValueFieldName(PdsVieContext context) {
		String viePattern = getViePattern(context);
		String valueFieldName = null;

		switch (viePattern) {
		case "1":// 单价竞价
			// This repeats the taxtype test from getValueField so the label names the same field
			// that is being compared.
			if (context.getVieBillObj().getString("taxtype").equals("2")) {
				valueFieldName = ResManager.loadKDString("未税单价", "TndQuoteVerifyVieRegion_4", "scm-tnd-common",
						new Object[0]);
			} else {
				valueFieldName = ResManager.loadKDString("含税单价", "TndQuoteVerifyVieRegion_5", "scm-tnd-common",
						new Object[0]);
			}
			break;

		case "2":// 比率竞价
			// For ratio and difference bidding, vietype "A" changes only the wording (down versus
			// up), not the field compared.
			if (context.getVieBillObj().getString("vietype").equals("A")) {
				valueFieldName = ResManager.loadKDString("下调比率", "TndQuoteVerifyVieRegion_6", "scm-tnd-common",
						new Object[0]);
			} else {
				valueFieldName = ResManager.loadKDString("上浮比率", "TndQuoteVerifyVieRegion_7", "scm-tnd-common",
						new Object[0]);
			}
			break;

		case "3":// 差价竞价
			if (context.getVieBillObj().getString("vietype").equals("A")) {
				valueFieldName = ResManager.loadKDString("下调价差", "TndQuoteVerifyVieRegion_8", "scm-tnd-common",
						new Object[0]);
			} else {
				valueFieldName = ResManager.loadKDString("上浮价差", "TndQuoteVerifyVieRegion_9", "scm-tnd-common",
						new Object[0]);
			}
			break;
		}

		return valueFieldName;
	}

	/**
	 * 获取竞价形式，默认为单价竞价（兼容历史数据）
	 * 
	 * @param context
	 */
	private String getViePattern(PdsVieContext context) {
		String viePattern = context.getVieBillObj().getString("viepattern");
		// A blank pattern falls back to "1", so a bill without the field is checked on unit price.
		if (StringUtils.isBlank(viePattern)) {
			viePattern = "1";
		}
		return viePattern;
	}

}
