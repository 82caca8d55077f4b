/*
 * Edit form for a query bill that passes each event to PdsQuestionFacade: page setup after
 * binding, F7 filtering, field-change handling, handling before save and the audit step after
 * save. registerListener makes this plugin the F7 listener of the project, package and
 * supplierscope fields, so beforeF7Select receives their lookups.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.question.PdsQuestionFacade;

/**
 * 查询问题单编辑界面
 *
 */

public class TndQueryEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    
    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        PdsQuestionFacade.queryPageInit(this.getView());
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt){
        PdsQuestionFacade.queryFilter(this.getView(), evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        PdsQuestionFacade.queryPrgChg(this.getView(), evt);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // Only the save operation is routed to the facade here and after the operation; other keys
        // get no extra handling.
        String opKey = ((AbstractOperate)evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                PdsQuestionFacade.queryHandle(this.getView(), evt);
                break;
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "save":
                PdsQuestionFacade.auditAfterSave(this.getView(), args);
                break;
        }
    }
    
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit projectBase = (BasedataEdit) this.getView().getControl("project");
        // A control absent from the form is skipped rather than registered.
        if (null != projectBase) {
            projectBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit packageBase = (BasedataEdit) this.getView().getControl("package");
        if (null != packageBase) {
            packageBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierscope = (BasedataEdit) this.getView().getControl("supplierscope");
        if (null != supplierscope) {
            supplierscope.addBeforeF7SelectListener(this);
        }
    }
    
}
