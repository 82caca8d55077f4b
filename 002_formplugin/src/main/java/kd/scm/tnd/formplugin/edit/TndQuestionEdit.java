/*
 * Answer form: the facade sets which question buttons are visible before binding, and the view
 * refreshes after submit, unsubmit, audit, unaudit and unreply.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.pds.common.question.PdsQuestionFacade;

/**
 * 答疑编辑界面
 *
 */

public class TndQuestionEdit extends AbstractBillPlugIn {
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        PdsQuestionFacade.setQuestionButtonVisible(this.getView());
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        switch (opKey) {
            case "submit":
                // There is no break, so after the post-submit audit step, submit falls through and
                // also refreshes the view.
                PdsQuestionFacade.auditAfterSave(this.getView(),evt);
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "unreply":
                this.getView().invokeOperation("refresh");
                break;
        }
    }
}
