/*
 * Helpers for the supplier's tender task page: parse a to-do string into entity-to-id pairs, open
 * the right page for a chosen task, and give the set of task forms. openProjectTask checks that
 * the bill exists and that the user has permission. It then picks one of three paths: quote bills
 * in a live electronic auction open the bidding hall through isOpenVieHall, encrypt-detail and
 * biztype tasks open a list, and any other bill opens in edit mode. getProjectQFilter supplies the
 * project filter used for the encrypt-detail list.
 */
package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.CheckPermission4OrgUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndProjectTaskUtils {

	/**
	 * 获取招标待办
	 */
	public static Map<String, Long> getTodoTaskMap(String todoTaskStr) {
		Map<String, Long> todoTaskMap = new HashMap<>();
		// Strings of five characters or fewer give an empty map; longer ones are read as
		// comma-separated "key|id" pairs.
		if (todoTaskStr.length() > 5) {
			String[] todoTasks = todoTaskStr.split("\\,");
			for (String todoTask : todoTasks) {
				String[] myTasks = todoTask.split("\\|");
				// For example, "tnd_apply|100,tnd_payment|200" gives {tnd_apply=100,
				// tnd_payment=200}. Each pair must hold a '|' followed by a number, and a repeated
				// key keeps its last id.
				todoTaskMap.put(myTasks[0], Long.valueOf(myTasks[1]));
			}
		}
		return todoTaskMap;
	}

	/**
	 * 进入功能列表
	 */
	public static void openProjectTask(IFormView view, String callbackClassName, String entityName, long billId,
			String biztype) {
		// A zero bill id or a null entity name makes the call do nothing.
		if (billId != 0 && null != entityName) {
			// A bill deleted by the buyer stops the call with a notice before any permission check
			// or page open.
			if (!QueryServiceHelper.exists(entityName, billId)) {
				view.showTipNotification(ResManager.loadKDString("采购方已撤销此单据，请刷新后再试。", "TndProjectTaskUtils_1",
						"scm-tnd-common", new Object[]{}));
				return;
			}
			// Permission is checked for this bill against the fixed app and permission items given
			// here.
			boolean isPermission = CheckPermission4OrgUtils.checkPermission4Org(entityName, String.valueOf(billId),
					"47150e89000000ac", "0DUMFA=HL9S1");
			if (isPermission) {
				if (isOpenVieHall(entityName, billId)) {
					// 电子竞标的报价单据跳转到竞标大厅
					Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(billId);
					if (paraMap != null) {
						// The hall page is keyed by project and round, for example "123_2". A page
						// already pooled under that key is reused as the target page id, and an
						// empty id is used when there is none.
						String projectId = paraMap.get("projectid").toString();
						String vieturns = paraMap.get("vieturns").toString();
						String targetPageId = PdsCommonUtils.object2String(
								PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(view, "tnd_quotebill", projectId + '_' + vieturns)),"");
						OpenFormUtils.openDynamicPage(view, "tnd_vie_online", ShowType.MainNewTabPage,
								paraMap,
								new CloseCallBack(callbackClassName, "tnd_project_task"),targetPageId);
					}
				} else {
					// The literal "biztype" and the encrypt-detail entity both open list pages;
					// only the encrypt-detail list is narrowed to the bill's project.
					if ("biztype".equals(biztype) || "tnd_supencryptdetail".equals(entityName)) {
						if ("tnd_supencryptdetail".equals(entityName)) {
							OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, null,
									getProjectQFilter(billId),
									new CloseCallBack(callbackClassName, "tnd_project_task"));
						} else {
							OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, null, null,
									new CloseCallBack(callbackClassName, "tnd_project_task"));
						}
					} else {
						OpenFormUtils.openBillPage(view, entityName, billId, BillOperationStatus.EDIT,
								ShowType.MainNewTabPage, null,
								new CloseCallBack(callbackClassName, "tnd_project_task"));
					}
				}
			} else {
				MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
				view.showTipNotification(
						String.format(ResManager.loadKDString("无%1$s的查看权限，请联系管理员", "TndProjectTaskUtils_0",
								"scm-tnd-common", new Object[]{}), mainEntityType.getDisplayName().getLocaleValue()));
				return;
			}
		}
	}

	/**
	 * 是否打开竞价大厅
	 */
	public static boolean isOpenVieHall(String entityName, long billId) {
		// Only quote bills can open the hall.
		if (!entityName.equals("tnd_quotebill")) {
			return false;
		}
		List<String> sourcetypeList = new ArrayList<>(2);
		sourcetypeList.add(SourceTypeEnums.VIE.getValue());
		sourcetypeList.add(SourceTypeEnums.ELECTRONIC_AUCTION.getValue());
		// The hall opens only for a submitted quote that is competing (iscompete "1") and not
		// finished (isfinish "0"), on a project whose source type is VIE or electronic auction.
		QFilter qFilter = new QFilter("id", QCP.equals, billId)
				.and("project.sourcetype.number", QCP.in, sourcetypeList)
				.and("billstatus", QCP.equals, BillStatusEnum.SUBMIT.getVal())
				.and("iscompete", QCP.equals, "1").and("isfinish", QCP.equals, "0");
		return QueryServiceHelper.exists(entityName, qFilter.toArray());
	}

	/**
	 * 获取工作任务待办和可查看表单并集
	 */
	public static Set<String> getProjetTaskOpSet() {
		// A new set is built on each call, so callers may change it without affecting other
		// callers.
		Set<String> taskOpSet = new HashSet<>(8);
		taskOpSet.add("tnd_apply");
		taskOpSet.add("tnd_inviteletter");
		taskOpSet.add("tnd_payment");
		taskOpSet.add("tnd_question");
		taskOpSet.add("tnd_tenderbill");
		taskOpSet.add("tnd_quotebill");
		taskOpSet.add("tnd_winnotice");
		taskOpSet.add("tnd_supencryptdetail");
		return taskOpSet;
	}

	/**
	 * 获取项目查询过滤
	 */
	public static QFilter getProjectQFilter(Object entryId) {
		QFilter qFilter = new QFilter("id", QCP.equals, PdsCommonUtils.object2Long(entryId));
		DynamicObject row = QueryServiceHelper.queryOne("tnd_supencryptdetail", "project.id",
				qFilter.toArray());
		// When no encrypt-detail row has this id, the filter falls back to project 0.
		long projectId = null == row ? 0L : row.getLong("project.id");
		return new QFilter("project", QCP.equals, projectId);
	}

}
