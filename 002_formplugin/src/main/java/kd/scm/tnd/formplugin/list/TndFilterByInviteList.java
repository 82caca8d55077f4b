/*
 * Shared plugin for tender lists linked to invitation projects. In the src app it hides the
 * answerque control; elsewhere it hides rows for projects that TndListFilterUtil reports as
 * unconfirmed. The answer operation opens the tnd_question list through PdsQuestionFacade.
 */
package kd.scm.tnd.formplugin.list;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * 
 * @Description 招标投标平台邀请标列表过滤插件
 */
public class TndFilterByInviteList extends AbstractListPlugin{
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The src app hides the answerque control, while other apps keep it visible.
        if("src".equals(this.getView().getFormShowParameter().getAppId())) {
            this.getView().setVisible(Boolean.FALSE, "answerque");
        }
    }
    
    @Override
    public void setFilter(SetFilterEvent e) {      
        super.setFilter(e);
        
        // 非src应用时排除未确认的项目
        if(!"src".equals(this.getView().getFormShowParameter().getAppId())) {
            // Rows whose project is in the unconfirmed list are excluded with "not in".
            List<Long> projectIds = TndListFilterUtil.getProjectByUnConfirm();
            QFilter projectFilter = new QFilter("project", "not in", projectIds);
            e.getQFilters().add(projectFilter);
        }
        
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key is read from the source operation. Only "answer" has its own handling
        // here; every other key falls through unchanged.
        String operateKey = ((AbstractOperate)args.getSource()).getOperateKey();
        switch (operateKey) {
            case "answer":
                PdsQuestionFacade.openQuestionList(getView(), null, "tnd_question", false);
                break;

            default:
                break;
        }
    }
}
