/*
 * Drives the tender bill edit form. Unless the form was opened from the "src" app, opening, new
 * data and button clicks are each checked against the tender feature license; a missing license
 * cancels the open or the click, or shows the message. Binding sets a default template and decides
 * which buttons are visible, and operations open the question list or the supplier encryption
 * list. After save or audit the totals are recalculated from stored data. The isExiting flag links
 * beforeClosed and confirmCallBack: closing a bill in SAVE status is cancelled in favour of a
 * confirm, and a Yes answer sets the flag and reissues close so that it passes.
 */
package kd.scm.tnd.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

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
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.opencontrol.PdsOpenControlUtils;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

import org.apache.commons.lang3.StringUtils;

public class TndTenderBillEdit extends PdsBillCompTplEdit {
	/**
	 * Set only by confirmCallBack once the user agrees to leave. From then on beforeClosed lets
	 * the close through, so the reissued close does not bring back the prompt.
	 */
	private volatile boolean isExiting = false;

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// The license gate applies only outside the "src" app. When the form is opened from there,
		// the checks here, in afterCreateNewData and in beforeClick are all skipped.
		if (!"src".equals(e.getFormShowParameter().getAppId())) {
			Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
			// checkTndFeature returns a map whose "hasLicense" flag decides the outcome and whose
			// "licenseMsg" text becomes the cancel message.
			if (!(Boolean) checkResult.get("hasLicense")) {
				e.setCancel(true);
				e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		if (!"src".equals(getView().getFormShowParameter().getAppId())) {
			Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
			if (!(Boolean) checkResult.get("hasLicense")) {
				// The form is already open at this point, so a missing license only shows the
				// message and does not cancel anything.
				getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
				return;
			}
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		if (!"src".equals(getView().getFormShowParameter().getAppId())) {
			Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
			if (!(Boolean) checkResult.get("hasLicense")) {
				getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
				// Cancelling the click stops the button's action from running without a license.
				evt.setCancel(true);
				return;
			}
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		// A default template is set only when none is bound, so an existing choice is kept.
		if (null == this.getModel().getValue("template")) {
			TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.TENDERBILL.getValue());
		}

		// 存在供应商未处理任务时显示加密按钮
		if (PdsOpenControlUtils.isExistsSupUnProcessTask(this.getModel().getDataEntity())) {
			this.getView().setVisible(true, new String[] { "encrypt" });
		} else {
			this.getView().setVisible(false, new String[] { "encrypt" });
		}

		// src应用中隐藏答疑、变更和加密按钮（在加密按钮显示判断之后，与报价单一致，src应用中始终隐藏）
		if ("src".equals(this.getView().getFormShowParameter().getAppId())) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "answerque", "changequery", "bidchange", "encrypt" });
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Returns when the base class has already cancelled the operation, so neither list page
		// opens for a rejected operation.
		if (args.isCancel()) {
			return;
		}
		AbstractOperate formOpt = (AbstractOperate) args.getSource();
		String operateKey = formOpt.getOperateKey();
		switch (operateKey) {
		case "answer":
			// The operation is not cancelled here, so it carries on after the question list opens.
			PdsQuestionFacade.openQuestionList(getView(), this.getModel(), "tnd_question", false);
			break;
		case "encrypt":
			OpenFormUtils.openListPage(getView(), "tnd_supencryptdetail", ShowType.MainNewTabPage, null,
					TndQuoteUtil.getProjectAndSupplierFilter(getView()), null);
			break;
		default:
			break;
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String key = evt.getOperateKey();
		// Totals are recomputed from stored data keyed by the entity id and the bill's primary
		// key, so they match what save or audit wrote. A key missing from the result map passes
		// null to setValue.
		if (StringUtils.equals(key, "save") || "audit".equals(key)) {
			Map<String, BigDecimal> resultMap = TndQuoteUtil.calcTotalAmount(getView().getEntityId(),
					PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue()));
			getModel().setValue("sumamount", resultMap.get("sumamount"));
			getModel().setValue("sumtaxamount", resultMap.get("sumtaxamount"));
		}
		// 屏蔽提交后操作提示
		if ("submit".equals(key)) {
			OperationResult operationResult = evt.getOperationResult();
			if (operationResult.isSuccess()) {
				operationResult.setShowMessage(false);
			}
		}
		// 屏蔽审核成功后图标提示，并自写提示
		if ("audit".equals(key) && BillStatusEnum.AUDIT.getVal().equals(this.getModel().getValue("billstatus"))) {
			OperationResult operationResult = evt.getOperationResult();
			if (operationResult.isSuccess()) {
				operationResult.setShowMessage(false);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(this.getModel().getDataEntity().getString("supplier.name"));
			sb.append('\n');
			sb.append(this.getModel().getDataEntity().getString("project.bidname"));
			sb.append('\n');
			sb.append(ResManager.loadKDString("投标成功。", "TndTenderBillEdit_2", "scm-tnd-formplugin", new Object[0]));
			this.getView().showSuccessNotification(sb.toString());
		}

		// The null check covers operations that return no result. On success, both the parent view
		// and this form are refreshed so that they show the new status.
		if (("audit".equals(key) || "unaudit".equals(key)) && evt.getOperationResult() != null
				&& evt.getOperationResult().isSuccess()) {
			PdsCommonUtils.refreshParentView(this.getView());
			this.getView().invokeOperation("refresh");
		}
	}

	/**
	 * 关闭前，投标单为暂存状态且数据变更未确认时弹出退出确认框
	 * 
	 * @param evt 关闭前事件
	 */
	@Override
	public void beforeClosed(final BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		if (!isExiting && BillStatusEnum.SAVE.getVal()
				.equals(this.getModel().getDataEntity().getString("billstatus"))) {
			// A page cache value of "1" under this key skips the prompt; any other value,
			// including none, leads to the confirm.
			String callBackId = getPageCache().get("pdsCompDataChangeCallBackKey");
			if (!"1".equals(callBackId)) {
				// The close is cancelled before the confirm opens. The page is closed again only
				// from confirmCallBack.
				evt.setCancel(true);
				ConfirmCallBackListener listener = new ConfirmCallBackListener("exit");
				getView().showConfirm(ResManager.loadKDString("您当前处理的项目未完成投标，请进行投标或保存数据，是否继续退出？",
						"TndTenderBillEdit_3", "scm-tnd-formplugin", new Object[0]), MessageBoxOptions.YesNo,
						ConfirmTypes.Default, listener);
			}
		}
	}

	/**
	 * 退出确认框回调，选择是时关闭页面
	 * 
	 * @param evt 确认框关闭事件
	 */
	@Override
	public void confirmCallBack(final MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// Reacts only to the "exit" callback raised in beforeClosed and only to a Yes answer; No
		// leaves the page open.
		if (StringUtils.equals("exit", evt.getCallBackId()) && evt.getResult().equals(MessageBoxResult.Yes)) {
			isExiting = true;
			this.getView().invokeOperation("close");
		}
	}

}
