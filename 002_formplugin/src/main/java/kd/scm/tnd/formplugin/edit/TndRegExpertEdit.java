/*
 * Handles the form for registering expert reviewers and adding them to the pool. The review body
 * picked in auditorg sets org, createorg and useorg, and when the form binds, the review body
 * linked to the current org is filled in. On submit, the ID number is normalised, validated and
 * checked for duplicates, and the user name is checked against a pattern. ID number edits fill in
 * sex and birth date. After a successful submit or close, the form hands a modal tnd_regfinish
 * parameter back to its parent and closes itself.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.util.IDCardCommonUtil;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 专家评委入库、注册表单插件
 *
 */
public class TndRegExpertEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

   
	/**
	 * Allows one or more ASCII letters, digits, underscores or CJK ideographs U+4E00–U+9FA5. The
	 * lookaheads reject a leading or trailing underscore, so "a_b" passes while "_ab" and "ab_"
	 * fail.
	 */
	private static final String USERNAME_REGEX = "^(?!_)(?!.*?_$)[a-zA-Z0-9_\\u4e00-\\u9fa5]+$";


	/**
	 * 事件注册
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The listener is attached only when auditorg exists and is a base-data field.
		Control orgfieldEdit = this.getView().getControl("auditorg");
	    if (Objects.nonNull(orgfieldEdit) && orgfieldEdit instanceof BasedataEdit) {
	      BasedataEdit basedataEdit = (BasedataEdit)orgfieldEdit;
	      basedataEdit.addBeforeF7SelectListener(this);
	    } 
	}

	/* (non-Javadoc)
	 * @see kd.bos.base.AbstractBasePlugIn#afterBindData(java.util.EventObject)
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//查询组织对应的评审机构并带出
		DynamicObject orgObj = this.getModel().getDataEntity().getDynamicObject("org");
		if(null != orgObj) {
			// Fetches the review body whose org is the bill's org and takes its id.
			QFilter filter = new QFilter("org.id", "=", orgObj.getPkValue());
			DynamicObject auditOrg = QueryServiceHelper.queryOne("tnd_auditorg", "id", filter.toArray());
			if(null != auditOrg) {
				// The value is set between beginInit and endInit, and the change flag is then
				// cleared, so a review body filled in this way does not count as an unsaved edit.
				// updateView pushes it to the screen.
				this.getModel().beginInit();
				this.getModel().setValue("auditorg", auditOrg.getLong("id"));
				this.getModel().endInit();
				this.getView().updateView("auditorg");
				this.getModel().setDataChanged(false);
			}
		}
	}

	// 提交前校验：身份证号格式及是否已存在，用户名格式
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (opKey) {
		case "submit": // 提交
			Object idNumber = this.getModel().getValue("idnumber");
			if (StringUtils.isNotBlank(idNumber)) {
				// Spaces are removed and written back before validation, so "123 456" is checked
				// and stored as "123456".
				String idCard = idNumber.toString().replace(" ", "");
				this.getModel().setValue("idnumber", idCard);
				IDCardCommonUtil idCardUtil = new IDCardCommonUtil(idCard);
				String errorMsg = idCardUtil.getErrorMsg();
				// A badly formed number cancels with the utility's own message. The duplicate
				// lookup runs only for numbers that pass.
				if (!StringUtils.isBlank(errorMsg)) {
					evt.setCancel(true);
					evt.setCancelMessage(errorMsg);
					// 保持与idCardChanged样式一致
					this.getView().showErrorNotification(errorMsg);
					return;
				}
				if (validIdNumber(idCard)) {
					errorMsg = ResManager.loadKDString("该身份证号已存在于系统，请联系采购方排查。", "TndRegExpertEdit_5",
							"scm-tnd-formplugin", new Object[] {});
					evt.setCancel(true);
					evt.setCancelMessage(errorMsg);
					// 保持与idCardChanged样式一致
					this.getView().showErrorNotification(errorMsg);
					return;
				}
			}
			
			// A blank name skips the pattern check entirely.
			Object username = this.getModel().getValue("name");
			if (StringUtils.isNotBlank(username)) {

				Pattern pattern = Pattern.compile(USERNAME_REGEX);
				Matcher matcher = pattern.matcher(String.valueOf(username));
		        if(!matcher.matches()){
		        	// Unlike the ID errors, this sets no cancel message; the user sees only the
		        	// notification.
		        	evt.setCancel(true);
		        	this.getView().showErrorNotification(ResManager.loadKDString("“用户名”只能包含中文、字母、数字、下划线，并且不能以下划线开头和结尾。",
							"TndRegExpertEdit_0", "scm-tnd-formplugin", new Object[] {}));
					return;
		        }
		    }
			
			break;
		default:
			break;
		}
	}

	/**
	 * 验证身份证号是否已存在于系统
	 * 
	 * @param idNumber
	 */
	public boolean validIdNumber(String idNumber) {
		// The current record's own id is excluded, so re-submitting an existing registration does
		// not match itself. It returns true if the number belongs to another expert or is an ID
		// card on a user record.
		QFilter qFilter = new QFilter("idnumber", "=", idNumber);
		qFilter.and("id", "!=", this.getModel().getDataEntity().getPkValue());
		boolean isExists = QueryServiceHelper.exists("src_regexpert", qFilter.toArray());
		if (isExists) { // 判断身份证号是否已经存在于其他专家
			return true;
		} else { // 判断身份证号是否已经存在于用户基础资料
			qFilter = new QFilter("idcard", "=", idNumber);
			isExists = QueryServiceHelper.exists("bos_user", qFilter.toArray());
			if (isExists) {// 身份证已经存在用户基础资料
				return true;
			}
		}
		return false;

	}

	// 提交或关闭操作成功后返回数据给父页面并关闭当前视图
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperEvt) {
		super.afterDoOperation(afterDoOperEvt);
		String opKey = afterDoOperEvt.getOperateKey();
		switch (opKey) {
		case "submit": // 提交
		case "close":
			// Close follows the same path but adds "close" = true to the parameters. The bill id
			// is always passed as a string next to "isfinish".
			if (afterDoOperEvt.getOperationResult().isSuccess()) {
				// 返回给父页面，用于打开注册完成页面
				Object regBillId = this.getModel().getDataEntity().getPkValue();
				FormShowParameter bsp = new FormShowParameter();
				bsp.setFormId("tnd_regfinish");
				Map<String, Object> paramMap = new HashMap<>(1);
				if(StringUtils.equals("close", opKey)) {
					paramMap.put("close", true);
				}
				paramMap.put("isfinish", true);
				paramMap.put("regBillId", String.valueOf(regBillId));
				bsp.setCustomParams(paramMap);
				bsp.getOpenStyle().setShowType(ShowType.Modal);
				// The data is returned before the view closes, so the parent gets the modal page
				// parameter in its callback.
				this.getView().returnDataToParent(bsp);
				this.getView().close();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 字段改变事件
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String fieldKey = evt.getProperty().getName();
		DynamicObject auditOrgObj = null;
		DynamicObject orgObj = null;
		switch (fieldKey) {
		case "idnumber":
			idCardChanged(evt);
			break;
		case "auditorg":
			// Only the first change's new value is read. Clearing auditorg sets org, createorg and
			// useorg to null.
			auditOrgObj = (DynamicObject)evt.getChangeSet()[0].getNewValue();
			if(null != auditOrgObj) {
				orgObj = auditOrgObj.getDynamicObject("org");
			}
			this.getModel().setValue("org", orgObj);
			this.getModel().setValue("createorg", orgObj);
			this.getModel().setValue("useorg", orgObj);
			break;
		default:
			break;
		}

	}

	/**
	 * 身份证号改动
	 * 
	 * @param e
	 */
	private void idCardChanged(PropertyChangedArgs e) {
		Object idNumber = this.getModel().getValue("idnumber");
		if (StringUtils.isNotBlank(idNumber)) {
			String idCard = idNumber.toString().replace(" ", "");
			this.getModel().setValue("idnumber", idCard);
			IDCardCommonUtil idCardUtil = new IDCardCommonUtil(idCard);
			String errorMsg = idCardUtil.getErrorMsg();
			// Sex and birth date are derived only from a valid number. Sex is "1" when isMan is
			// true and "2" otherwise. A failure to set either value is logged and not shown to the
			// user.
			if (StringUtils.isBlank(errorMsg)) {
				// 设置性别
				String seqNum = idCardUtil.getSeqNum();
				if (StringUtils.isNotBlank(seqNum)) {
					try {
						this.getModel().setValue("sex", idCardUtil.isMan()?"1":"2");// 男 1 2女
					} catch (Exception ex) {
						BizLog.log(ResManager.loadKDString("性别格式转换异常", "TndRegExpertEdit_3",
								"scm-tnd-formplugin", new Object[] {}));
					}
				}

				// 出生日期
				String birthday = idCardUtil.getBirthday();
				if (StringUtils.isNotBlank(birthday)) {
					try {
						this.getModel().setValue("birthdate", idCardUtil.getBirthday());
					} catch (Exception ex) {
						BizLog.log(ResManager.loadKDString("日期格式转换异常", "TndRegExpertEdit_4", "scm-tnd-formplugin",
								new Object[] {}));
					}
				}
			} else {
				// An invalid number is left in the field; only an error notification appears.
				this.getView().showErrorNotification(errorMsg);
			}
		} else { // 删除生日、性别
			// Clearing the ID number also clears the values derived from it.
			this.getModel().setValue("sex", "");
			this.getModel().setValue("birthdate", null);
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String key = beforeF7SelectEvent.getProperty().getName();
		switch (key) {
		case "org":
			break;
		default:
			break;
		}
		

	}
	
	/**
	 * Action id that closedCallBack matches before it copies a selection into org.
	 */
	private String orgActionId = "auditOrgActionId";
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if(orgActionId.equals(actionId)) {
			ArrayList<Object> returnData = (ArrayList<Object>)closedCallBackEvent.getReturnData();
			// The first returned element becomes org. An empty list leaves org unchanged.
			if (!CollectionUtils.isEmpty(returnData)) {				
				this.getModel().setValue("org", returnData.get(0));
			}
		}
	}

}
