/*
 * Plugs into the tender project list to support an enrollment status that is worked out per row
 * and not read from the database. setFilter takes any enrollstatus condition out of the query and
 * keeps its value in enrollStatus; MyListDataProvider then computes each row's status and keeps
 * only the matching rows. For the un-enrolled status, setFilter also narrows the query by id in
 * advance. A successful enroll operation opens tnd_bidenroll as a modal, and closing it refreshes
 * the list.
 */
package kd.scm.tnd.formplugin.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

/**
 * <p>
 * Title: TndApplyList
 * </p>
 * <p>
 * Description: 招标项目列表插件
 * </p>
 *
 */
public class TndApplyList extends AbstractListPlugin {

	/**
	 * Holds the enrollment status chosen in the current search between setFilter and
	 * MyListDataProvider.getData; null means no status filter applies.
	 */
	private String enrollStatus = null;

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// Replaces the standard data provider so that each fetched page can have its enrollment
		// status filled in and filtered.
		args.setListDataProvider(new MyListDataProvider());
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> qFilters = e.getQFilters();
		// Each search starts without the status of the previous one.
		enrollStatus = null;
		Iterator<QFilter> ite = qFilters.iterator();
		while (ite.hasNext()) {
			QFilter filter = ite.next();
			// enrollstatus is worked out per row, so the condition is removed from the query
			// through the iterator and its value is applied in getData instead.
			if (StringUtils.equals(filter.getProperty(), "enrollstatus")) {
				enrollStatus = filter.getValue().toString();
				ite.remove();
			}
		}
		
		// 适用扩展过滤
		QFilter qFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply",
				this.getView(), null);
		qFilters.add(qFilter);

		// For the un-enrolled status, all current conditions are combined and passed to
		// getUnEnrollIds. The resulting id list is added as an extra condition, so the query is
		// narrowed before the page is fetched.
		if (enrollStatus != null && enrollStatus.equals(EnrollStatusEnums.UNENROLL.getValue())) {
			Set<Long> unEnrollIds = TndApplyUtils.getUnEnrollIds(this.buildQFilter(qFilters));
			QFilter unEnrollFilter = new QFilter("id", "in", unEnrollIds);
			qFilters.add(unEnrollFilter);
		}
	}

	// 将所有过滤条件以 and 合并到第一个条件上
	private QFilter buildQFilter(List<QFilter> qFilters) {
		if (null == qFilters || qFilters.size() == 0) {
			return null;
		}
		QFilter qfilters = qFilters.get(0);
		for (int i = 1; i < qFilters.size(); i++) {
			qfilters.and(qFilters.get(i));
		}
		return qfilters;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		super.afterDoOperation(afterDoOperationEventArgs);
		String opKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		// Only a successful enroll continues; any other operation key or a failed result leaves
		// the view unchanged.
		if (opKey.equals("enroll") && result.isSuccess()) {

			DynamicObject billObj = BillFormUtil.getSelectData(this.getView(), "tnd_apply");
			if (billObj == null) {
				return;
			}
			Map<String, Object> paraMap = new HashMap<>();
			// The project's key, its bid deadline, bill date and reply date are handed to the
			// tnd_bidenroll form as parameters.
			paraMap.put("project", billObj.getPkValue());
			paraMap.put("stopbiddate", billObj.getDate("stopbiddate"));
			paraMap.put("billdate", billObj.getDate("billdate"));
			paraMap.put("replydate", billObj.getDate("replydate"));
			OpenFormUtils.openDynamicPage(this.getView(), "tnd_bidenroll", ShowType.Modal, paraMap,
					new CloseCallBack(this, "tnd_bidenroll"));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
		case "tnd_bidenroll":
			// The action id matches the one given to the CloseCallBack in afterDoOperation, so
			// closing the enroll form refreshes the list to show the new status.
			this.getView().invokeOperation("refresh");
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the standard provider's getData: it fetches a page, fills in enrollstatus on each row,
	 * and drops rows that do not match the selected status.
	 */
	class MyListDataProvider extends ListDataProvider {

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			DynamicObjectCollection rows = super.getData(start, limit);
			if (CollectionUtils.isEmpty(rows))
				return rows;
			// 列表包含报名状态字段时，计算每行的报名状态
			if (rows.size() > 0
					&& rows.get(0).getDataEntityType().getProperties().containsKey("enrollstatus")) {
				List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner(); // 当前供应商
				List<Long> projectIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
				Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);			// 所有已报名项目
				Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);	// 所有邀请标项目
				// Each row's status comes from getEnrollStatus, using the enrolled and invited
				// project sets for the page plus the row's own reply date and bid deadline.
				for (DynamicObject row : rows) {
					row.set("enrollstatus",
							TndApplyUtils.getEnrollStatus(row, enrollIds, inviteIds, row.getDate("replydate"),
									row.getDate("stopbiddate")));
				}
				if (enrollStatus != null) {
					List<DynamicObject> filterRows = rows.stream()
							.filter(row -> row.getString("enrollstatus")
									.equals(enrollStatus))
							.collect(Collectors.toList());
					if (filterRows != null && filterRows.size() > 0) {
						// A new collection is built from the matching rows. When none match, an
						// empty collection of the same row type is returned, so the list still
						// knows its columns.
						rows = new DynamicObjectCollection(filterRows.get(0).getDynamicObjectType(), null, filterRows);
					} else {
						rows = new DynamicObjectCollection(rows.get(0).getDynamicObjectType(), null, new ArrayList<>());
					}
				}

			}
			// The query result's counts are set to the filtered page size, so the totals reflect
			// only the rows kept on this page.
			this.getQueryResult().setCollection(rows);
			this.getQueryResult().setDataCount(rows.size());

			this.getQueryResult().setBillDataCount(rows.size());
			return rows;
		}

	}
	
}
