/*
 * Handles confirm and refuse on an invitation letter. A successful confirm records the
 * confirmation, sends the confirm message, and refreshes both the parent view and this form.
 * Refuse opens the modal tnd_refuseinvite page. Its returned data is recorded as the refusal, and
 * then the refuse message is sent, a success tip is shown, and both views are refreshed.
 */
package kd.scm.tnd.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SendMessageUtils;
import kd.scm.tnd.common.util.TndInviteLetterUtil;

public class TndInviteLetterEdit extends AbstractBillPlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
    	OperationResult result = evt.getOperationResult();
    	// A null result counts as success; only a result that reports failure stops the handling.
    	if(null != result) {
    		if(!result.isSuccess()) {
    			return;
    		}
    	}
    	String opKey = evt.getOperateKey();
    	// Operation keys other than confirm and refuse pass through with no action.
    	switch (opKey){
    	case "confirm":
    		TndInviteLetterUtil.confirmInvite(getModel().getValue("id"));
    		SendMessageUtils.sendMessage("tnd_inviteletter", SrmCommonUtil.getPkValue(getModel().getDataEntity(true)), "sendconfirmmsg");
    		PdsCommonUtils.refreshParentView(getView());
    		//操作后刷新
    		getView().invokeOperation("refresh");
    		return;
    	case "refuse":
    		OpenFormUtils.openDynamicPage(getView(), "tnd_refuseinvite", ShowType.Modal, null, new CloseCallBack(this, "close"));
    		return;
    	}
    }
    
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		if("close".equals(evt.getActionId())){
			// If the dialog closes with no return data, nothing is recorded and the letter stays
			// unchanged.
			if(evt.getReturnData() != null ) {
				TndInviteLetterUtil.refuseInvite(getModel().getValue("id"), evt.getReturnData().toString());
				SendMessageUtils.sendMessage("tnd_inviteletter", SrmCommonUtil.getPkValue(getModel().getDataEntity(true)), "sendrefusemsg");
				getView().showTipNotification(ResManager.loadKDString("操作成功", "TndInviteLetterEdit_4", "scm-tnd-formplugin"));
				PdsCommonUtils.refreshParentView(getView());
				//操作后刷新
				getView().invokeOperation("refresh");
			}
		}
	}

    
}
