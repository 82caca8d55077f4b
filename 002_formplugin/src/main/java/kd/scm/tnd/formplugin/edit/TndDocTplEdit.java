/*
 * Previews a notice letter on the supplier side. Before binding, it finds the pds_noticesupplier
 * record for the form's project and letter type, then the letters entry for the form's supplier
 * and that type, and shows the entry's portal content in the HTML control. On opening, the caption
 * becomes the letter type's name. Confirm and refuse each set a page-cache flag and trigger save.
 * After save the flag hides the save message and is removed, and a successful confirm refreshes
 * the parent view.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Html;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.enums.TndLettersTypeEnum;

//供应商端通知书预览界面
public class TndDocTplEdit extends AbstractBillPlugIn {
	/**
	 * Page-cache key that is set only by confirm and refuse. It lets the save they trigger run
	 * without showing its result message.
	 */
	private static final String NOT_SHOW_MESSAGE = "notShowMessage";
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Object billidF7 = getModel().getValue("project");
		if(billidF7 == null){
			return;
		}
		Object billid = ((DynamicObject) billidF7).get("id");
		String type = getModel().getDataEntity(true).getString("supletterstype");
		String queryEntityId = "pds_noticesupplier";
		// The filter is on entry fields, so a notice record matches if any of its supplier entries
		// has this project and letter type. loadSingle then takes one such record.
		QFilter qFilter = new QFilter("supplierentry.entryproject", "=", billid);
		//通知书类型
		qFilter.and("supplierentry.supletterstype", "=", type);
		if(queryEntityId ==null){
			return;
		}
		DynamicObject docpreviewtpl = BusinessDataServiceHelper.loadSingle(queryEntityId, "lettersentry,lettersentry.letterssuppliertype,lettersentry.letterssupplier,lettersentry.portalcontent,lettersentry.letterstype", new QFilter[] {qFilter});
		Object supplierObj=getModel().getValue("supplier");
		if(supplierObj == null || docpreviewtpl==null){
			return;
		}
		Object supplierId = ((DynamicObject) supplierObj).get("id");
		DynamicObjectCollection contentColls = docpreviewtpl.getDynamicObjectCollection("lettersentry");
		for(DynamicObject entry : contentColls) {
			DynamicObject lettersupplier = entry.getDynamicObject("letterssupplier");
			// An entry with no supplier is passed over, and the scan goes on to the entries after it.
			if(lettersupplier == null) {
				continue;
			}
			Object letterSupplierId = lettersupplier.get("id");
			// The ids are compared with equals, so both sides must be the same boxed type for a
			// match.
			if(letterSupplierId.equals(supplierId)){
				String letterstype = entry.getString("letterstype");
				//只取指定通知类型的内容
				if( StringUtils.equals(type, letterstype))
			      {
					Html html = (Html) this.getControl("htmlap");
					// Every "{" and "}" is removed from the content; for example, "Dear {name}"
					// becomes "Dear name".
					html.setConent(entry.getString("portalcontent").replace("{", "").replace("}", ""));
			      }
			}
		}
	}
	
	@Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter showParameter = (BillShowParameter) e.getFormShowParameter();
        Object pkId=showParameter.getPkId();
        Object entityName=showParameter.getFormId();
        // The caption changes only for a bill that is already stored. A type that maps to UNKNOW
        // keeps the default caption.
        if(null != pkId && null != entityName) {
        	if(QueryServiceHelper.exists(entityName.toString(), pkId)) {
        		DynamicObject obj = BusinessDataServiceHelper.loadSingle(pkId,entityName.toString());
            	String letterType = TndLettersTypeEnum.fromVal(obj.getString("supletterstype"));
            	if(!Objects.equals(letterType, TndLettersTypeEnum.UNKNOW.getName())) {
            		showParameter.setCaption(letterType);
            	}
        	}
        	
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate)args.getSource()).getOperateKey();
        switch (operateKey){
        case "confirm":
        case "refuse":
        	// The flag is set before save is invoked so that afterDoOperation for save finds it.
        	// Clearing it there lets a later manual save show its message again.
        	getPageCache().put(NOT_SHOW_MESSAGE,"1");
        	getView().invokeOperation("save");
        	break;
        }
    }
    
    @Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String key = evt.getOperateKey();
		if("confirm".equals(key)){
			if(evt.getOperationResult() != null && evt.getOperationResult().isSuccess()){
				PdsCommonUtils.refreshParentView(this.getView());
			}
		}
		if(Objects.equals(key, "save")) {
			IPageCache cache = this.getPageCache();
			if(StringUtils.isNotBlank(cache.get(NOT_SHOW_MESSAGE))) {
				evt.getOperationResult().setShowMessage(false);
				cache.remove(NOT_SHOW_MESSAGE);
			}
		}
	}
}
