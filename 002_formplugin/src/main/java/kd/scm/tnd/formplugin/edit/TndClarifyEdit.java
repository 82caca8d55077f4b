/*
 * Connects the clarification form to PdsQuestionFacade, passing the current view to each call.
 * Page setup after binding, F7 filtering for project, package and supplier scope, field changes,
 * and the steps before and after save are all handled by the facade.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.question.PdsQuestionFacade;

public class  TndClarifyEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //界面初始化
        PdsQuestionFacade.clarifyPageInit(getView());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        //项目、分包、供应商范围过滤
        PdsQuestionFacade.clarifyFilter(getView(), evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // super.propertyChanged is not called, so every field change goes to the facade alone.
        PdsQuestionFacade.clarifyPrgChg(getView(), evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        // Only "save" is handled before the operation, and the facade gets the event args. Every
        // other operation key returns with no action.
        switch (opKey){
            case "save":
                PdsQuestionFacade.clarifyHandle(getView(), evt);
                return;
            default:
                return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey){
            // Work after save is delegated as well, and it runs for failed saves too, because the
            // result is not checked here.
            case "save":
                //单据保存完成后处理
                PdsQuestionFacade.auditAfterSave(getView(), args);
                return;
            default:
                return;
        }
    }

    /**
     * 监听基础资料F7
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit projectBase = (BasedataEdit) this.getView().getControl("project");
        // Each listener is added only if its control exists, so a layout without any of the three
        // fields still opens.
        if(null != projectBase) {
            projectBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit packageBase = (BasedataEdit) this.getView().getControl("package");
        if(null != packageBase) {
            packageBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierscope = (BasedataEdit) this.getView().getControl("supplierscope");
        if(null != supplierscope) {
            supplierscope.addBeforeF7SelectListener(this);
        }
    }


}
