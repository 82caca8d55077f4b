/*
 * Shows the progress of an expert registration bill given by the regBillId custom parameter.
 * afterBindData loads the bill, shows the tip label for its audit status, and builds a three-step
 * wizard whose current step and state follow that status. Clicking detaillabel reloads the bill
 * and opens it in a new tab, editable only when the status allows changes. getBillId and
 * getRegExpert serve both paths; each shows its own missing-data message and returns 0 or null so
 * the caller stops.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.StepsOption;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class TndRegExpertStatusPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Label detaillabel = this.getView().getControl("detaillabel");
		// Without this registration, clicks on detaillabel would not reach click.
		detaillabel.addClickListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Long billId = getBillId();
		// getBillId returns 0 both when there is no show parameter and when regBillId is missing,
		// so nothing is loaded in either case.
		if (billId == 0L) {
			return;
		}

		DynamicObject regExpertObj = getRegExpert(billId);
		if (null == regExpertObj) {
			return;
		}

		visibleByStatus(regExpertObj);

		setStatusStepOption(regExpertObj);
	}

	private DynamicObject getRegExpert(Long billId) {
		QFilter filter = new QFilter("id", "=", billId);
		// Only the fields read by the labels, the wizard and getBillStatus are queried.
		DynamicObject regExpertObj = QueryServiceHelper.queryOne("tnd_regexpert",
				"name,number,telephone,email,auditstatus,auditopinion", filter.toArray());
		if (null == regExpertObj) {
			this.getView().showMessage(ResManager.loadKDString("您要读取的填写注册资料数据在系统中不存在，可能已经被删除。",
					"TndRegExpertStatusPlugin_0", "scm-tnd-formplugin", new Object[] {}));
		}
		return regExpertObj;
	}

	// 根据审核状态设置提示标签的可见性
	private void visibleByStatus(DynamicObject regExpertObj) {
		Label titleLabel = this.getView().getControl("name");
		titleLabel.setText(regExpertObj.getString("name"));

		Label accountLabel = this.getView().getControl("account");
		accountLabel.setText(regExpertObj.getString(regExpertObj.getString("telephone").isEmpty() ? "email" : "telephone"));

		// All five tip labels are hidden first so that at most one is shown; a status other than
		// A, B, C, D or E leaves all of them hidden.
		this.getView().setVisible(false, new String[] { "submitlabel", "processlabel", "faillabel", "failtoeditlabel",
				"successlable" });
		String auditStatus = regExpertObj.getString("auditstatus");
		// 待提交,可修改
		if ("A".equals(auditStatus)) {
			this.getView().setVisible(true, new String[] { "submitlabel" });
		} else if ("B".equals(auditStatus)) {// 审批中
			this.getView().setVisible(true, new String[] { "processlabel" });
		} else if ("C".equals(auditStatus)) {// 审核通过
			this.getView().setVisible(true, new String[] { "successlable" });
		} else if ("E".equals(auditStatus)) {// 失败，不可修改
			this.getView().setVisible(true, new String[] { "faillabel" });
		} else if ("D".equals(auditStatus)) { // 审核未通过，可修改
			this.getView().setVisible(true, new String[] { "failtoeditlabel" });
		}
	}

	// 设置向导步骤的状态
	private void setStatusStepOption(DynamicObject regExpertObj) {
		Wizard wizard = (Wizard) getControl("wizardap");
		List<StepsOption> stepsOptionList = wizard.getStepsOptions();
		// The wizard's own step list is cleared and refilled by setStepOptions, then written back
		// with setWizardStepsOptions.
		stepsOptionList.clear();
		String auditStatus = regExpertObj.getString("auditstatus");
		// Maps audit status to the wizard position: A to step 0, B to step 1, C to step 2
		// finished, D or E to step 2 in error; any other status keeps step 0 in process.
		int currentStep = 0;

		String currentStatus = "process";
		if ("A".equals(auditStatus)) { // 待提交
			currentStep = 0;
		} else if ("B".equals(auditStatus)) {// 审批中
			currentStep = 1;
		} else if ("C".equals(auditStatus)) { // 审核通过
			currentStep = 2;
			currentStatus = "finish";
		} else if ("E".equals(auditStatus) || "D".equals(auditStatus)) {
			currentStep = 2;
			currentStatus = "error";
		}

		setStepOptions(stepsOptionList, regExpertObj);

		wizard.setWizardStepsOptions(stepsOptionList);

		Map<String, Object> currentStepMap = new HashMap<>(2);

		currentStepMap.put("currentStep", currentStep);
		currentStepMap.put("currentStatus", currentStatus);
		// The current step is sent as a map of currentStep and currentStatus; for example, status
		// D gives currentStep 2 with currentStatus error.
		wizard.setWizardCurrentStep(currentStepMap);
	}

	private void setStepOptions(List<StepsOption> stepsOptionList, DynamicObject regExpertObj) {
		String title = "";
		// description is appended to only in the third iteration, so the first two steps get empty
		// descriptions.
		StringBuilder description = new StringBuilder();
		String auditStatus = regExpertObj.getString("auditstatus");
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				title = ResManager.loadKDString("注册资料提交", "TndRegExpertStatusPlugin_1", "scm-tnd-formplugin",
						new Object[] {});
			} else if (i == 1) {
				title = ResManager.loadKDString("注册资料审批", "TndRegExpertStatusPlugin_2", "scm-tnd-formplugin",
						new Object[] {});
			} else if (i == 2) {
				boolean isShow = false;
				title = ResManager.loadKDString("审批结果", "TndRegExpertStatusPlugin_3", "scm-tnd-formplugin",
						new Object[] {});
				String auditOpinion = regExpertObj.getString("auditopinion");
				// For approval, a blank opinion is replaced by the default approval text, so step
				// three always shows an opinion line.
				if ("C".equals(auditStatus)) {
					if (StringUtils.isBlank(auditOpinion)) {
						auditOpinion = ResManager.loadKDString("审批通过", "TndRegExpertStatusPlugin_4", "scm-tnd-formplugin",
								new Object[] {});
					}
					isShow = true;
				}
				// 审核不通过或失败时，显示审批意见
				else if ("D".equals(auditStatus) || "E".equals(auditStatus)) {
					// Rejected (D) and failed (E) bills show the stored opinion as it is.
					isShow = true;
				}
				if (isShow) {
					description.append(ResManager.loadKDString("审批意见:", "TndRegExpertStatusPlugin_5",
							"scm-tnd-formplugin", new Object[] {})).append(auditOpinion);
				}
			}
			StepsOption option = new StepsOption();
			option.setTitle(new LocaleString(title));

			option.setDescription(new LocaleString(description.toString()));

			// Every step option gets status finish; the per-status state reaches the wizard
			// separately through setWizardCurrentStep.
			option.setStatus("finish");

			stepsOptionList.add(option);
		}
	}

	// 取注册主表ID
	private Long getBillId() {
		Long billId = 0L;
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if (null == parameter) {
			return billId;
		}
		Object regBillId = parameter.getCustomParam("regBillId");
		if (null == regBillId) {
			// After this tip billId stays 0, which callers treat as a signal to stop.
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("未找到传入的ID数据，请确认打开方式是否正确。", "TndRegExpertStatusPlugin_6",
									"scm-tnd-formplugin", new Object[] {}));
		} else {
			// Accepts a Long or a numeric string; a non-numeric value throws
			// NumberFormatException.
			billId = Long.valueOf(String.valueOf(regBillId));
		}
		return billId;
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (key.equals("detaillabel")) {
			Long billId = getBillId();
			if (billId == 0L) {
				return;
			}

			DynamicObject regExpertObj = getRegExpert(billId);
			if (null == regExpertObj) {
				return;
			}
			// Edit is granted only for A and D; the operation status follows it, VIEW for a view
			// bill and EDIT otherwise.
			BillOperationStatus billStatus = getBillStatus(regExpertObj);
			OperationStatus opStatus = OperationStatus.EDIT;
			if (billStatus.equals(BillOperationStatus.VIEW)) {
				opStatus = OperationStatus.VIEW;
			}
			String groupId = MutexHelper.getMutexGroupId("tnd_regexpert", "modify");
			// The bill form is opened in a new main tab only when MutexHelper returns a mutex
			// group for the modify operation on tnd_regexpert; otherwise the click does nothing.
			if (groupId != null) {

				BaseShowParameter bsp = new BaseShowParameter();
				bsp.setFormId("tnd_regexpert");
				bsp.setPkId(billId);
				bsp.setBillStatus(billStatus);
				bsp.setStatus(opStatus);
				bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				getView().showForm(bsp);

			}
		}
	}

	/**
	 * Public, so the rule can be reused elsewhere: a null bill or any status other than A or D
	 * gives VIEW.
	 */
	public BillOperationStatus getBillStatus(DynamicObject regExpertObj) {
		BillOperationStatus billStatus = BillOperationStatus.VIEW;
		if (null != regExpertObj) {
			String auditStatus = regExpertObj.getString("auditstatus");
			// 待提交,可修改
			if ("A".equals(auditStatus)) {
				billStatus = BillOperationStatus.EDIT;
			} else if ("D".equals(auditStatus)) { // 审核未通过，可修改
				billStatus = BillOperationStatus.EDIT;
			}
		}
		return billStatus;
	}

}
