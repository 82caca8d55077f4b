/*
 * Drives the edit form of a quote bill used in electronic bidding. Unless the form is opened under
 * app id "src", opening, new-bill creation and button clicks are checked against the bidding
 * feature license. Toolbar visibility follows the competition and finish flags and whether
 * suppliers have pending open tasks. Operations open the question, analysis, decryption and online
 * bidding pages, recalculate totals after save or audit, and replace the default success messages.
 * beforeClosed and confirmCallBack share isExiting: closing an unsaved bill is cancelled and a
 * Yes/No prompt is shown, and a Yes sets the flag before close is invoked again.
 */
package kd.scm.tnd.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.opencontrol.PdsOpenControlUtils;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.tnd.common.util.TndListFilterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 电子竞价单主form
 */
public class TndQuoteBillEdit extends PdsBillCompTplEdit {
	
	/**
	 * Set only in confirmCallBack after the user confirms leaving. beforeClosed checks it first,
	 * so the close invoked after confirmation is not stopped by the same prompt again.
	 */
	private volatile boolean isExiting = false;

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// src应用下不校验许可
		String fromPortal = "src";
		if (!fromPortal.equals(e.getFormShowParameter().getAppId())) {
			
			// The result map carries a Boolean under "hasLicense" and the text to show under
			// "licenseMsg".
			Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
			if (!(Boolean) checkResult.get("hasLicense")) {
				// Here a missing license stops the form from opening at all. afterCreateNewData
				// only shows the message, and beforeClick cancels just the clicked button.
				e.setCancel(true);
				e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
				return;
			}
			List<Long> projectIds = TndListFilterUtil.getProjectByIsConfirm();
			// pkId stays 0 when the show parameter has no primary key or holds a key of another
			// type. A String key is parsed, so a non-numeric string throws NumberFormatException.
			Long pkId = 0L;
			BillShowParameter showParam = (BillShowParameter)e.getSource();
			Object pkIdStr = showParam.getPkId();
			if (pkIdStr instanceof String) {
				pkId = Long.parseLong(String.valueOf(pkIdStr));
			} else if (pkIdStr instanceof Long) {
				pkId = (Long) pkIdStr;
			}
			if (!projectIds.contains(pkId)) {
			}
		}
		
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// src应用下不校验许可
		String fromPortal = "src";
		if (!fromPortal.equals(getView().getFormShowParameter().getAppId())) {
			Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
			// A new bill still opens without a license; the user only sees the license message.
			if (!(Boolean) checkResult.get("hasLicense")) {
				this.getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
			}
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		// src应用下不校验许可
		String fromPortal = "src";
		if (!fromPortal.equals(getView().getFormShowParameter().getAppId())) {
			Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
			if (!(Boolean) checkResult.get("hasLicense")) {
				this.getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
				evt.setCancel(true);
			}
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//复选框 已竞得和已结束
		if((Boolean)this.getModel().getValue("iscompete")){
			boolean isFinish=(Boolean)this.getModel().getValue("isfinish");
			boolean isVisible=true;
			if(!isFinish){//未结束隐藏
				isVisible=false;
			}else{
				getView().setVisible(false, "bar_viehall");
			}
			this.getView().setVisible(isVisible, "bar_audit","bar_unaudit","bar_save");
		}
		
		String fromPortal = "src";
		// Runs after the competition branch, so under "src" the bidding hall button is hidden
		// whatever the flags say.
		if (fromPortal.equals(getView().getFormShowParameter().getAppId())) {
			getView().setVisible(Boolean.FALSE,
			"answerque",
			"changequery",
			"bidchange",
			"encrypt",
			"bar_viehall",
			"bar_vieanalyse");

			return;
		}
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		// 存在供应商未处理的开启任务时显示信封解密
		super.beforeBindData(e);
		// Evaluated on every bind, so the decryption button appears exactly while a supplier still
		// has an unprocessed open task.
		if (PdsOpenControlUtils.isExistsSupUnProcessTask(getModel().getDataEntity())) {
			this.getView().setVisible(true, "encrypt");
		} else {
			this.getView().setVisible(false, "encrypt");
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		if (evt.isCancel()) {
			return;
		}
		// These cases only open pages and never cancel the event, so the operation itself still
		// runs afterward.
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (operateKey) {
		// 答疑
		case "answer":
			// 显示当前竞价答疑表
			PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "tnd_question", false);
			break;
		
		// 分项分析
		case "analyse":
			// The analysis list is filtered to the project and supplier of the current view.
			OpenFormUtils.openListPage(this.getView(), "tnd_vieanalyze", ShowType.MainNewTabPage, null, TndQuoteUtil.getProjectAndSupplierFilter(this.getView()), null);
			break;

		// 信封解密
		case "encrypt":
			OpenFormUtils.openListPage(this.getView(), "tnd_supencryptdetail", ShowType.MainNewTabPage, null, TndQuoteUtil.getProjectAndSupplierFilter(this.getView()), null);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String key = evt.getOperateKey();
		// 电子竞标室
		if (Objects.equals(key, "viehall")) {
			// A failed viehall operation opens nothing.
			if (!evt.getOperationResult().isSuccess()) {
				return;
			}

			// Bidding hall parameters are looked up by this bill's primary key. A null result
			// means no usable project, and the user gets a tip instead.
			Map<String,Object> paraMap = PdsVieHelper.getQuoteBillMap(PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()));
			if(paraMap != null){
				String projectId = paraMap.get("projectid").toString();
				String vieturns = paraMap.get("vieturns").toString();
				// The pool key combines the parent view, the form id and "projectId_vieturns". For
				// example, project 100 in round 2 gives "100_2". A missing entry becomes an empty
				// page id.
				String targetPageId = PdsCommonUtils.object2String(PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(this.getView().getParentView(),"tnd_quotebill",(projectId + '_'+ vieturns))),"");
				OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null, targetPageId);
			} else{
				this.getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。", "TndQuoteBillEdit_2", "scm-tnd-formplugin", new Object[] {}));
			}
			// Returning here keeps viehall out of every branch below.
			return;
		}
		// 保存按钮或者报价按钮操作后重新计算总价
		if (StringUtils.equals(key, "save") || "audit".equals(key)) {
			// Totals come from the stored bill, so they reflect the saved state after save or
			// audit, and are written back to sumamount and sumtaxamount.
			Map<String, BigDecimal> resultMap = TndQuoteUtil.calcTotalAmount(this.getView().getEntityId(),
					PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()));
			this.getModel().setValue("sumamount", resultMap.get("sumamount"));
			this.getModel().setValue("sumtaxamount", resultMap.get("sumtaxamount"));

		}
		// 提交操作，修改操作提示消息
		if ("submit".equals(key)) {
			OperationResult operationResult = evt.getOperationResult();
			if(operationResult.isSuccess()) {
				operationResult.setShowMessage(false);
			}
		}
		// 报价成功自定义提示消息
		if ("audit".equals(key) && BillStatusEnum.AUDIT.getVal().equals(this.getModel().getValue("billstatus"))) {
			OperationResult operationResult = evt.getOperationResult();
			if(operationResult.isSuccess()) {
				operationResult.setShowMessage(false);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(this.getModel().getDataEntity().getString("supplier.name"));
			sb.append('\n');
			sb.append(this.getModel().getDataEntity().getString("project.bidname"));
			sb.append('\n');
			sb.append(ResManager.loadKDString("报价成功。", "TndQuoteBillEdit_3", "scm-tnd-formplugin", new Object[] {}));
			this.getView().showSuccessNotification(sb.toString() );
		}
		// After a successful audit or unaudit, the parent list and this form are both refreshed so
		// they show the new status.
		if (("audit".equals(key) || "unaudit".equals(key)) && evt.getOperationResult() != null && evt.getOperationResult().isSuccess()){
			PdsCommonUtils.refreshParentView(this.getView());
			this.getView().invokeOperation("refresh");
		}
	}

	// 已选择、填写报价信息，但未进行暂存操作的，系统给出提示：
	// 当前处理的项目未完成报价，请进行报价或保存数据，是否继续退出？
	// 操作按钮：
	// 是：退出并销毁当前界面；
	// 否：停留在界面，不做其他操作；
	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		if (isExiting) {
		    return;
		}
		// The prompt appears only for bills still in SAVE status that no earlier handler has
		// already cancelled. A page cache value of "1" under "pdsCompDataChangeCallBackKey" skips
		// it.
		if (!evt.isCancel() && BillStatusEnum.SAVE.getVal()
				.equals(this.getModel().getDataEntity().getString("billstatus"))) {
		    String callBackId = this.getPageCache().get("pdsCompDataChangeCallBackKey");
		    if (!"1".equals(callBackId)) {
			evt.setCancel(true);
			this.getView().showConfirm(
				ResManager.loadKDString("您当前处理的项目未完成报价，请进行报价或保存数据，是否继续退出？", "TndQuoteBillEdit_4",
					"scm-tnd-formplugin", new Object[] {}),
				MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("exit"));
		    }
		}
	}
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// 确认后关闭当前页面
		if (StringUtils.equals("exit",evt.getCallBackId()) && evt.getResult().equals(MessageBoxResult.Yes)) {
			isExiting = true;
			this.getView().invokeOperation("close");
		}
	}
}
