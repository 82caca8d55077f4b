/*
 * Filters the question list by the tnd_question extension filter and opens follow-up bills after
 * list operations. Query, clarify and price clarify open new tnd_query, tnd_clarify or
 * tnd_priceclarify bills from the selected keys. Reply opens the first selected question's
 * tnd_reply bill for editing. Each of these opens in a new tab with a close callback named after
 * the operation. Reply is checked first through PdsQuestionFacade.replySelectVerify. Clicking the
 * project_billno link also opens the reply when that same check passes. Closing any of these pages
 * refreshes the list.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndQuestionList extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent evt) {
		// The parent filter is not called; only the extension filter is added.
		List<QFilter> qFilterList = evt.getQFilters();
		QFilter extFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_question", this.getView(), null);
		qFilterList.add(extFilter);
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs hyperClick) {
		super.billListHyperLinkClick(hyperClick);
		String fieldName = hyperClick.getFieldName();
		if("project_billno".equals(fieldName)) {
			// 采购项目
			Map<String,Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
			PdsQuestionContext  context =PdsQuestionFacade.replySelectVerify("tnd_question", paramMap);
			// When the check passes, the default link handling is cancelled and the reply page
			// opens instead; when it fails, the link proceeds normally and no message is shown.
			if(context.isSucced()) {
				hyperClick.setCancel(true);
				reply("reply");
			}
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate)args.getSource()).getOperateKey();
		switch(opKey) {
		case "reply" :
			// Only reply is checked before running; other operations pass straight through.
			replyVerify(args);
			break;
		default :
			break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String opKey = args.getOperateKey();
		OperationResult result = args.getOperationResult();
		// A missing or failed result opens nothing.
		if(null == result || !result.isSuccess())return;
		
		switch(opKey) {
		case "query" :
			query(opKey);
			break;
		case "reply" :
			reply(opKey);
			break;
		case "clarify" :
			clarify(opKey);
			break;
		case "priceclarify":
			priceClarify(opKey);
			break;
		default :
			break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		// Each page opened here uses its operation key as the callback id, so only these four ids
		// trigger the refresh.
		switch(actionId) {
		case "query" :
		case "reply" :
		case "clarify" :
		case "priceclarify":
			this.getView().invokeOperation("refresh");
			break;
		default :
			break;
		}
	}
	
	private void replyVerify(BeforeDoOperationEventArgs args){
		Map<String,Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
		PdsQuestionContext  context =PdsQuestionFacade.replySelectVerify("tnd_question", paramMap);
		if(!context.isSucced()) {
			// A failed check cancels the reply and shows the facade's message.
			args.setCancel(true);
			this.getView().showMessage(context.getMessage().toString());
		}
	}
	
	private void query(String opKey) {
		// Id 0 with ADDNEW creates a new bill, and the map of selected keys is passed in as its
		// parameters.
		OpenFormUtils.openBillPage(this.getView(), "tnd_query", 0, BillOperationStatus.ADDNEW, ShowType.MainNewTabPage, PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()), new CloseCallBack(this, opKey));
		
	}
	
	private void clarify(String opKey) {
		OpenFormUtils.openBillPage(this.getView(), "tnd_clarify", 0, BillOperationStatus.ADDNEW, ShowType.MainNewTabPage, PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()), new CloseCallBack(this, opKey));
	}
	
	
	private void priceClarify(String opKey) {
		OpenFormUtils.openBillPage(this.getView(), "tnd_priceclarify", 0, BillOperationStatus.ADDNEW, ShowType.MainNewTabPage, PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()), new CloseCallBack(this, opKey));
	}
	
	private void reply(String opKey) {
		Map<String,Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
		// Only the first id under billid is opened, but the whole map still goes along as
		// parameters.
		List<Long> billIds = (List<Long>)paramMap.get("billid");
		OpenFormUtils.openBillPage(this.getView(), "tnd_reply", billIds.get(0), BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, opKey));
		
	}

}
