/*
 * Before a clarification question is saved, removes every row in entryentity that is not flagged
 * isnew and refreshes the grid, so that only newly added rows remain.
 */
package kd.scm.tnd.common.question.clarify;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;

/**
 *
 * 答疑澄清 – 列表操作－提交前处理
 *
 */
public class TndQuestionClarifyHandler implements IPdsQuestionHandler {

    private static final long serialVersionUID = 1L;

    /**
     * 澄清类答疑时，执行保存前处理
     *
     * @param context 答疑上下文
     */
    @Override
    public void process(PdsQuestionContext context) {
        // Questions without the isclarify flag are left untouched.
        if (context.getView().getModel().getDataEntity().getBoolean("isclarify")) {
            this.beforeSaveHandle(context);
        }

    }

    /**
     * 保存前数据处理
     * 
     * @param context
     */
    protected void beforeSaveHandle(PdsQuestionContext context) {
        // The rows come from the model's own data entity, so removing them here changes the bill
        // that is about to be saved.
        DynamicObjectCollection rows =
            context.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 分录为空
        if (rows == null || rows.size() == 0) {
            return;
        }
        Iterator<DynamicObject> ite = rows.iterator();
        while (ite.hasNext()) {
            DynamicObject row = ite.next();
            // 非新增的分录行，移除
            if (!row.getBoolean("isnew")) {
                // Removing through the iterator keeps the traversal valid while rows are deleted.
                ite.remove();
            }
        }
        // Refreshes the grid so the client shows the pruned rows.
        context.getView().updateView("entryentity");
    }

}
