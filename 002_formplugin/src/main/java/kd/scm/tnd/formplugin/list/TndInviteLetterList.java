/*
 * Restricts the invitation letter list to rows whose supletterstype is in the single-value list
 * "4", and drives the confirm and refuse operations for one selected letter. Both operations are
 * cancelled in beforeDoOperation unless exactly one row is selected, and refuse also stores that
 * row's id in the page cache under "billid". After a successful confirm, the letter is confirmed
 * and a message is sent straight away. After a successful refuse, the tnd_refuseinvite modal opens
 * first, and the refusal is applied only in closedCallBack, which reads the id back from the
 * cache.
 */
package kd.scm.tnd.formplugin.list;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SendMessageUtils;
import kd.scm.tnd.common.util.TndInviteLetterUtil;

/**
 * @Description 投标邀请函列表
 */
public class TndInviteLetterList extends TndDocTplList{
	@Override
	public void setFilter(SetFilterEvent e) {
		// The parent filters are set first; this condition is then added to the same list instead
		// of replacing them.
		super.setFilter(e);
		
		List<QFilter> qFilters = e.getQFilters();
		List<String> typeList = Collections.singletonList("4");
		QFilter filter = new QFilter("supletterstype", "in", typeList);
		qFilters.add(filter);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		ListSelectedRowCollection selectList = evt.getListSelectedData();
		if ("confirm".equals(operateKey)) {
			// This check rejects both an empty selection and more than one row; with three rows
			// selected, the error shows and the operation is cancelled.
			if (selectList.size() > 1 || selectList.size() == 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择一行数据再进行当前操作",
						"TndInviteLetterList_0", "scm-tnd-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
		} else if ("refuse".equals(operateKey)) {
			if (selectList.size() > 1 || selectList.size() == 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择一行数据再进行当前操作",
						"TndInviteLetterList_0", "scm-tnd-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			// The id has to be cached here because the refusal runs later in closedCallBack, after
			// the modal closes, and reads it back from the page cache.
			this.getPageCache().put("billid", selectList.get(0).getPrimaryKeyValue().toString());
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		OperationResult result = evt.getOperationResult();
		// A missing result counts as success, so the follow-up still runs when the operation
		// returns no result.
		boolean isSuccess = true;
		if (null != result) {
			isSuccess = result.isSuccess();
		}
		if (isSuccess && "refuse".equals(operateKey)) {
			OpenFormUtils.openDynamicPage(this.getView(), "tnd_refuseinvite", ShowType.Modal, null,
					new CloseCallBack(this, "close"));
		} else if (isSuccess && "confirm".equals(operateKey)) {
			BillList list = this.getView().getControl("billlistap");
			// Only the first selected key is used; beforeDoOperation has already limited confirm
			// to exactly one row.
			Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
			TndInviteLetterUtil.confirmInvite(objects[0]);
			SendMessageUtils.sendMessage("tnd_inviteletter", (Long) objects[0], "sendconfirmmsg");
			// Both this list and its parent view are refreshed so the confirmed state shows in
			// each.
			this.getView().invokeOperation("refresh");
			PdsCommonUtils.refreshParentView(this.getView());
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// The refusal is applied only when the modal closes with return data; that data, as text,
		// is passed along with the cached bill id.
		if ("close".equals(evt.getActionId()) && evt.getReturnData() != null) {
			TndInviteLetterUtil.refuseInvite(this.getPageCache().get("billid"), evt.getReturnData().toString());
			SendMessageUtils.sendMessage("tnd_inviteletter",
					Long.parseLong(this.getPageCache().get("billid")), "sendrefusemsg");
			this.getView()
					.showTipNotification(ResManager.loadKDString("操作成功", "TndInviteLetterList_1", "scm-tnd-formplugin", new Object[0]));
		}
		// The refresh runs on every callback, including a modal closed without data.
		this.getView().invokeOperation("refresh");
		PdsCommonUtils.refreshParentView(this.getView());
	}
}
