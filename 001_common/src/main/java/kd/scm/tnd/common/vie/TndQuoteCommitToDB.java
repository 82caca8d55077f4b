/*
 * Persists a supplier's changed quote rows from the bidding form as new quote-detail records and
 * reports the outcome on the shared context. commitData walks the entry grid, copies each changed
 * row of a selected section into a new record via createQuoteEntry, then clears the row's change
 * flag and stores its snapshot fields via setLastTurnsInfo. All records are saved in one call, and
 * the success or failure message is set only when the tech scheme is "1".
 */
package kd.scm.tnd.common.vie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.BizLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.vie.IPdsQuoteCommit;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndQuoteCommitToDB implements ITndQuoteCommitToDB {

	private static final long serialVersionUID = 1L;

    @Override
	public IPdsQuoteCommit handleData(PdsVieContext context) {
		// No data preparation happens here; the same instance is handed back as the commit
		// handler.
		return this;
	}
	
    @Override
	public void commitData(PdsVieContext context) {
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (null == purlistObjs || purlistObjs.size() == 0) {
			return;
		}
		List<DynamicObject> quoteObjs = new ArrayList<>(8);
		List<String> properties = DynamicObjectUtil
				.getDynamicAllProperties(BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7"));
		Set<String> excFields = this.setExcFields();
		// Counts of quotes already made, keyed by supplier id and purlist id joined by an
		// underscore, feed the bid count and remaining count of each new record.
		Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPurlist(context);
		// index tracks the grid row position apart from the loop so model values can be read and
		// written by row; it must advance on every path, including skipped rows.
		int index = 0;
		IDataModel model = context.getView().getModel();
		StringBuilder indexSb = new StringBuilder();
		for (DynamicObject purlistObj : purlistObjs) {
			if ((Boolean) model.getValue("ischanged", index)) {
				// 校验当前选择的标段包
				if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
					index++;
					continue;
				}
				this.createQuoteEntry(context, quoteObjs, purlistObj, properties, excFields, hasBidCountMap);
				this.setLastTurnsInfo((AbstractFormDataModel) model, purlistObj, index);
				// Rows are recorded 1-based for the message, e.g. grid rows 0 and 2 give "1,3,".
				indexSb.append(index + 1).append(',');
			}
			index++;
		}
		// 保存数据
		Object[] result = SaveServiceHelper.save(quoteObjs.toArray(new DynamicObject[] {}));
		if (result.length > 0) {
			PdsVieHelper.setSupplierCommitData(context, "1");
			// Drops the trailing comma; when no row was collected lastIndexOf returns -1 and the
			// whole, empty, string is kept.
			String indexStr = indexSb.toString().substring(0,
					indexSb.toString().lastIndexOf(',') <= 0 ? indexSb.toString().length()
							: indexSb.toString().lastIndexOf(','));
			if ("1".equals(context.getVieTechScheme())) {
				context.setCommitOK(Boolean.TRUE);
				context.setMessage(
						String.format(
								ResManager.loadKDString(
										"您的报价数据提交成功，提交记录数(%1$s)，行：%2$s",
										"TndQuoteCommitToDB_3", "scm-tnd-common", new Object[0]),
								result.length, indexStr));
			}
		} else {
			if ("1".equals(context.getVieTechScheme())) {
				context.setCommitOK(Boolean.FALSE);
				context.setMessage(
						ResManager.loadKDString("您的报价数据未提交成功，请重新提交", "TndQuoteCommitToDB_1", "scm-tnd-common",
								new Object[0]));
			}
		}

    }

	protected void createQuoteEntry(PdsVieContext context, List<DynamicObject> quoteObjs, DynamicObject purlistObj,
			List<String> properties, Set<String> excFields, Map<String, Integer> hasBidCountMap) {
		DynamicObject quoteObj = BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7");
		for (String pro : properties) {
			// Excluded fields are not copied from the grid row; several of them are set explicitly
			// below.
			if (excFields.contains(pro)) {
				continue;
			}
			try {
				// Reference fields are stored by primary key; a property the row lacks or cannot
				// convert is logged and skipped rather than aborting the commit.
				if (purlistObj.get(pro) instanceof DynamicObject) {
					quoteObj.set(pro, purlistObj.getDynamicObject(pro).getPkValue());
				} else {
					quoteObj.set(pro, purlistObj.get(pro));
				}
			} catch (Exception e) {
				BizLog.log(e.getMessage());
			}
		}

		quoteObj.set("project", context.getProjectId());
		quoteObj.set("loccurr", SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("currency")));
		quoteObj.set("turns", context.getTurns());
		quoteObj.set("vieturns", context.getVieturns());

		String key = purlistObj.getString("supplier.id") + '_' + purlistObj.getString("purlist.id");
		int hasBidCount = null == hasBidCountMap.get(key) ? 0 : hasBidCountMap.get(key);
		// 已报价次数、剩余可报次数
		quoteObj.set("bidcount", hasBidCount + 1);
		// Example: a limit of 3 with 1 earlier quote stores bidcount 2 and restofbidcount 1; the
		// stored remainder never goes below zero.
		int restBidCount = context.getVieBillObj().getInt("bidcount") - hasBidCount - 1;
		quoteObj.set("restofbidcount", restBidCount > 0 ? restBidCount : 0);
		quoteObj.set("suppliertype", "bd_supplier");
		quoteObj.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
		quoteObjs.add(quoteObj);
	}
	
	protected Set<String> setExcFields() {
		Set<String> excFields = new HashSet<>(8);
		excFields.add("billid");
		excFields.add("entryid");
		excFields.add("suppliertype");
		excFields.add("loccurr");

		excFields.add("turns");
		excFields.add("vieturns");
		excFields.add("bidcount");
		excFields.add("ischanged");
		return excFields;
	}
	
	protected void setLastTurnsInfo(AbstractFormDataModel model, DynamicObject purlistObj, int index) {
		model.setValue("ischanged", Boolean.FALSE, index);// 设置最后一次提交为False
		model.setValue("lastvieratio", purlistObj.getBigDecimal("vieratio"), index);
		model.setValue("lastviediffer", purlistObj.getBigDecimal("viediffer"), index);
		model.setValue("lastprice", purlistObj.getBigDecimal("price"), index);
		model.setValue("lasttaxprice", purlistObj.getBigDecimal("taxprice"), index);
		model.setValue("lasttaxitem", SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")), index);
		model.setValue("lastcurrency", SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")), index);
		// The row's remaining-count display is reduced by one for the quote just made.
		model.setValue("restofbidcount2", purlistObj.getInt("restofbidcount2") - 1, index);
		model.setValue("lastispresent", purlistObj.getBoolean("ispresent"), index);
		model.setValue("lastisdiscarded", purlistObj.getBoolean("isdiscarded"), index);
	}

}
