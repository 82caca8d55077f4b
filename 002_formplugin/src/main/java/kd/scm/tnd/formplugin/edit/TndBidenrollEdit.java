/*
 * Fills a tender project's supplier enrollment form when it is created, and keeps it current as
 * the user edits it. Project, bill dates, contact details, selectable packages and enrollment
 * status come from the caller's custom parameters and from stored src_enrollsupplier records. The
 * supplier is an already enrolled supplier of the current user's business partner, or else the
 * first supplier linked to that user. Contact fields come from the saved enrollment when there is
 * one, otherwise from the supplier's link-man data, and they are reloaded when the supplier field
 * changes. Confirm is cancelled while this page has an upload recorded in the page cache, and a
 * successful confirm refreshes the parent view.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

import org.apache.commons.collections.CollectionUtils;

public class TndBidenrollEdit extends AbstractFormPlugin implements BeforeF7SelectListener,UploadListener{

	
    @Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Order matters here: project and supplier must be on the model before getPackageIds and
		// setEnrollStatus, which read both back from the data entity. If no supplier is found,
		// only the project is set and the form stops after the message box.
		long projectId = getProjectId(); 
    	getModel().setValue("project", projectId);
    	long supplierId = getEnrollSupplierId(projectId);
    	if(supplierId == 0){
    		String msg = ResManager.loadKDString("无可用的供应商，请联系管理员。", "TndBidenrollEdit_0", "scm-tnd-formplugin");
    		getView().showConfirm(msg, MessageBoxOptions.OK);
    		return;
    	}
    	getModel().setValue("supplier", supplierId);
    	// getBillInfo has to run before setEnrollStatus, because the status calculation reads
    	// replydate and stopbiddate back from the model.
    	getBillInfo();
    	// getEnrollInfo returns false when no enrollment record exists for this project and
    	// supplier. Only then are the contact fields filled from the supplier's link-man data, so
    	// details the supplier saved earlier are not overwritten.
    	if(!getEnrollInfo(projectId, supplierId)){
    		getSupMsgBySupId(supplierId);
    	};
    	setPackageValueAndVisible();
    	setEnrollStatus();
	}
	
    /**
     * Preselects every id from getPackageIds in the multi-select package field. The field is
     * hidden unless the project's managetype is "2".
     */
    private void setPackageValueAndVisible(){
    	Set<Long> packageIds = getPackageIds();
    	// The id set is copied into an Object array, and that array is the value passed to the
    	// field; for example, {101, 102} becomes [101, 102].
    	Object[] basedataIds = new Object[packageIds.size()];
		int i = 0;
		for(long packageId : packageIds){
			basedataIds[i++] = packageId;
		}
		// An empty id set leaves the field untouched instead of writing an empty array.
		if(null!=basedataIds&&basedataIds.length>0){
			getModel().setValue("enrollpackage", basedataIds);
		}
		String manageType = getModel().getDataEntity().getString("project.managetype");
		// Any other managetype, null included, hides the field, but the preselected packages stay
		// on the model.
		if(!"2".equals(manageType)){
			getView().setVisible(false, "enrollpackage");
		}
    }
    
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit supplierF7 = this.getView().getControl("supplier");
        supplierF7.addBeforeF7SelectListener(this);
        BasedataEdit packageF7 = this.getView().getControl("enrollpackage");
        packageF7.addBeforeF7SelectListener(this);
    }
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		switch (key) {
		case "supplier":
		    ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
		    // The supplier list is limited to suppliers linked to the current user's business
		    // partner. The package list is limited to the same ids that getPackageIds preselects.
		    showParameter.setCustomParam("setSupStatusShowAll", "true");
		    
			List<Long> supplierIds=PdsCommonUtils.getSupplierByUserOfBizPartner();	
			QFilter supplierFilter = new QFilter("id", "in", supplierIds);
			((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter().setFilter(supplierFilter);
			break;
		case "enrollpackage":
            // The ids are recomputed from the project and supplier now on the model, so after the
            // supplier changes, the package list follows the new supplier.
            Set<Long> packageIds = getPackageIds();
            QFilter packageFilter = new QFilter("id", "in", packageIds);
            ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter().setFilter(packageFilter);
		default:
			break;
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldkey = e.getProperty().getName();
		if(StringUtils.equals(fieldkey,"supplier")){
			// Only the first change-set entry is read. Clearing the supplier gives null, which
			// leaves the previous contact values in place.
			DynamicObject supplier = (DynamicObject) e.getChangeSet()[0].getNewValue();
			if(supplier != null){
				long supplierId = supplier.getLong("id");
				getSupMsgBySupId(supplierId);
			}
		}
	}
	
	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // If an earlier handler has already cancelled the operation, the upload check and its tip
        // are skipped.
        if (beforeDoOperationEventArgs.isCancel()) {
            return;
        }
        String operateKey = ((AbstractOperate) beforeDoOperationEventArgs.getSource()).getOperateKey();
        if (StringUtils.equals("confirm", operateKey)) {
            IFormView view = this.getView();
            IPageCache cache = (IPageCache)view.getService(IPageCache.class);
            // The cache key joins "UploadingAtt" with this page's id, so only uploads recorded for
            // this page block confirm. Any non-blank value cancels the operation.
            String uploadingAttJson = cache.get("UploadingAtt" + view.getPageId());
            if (StringUtils.isNotBlank(uploadingAttJson)) {
                beforeDoOperationEventArgs.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍等再试。", "TndBidenrollEdit_1", "scm-tnd-formplugin", new Object[0]));
                return;
            }
        }
    }
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
	    super.afterDoOperation(evt);
		String operateKey = evt.getOperateKey();
		// The parent list is refreshed only when confirm succeeded, so a failed confirm leaves it
		// as it was.
		if(StringUtils.equals("confirm", operateKey) && evt.getOperationResult().isSuccess()) {
			PdsCommonUtils.refreshParentView(this.getView());
		}
	}
	
	private Set<Long> getPackageIds(){
		Set<Long> packageIds = new HashSet<>();
		long projectId = SrmCommonUtil.getPkValue(getModel().getDataEntity().getDynamicObject("project"));
		long supplierId = SrmCommonUtil.getPkValue(getModel().getDataEntity().getDynamicObject("supplier"));
		// Packages the supplier has already enrolled for take priority. For example, enrollment
		// rows for packages 11 and 12 give {11, 12}. With no such rows, every package listed in
		// src_packagef7 for the project is offered. The HashSet removes ids that repeat across
		// rows.
		QFilter qFilter = new QFilter("billid", "=", projectId).and("supplier", "=",  supplierId);
		DynamicObjectCollection packageObjs = QueryServiceHelper.query("src_enrollsupplier", "package.id", qFilter.toArray());
		if (packageObjs.size() == 0) {
			packageObjs =  QueryServiceHelper.query("src_packagef7", "package.id", new QFilter[] {new QFilter("project.id", "=", projectId)});
		}
		for (DynamicObject packageObj : packageObjs) {
			packageIds.add(packageObj.getLong("package.id"));
		}
		return packageIds;
	}
	
	private long getProjectId() {
		 //获取项目id
    	Map<String,Object> Params = this.getView().getFormShowParameter().getCustomParams();
    	long billid = 0;
    	// With no custom parameters the id is 0, and setEnrollStatus treats 0 as having no project
    	// and skips the status.
    	if(Params == null) {
    		return billid;
    	}
        billid = PdsCommonUtils.object2Long(Params.get("project"));
        return billid;
	}
	
	//根据供应商id获取供应商关联联系人信息
	private void getSupMsgBySupId(long supplierId){
		IDataModel model = this.getModel();
		HashMap<String,String> linkManMap = new HashMap<String,String>(8);
		// The supplier-type parameter picks the link-man source. Null, an empty value or
		// "bd_supplier" reads the master supplier's contacts; any other value reads the registered
		// supplier's contacts.
		Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
		if(supplierType==null||"".equals(supplierType)||"bd_supplier".equals(supplierType.toString())){
			linkManMap = (HashMap<String, String>) PdsLinkManFacade.getSupplierLinkMan(supplierId);
		}else{
			linkManMap = (HashMap<String, String>) PdsLinkManFacade.getRegSupplierLinkMan(supplierId);
		}
		// Five contact fields are written here. remark and attachments are filled only by
		// getEnrollInfo.
		model.setValue("linkman", linkManMap.get("linkman"));
		model.setValue("duty", linkManMap.get("duty"));
		model.setValue("phone", linkManMap.get("phone"));
		model.setValue("email", linkManMap.get("email"));
		model.setValue("address", linkManMap.get("address"));
	}
	
	//获取单据信息
	public void getBillInfo(){
		Map<String,Object> Params = this.getView().getFormShowParameter().getCustomParams();
        // The bill date and bid deadline are copied from the caller's parameters unchanged.
        getModel().setValue("billdate", Params.get("billdate"));
        getModel().setValue("stopbiddate", Params.get("stopbiddate"));
        //未传入回复期限时，默认取当前时间后30天
        if(Params.get("replydate")==null){
        	// With no reply deadline passed in, a default of now plus 30 days is used. The
        	// countdown label and field are hidden because there is no caller deadline to count
        	// toward.
        	getModel().setValue("replydate", TndApplyUtils.getDateByOffsetDay(TimeServiceHelper.now(),30));
            //回复期限为空时，隐藏回复期限相关字段
        	getView().setVisible(false, "labelap3","dateto","replydate");
        }else{
        	getModel().setValue("replydate", Params.get("replydate"));
        	// The value is read back from the data entity so the calculation gets a Date after the
        	// model has converted the parameter.
        	Date endDate = getModel().getDataEntity().getDate("replydate");
        	Date nowDate = TimeServiceHelper.now();
        	// dateto holds the text getDatePoor builds from the gap between the reply deadline and
        	// now.
        	String dateDiff = TndApplyUtils.getDatePoor(endDate,nowDate);
        	getModel().setValue("dateto", dateDiff);
        }
	}
	
	/**
	 * Copies the contacts, remark and attachments of an existing enrollment onto the form, and
	 * reports whether one was found.
	 */
	public boolean getEnrollInfo(long projectId, long supplierId) {
		QFilter qFilter = new QFilter("billid", "=", projectId).and("supplier", "=",  supplierId);
		String selectFields = "linkman,duty,phone,email,address,remark,bidattach";
		DynamicObject enrollObj = BusinessDataServiceHelper.loadSingle("src_enrollsupplier", selectFields, new QFilter[] {qFilter});
		if (enrollObj != null) {
			getModel().setValue("linkman", enrollObj.getString("linkman"));
			getModel().setValue("duty", enrollObj.getString("duty"));
			getModel().setValue("phone", enrollObj.getString("phone"));
			getModel().setValue("address", enrollObj.getString("address"));
			getModel().setValue("email", enrollObj.getString("email"));
			getModel().setValue("remark", enrollObj.getString("remark"));
			// The attachment collection is written onto the data entity directly, not through
			// setValue.
			getModel().getDataEntity().set("enrollbidattach", enrollObj.getDynamicObjectCollection("bidattach"));
			return true;
		}
        return false;
	}
	
	/**
	 * Works out the enrollment status from the tnd_apply project bill, the enrolled and invited id
	 * sets for this single supplier, and the reply and bid-stop dates already on the model.
	 */
	public void setEnrollStatus() {
		String enrollstatus;
		long supplierId = SrmCommonUtil.getPkValue(getModel().getDataEntity().getDynamicObject("supplier"));
		List<Long> supplierIds = new ArrayList<Long>();
		supplierIds.add(supplierId);
		// The project id is read again from the show parameters, not from the model's project
		// field.
		long projectId = getProjectId();
		List<Long> projectIds = new ArrayList<Long>();
		projectIds.add(projectId);
		Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);
        Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);
        // A project id of 0, meaning no project parameter, leaves enrollstatus unset.
        if(projectId != 0) {
        	 enrollstatus = TndApplyUtils.getEnrollStatus(BusinessDataServiceHelper.loadSingle(projectId, "tnd_apply"), enrollIds, inviteIds,
        			 getModel().getDataEntity().getDate("replydate"), getModel().getDataEntity().getDate("stopbiddate"));
	        getModel().setValue("enrollstatus", enrollstatus);
        }
	}
	
	/**
	 * 获取报名供应商id
	 *        优先取已报名的供应商，否则取当前用户关联的第一个供应商
	 */
	private long getEnrollSupplierId(long projectId) {
		long supplierId = 0;
		// Gets the suppliers linked to the current user's business partner, filtered by the set
		// {"1"}.
		List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner(PdsCommonUtils.buildSet(new String[]{"1"}), null);
		QFilter qFilter = new QFilter("billid", "=", projectId);
		qFilter.and("supplier", "in", supplierIds);
		// queryOne returns a single row even when several of the user's suppliers have enrolled.
		// For example, with linked suppliers [5, 8] and an enrollment only for 8, the result is 8.
		// With no enrollment it is 5, and an empty list gives 0, which afterCreateNewData reports
		// to the user.
		DynamicObject enrollObj = QueryServiceHelper.queryOne("src_enrollsupplier", "suppliertype,supplier.id", new QFilter[] {qFilter});
		if (enrollObj != null) {
			supplierId = enrollObj.getLong("supplier.id");
		} else if (CollectionUtils.isNotEmpty(supplierIds)) {
			supplierId = supplierIds.get(0);
		}
		return supplierId;
	}
}
