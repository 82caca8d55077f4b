/*
 * Handles self-registration of a tender expert whose account, a phone number or an email, is typed
 * into the number field. The account is checked for duplicates before a verification code is sent
 * and again before submit. After the submit operation, submit saves a new srm_user record and a
 * tnd_regexpert bill in one transaction. submitAndLogin then hands the new bill back to the parent
 * page and closes this form. isRepeat is shared by the getmsg click and the submit operation, so
 * both refuse the same accounts with the same messages.
 */
package kd.scm.tnd.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CodeRuleUtil;
import kd.scm.tnd.common.util.TndRegCommonUtils;

public class TndExpertRegisterPlugin extends AbstractFormPlugin {

	/**
	 * Entity of the user record created on registration; isRepeat checks the same entity by its
	 * literal name.
	 */
	public static final String TEMP_USER = "srm_user";
	/**
	 * Entity of the registration bill; submit creates it and submitAndLogin looks it up again to
	 * get its id.
	 */
	public static final String TND_REGEXPERT = "tnd_regexpert";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 短信获取验证码按钮
		Button getMsg = (Button) this.getView().getControl("getmsg");
		// Registering this plugin as click listener is what routes the getmsg click into
		// beforeClick.
		getMsg.addClickListener(this);
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		StringBuilder sb = new StringBuilder();
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), "getmsg")) {
			// 手机号已存在列表中时不给予注册，不允许发送验证码
			if (isRepeat(sb)) {
				this.getView().showTipNotification(sb.toString());
				// 取消该事件处理
				evt.setCancel(true);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		if (StringUtils.equals(operateKey, "submit")) {
			StringBuilder sb = new StringBuilder();
			// Submit is also cancelled when an earlier handler already cancelled it; sb stays
			// empty in that case, so no tip is shown.
			if (isRepeat(sb) || args.isCancel()) {
				if (sb.length() > 0) {
					this.getView().showTipNotification(sb.toString());
				}
				// 取消提交处理
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		if (StringUtils.equals(operateKey, "submit")) {
			// The form closes only when saving succeeded; on failure submitAndLogin has already
			// shown the error and the form stays open for another try.
			if (submitAndLogin()) {
				this.getView().close();
			}
		}
	}

	/**
	 * Returns true at the first of three checks that finds the account, appending only that
	 * check's message to msg; a null or blank account skips all checks and returns false. The
	 * order decides which message wins: an enabled srm_user first, then an expert record, then a
	 * bos_user match.
	 */
	private boolean isRepeat(StringBuilder msg) {
		// 注册表单中填入账号（手机号）
		Object account = this.getView().getModel().getValue("number");
		boolean isRepeat = false;
		if (null != account && StringUtils.isNotBlank(account)) {
			QFilter qFilter = null;
			// 检查手机是否已在用户列表使用，已使用则不允许再注册
			qFilter = new QFilter("number", "=", account);
			qFilter.and("enable", "=", "1");
			boolean isExists = QueryServiceHelper.exists("srm_user", qFilter.toArray());
			if (isExists) {
				isRepeat = true;
				msg.append(ResManager.loadKDString("您注册所用的手机已提交过注册申请，无需再次申请注册。您可通过注册查询功能修改注册信息并查看注册进度。",
						"TndExpertRegisterPlugin_19", "scm-tnd-formplugin", new Object[] {}));
				return isRepeat;
			}
			// 检查手机是否在系统内存在，已存在不允许注册
			qFilter = new QFilter("telephone", "=", account);
			qFilter.or("email", "=", account);
			qFilter.and("enable", "=", "1");
			qFilter.and("origin", "=", "2");
			// Looks for an enabled expert with origin 2 whose telephone or email equals the
			// account; bills created by submit carry origin 1.
			isExists = QueryServiceHelper.exists("src_regexpert", qFilter.toArray());
			if (isExists) {
				isRepeat = true;
				msg.append(ResManager.loadKDString("您注册所用的手机已存在于系统人员列表，无需注册。请联系企业方将您的现有账号设置为评委，或更换手机注册。",
						"TndExpertRegisterPlugin_20", "scm-tnd-formplugin", new Object[] {}));
				return isRepeat;
			}
			// 检查手机或邮箱是否已被企业方在系统用户中使用
			qFilter = new QFilter("phone", "=", account);
			qFilter.or("email", "=", account);
			// Unlike the two checks above, this one has no enable condition, so any bos_user whose
			// phone or email matches counts.
			isExists = QueryServiceHelper.exists("bos_user", qFilter.toArray());
			if (isExists) {
				isRepeat = true;
				msg.append(ResManager.loadKDString("企业方已使用该手机为您注册了账号，无需注册。请与企业方获得联系或更换手机注册。",
						"TndExpertRegisterPlugin_21", "scm-tnd-formplugin", new Object[] {}));
				return isRepeat;
			}
		}
		return isRepeat;
	}

	// 提交后直接登录系统
	private boolean submitAndLogin() {
		// 注册表单中填入账号
		Object number = this.getModel().getValue("number");
		// Saves through submit and, on success, hands the new bill to the parent page; true means
		// the caller may close the form.
		Map<String, Object> resultMap = submit();
		// submit always puts succed into the map before saving, so this unboxing has a value.
		boolean isSucced = (Boolean) resultMap.get("succed");

		if (isSucced) {
			// 将注册单据的打开参数返回给父页面
			QFilter filter = new QFilter("telephone", "=", number);
			filter.or("email", "=", number);
			DynamicObjectCollection query = QueryServiceHelper.query(TND_REGEXPERT, "id", filter.toArray());
			// The new bill is found again by telephone or email, since submit wrote the account
			// into one of them; when several rows match, the first row's id is used.
			if (!query.isEmpty()) {
				FormShowParameter formShowParameter = this.getView().getFormShowParameter();
				Map<String, Object> customParams = formShowParameter.getCustomParams();
				// Only a parent that passed registerType receives the bill; otherwise nothing is
				// returned, but the method still reports success.
				if (customParams.containsKey("registerType")) {
					long id = query.get(0).getLong("id");
					BaseShowParameter bsp = new BaseShowParameter();
					bsp.setFormId(TND_REGEXPERT);
					bsp.setPkId(id);
					bsp.setBillStatus(BillOperationStatus.EDIT);
					bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
					Map<String, Object> nextPageParam = bsp.getCustomParams();
					// isfinish goes to the page opened from these parameters, which shows the bill
					// in edit status in a new browser page.
					nextPageParam.put("isfinish", true);
					this.getView().returnDataToParent(bsp);
				}
			}
		} else {
			this.getView().showMessage(
					ResManager.loadKDString("注册资料提交失败，请查看详情：", "TndExpertRegisterPlugin_11",
							"scm-tnd-formplugin", new Object[] {}),
					Objects.toString(resultMap.get("message"), ""), MessageTypes.Default);
			// Returning false keeps the form open after the failure message.
			return false;
		}
		return true;
	}

	// 提交处理
	private Map<String, Object> submit() {
		// Builds a user record and a registration bill from name and number and saves both; the
		// result map holds succed and, on failure, message with the exception text.
		IDataModel model = this.getModel();
		String name = model.getValue("name").toString();
		String number = model.getValue("number").toString();

		Map<String, Object> resultMap = new HashMap<>(2);
		resultMap.put("succed", true);
		Date now = TimeServiceHelper.now();
		// The same user id 1 is written as creator of both records and as auditor of the user
		// record.
		long userId = 1L;
		// 生成用户信息
		DynamicObject tempUserObj = BusinessDataServiceHelper.newDynamicObject(TEMP_USER);
		tempUserObj.set("number", number);
		tempUserObj.set("name", name);
		tempUserObj.set("creator", userId);
		tempUserObj.set("createtime", now);
		tempUserObj.set("auditor", userId);
		tempUserObj.set("auditdate", now);
		// The user record is saved already audited (status C, with auditor and audit date set),
		// enabled, and with usertype 2.
		tempUserObj.set("status", "C");
		tempUserObj.set("enable", "1");
		tempUserObj.set("usertype", "2");
		// 生成评委信息
		DynamicObject regObj = BusinessDataServiceHelper.newDynamicObject(TND_REGEXPERT);
		// The bill number comes from the src_regexpert coding rule; when the rule yields null, the
		// account itself becomes the bill number.
		String regNumber = CodeRuleUtil.getCodeRule("src_regexpert");
		if (null == regNumber) {
			regNumber = number;
		}
		regObj.set("number", regNumber);
		regObj.set("name", name);
		// An account that TndRegCommonUtils.isEmail accepts goes to email and anything else to
		// telephone; the status and finish pages read the account back from these two fields.
		if (TndRegCommonUtils.isEmail(number)) {
			regObj.set("email", number);
		} else {
			regObj.set("telephone", number);
		}
		regObj.set("creator", userId);
		regObj.set("createtime", now);
		// New bills start with audit status A, which the status page shows as awaiting submission
		// and editable.
		regObj.set("status", "A");
		regObj.set("enable", "1");
		regObj.set("auditstatus", "A");
		regObj.set("type", "2");
		regObj.set("origin", "1");// 注册方式为用户注册
		regObj.set("ctrlstrategy", "5");
		// Both saves share one transaction: if either throws, markRollback discards both, so no
		// user record is kept without its bill or the other way round.
		try (TXHandle required = TX.required()) {
			try {
				SaveServiceHelper.save(new DynamicObject[] { tempUserObj });
				SaveServiceHelper.save(new DynamicObject[] { regObj });
			} catch (Throwable e) {
				resultMap.put("succed", false);
				resultMap.put("message", e.getMessage());
				required.markRollback();
			}
		}
		return resultMap;
	}
}
