/*
 * Before the undo-reply operation's transaction, asks the question facade to reverse the reply on
 * each valid bill. If any bill fails, the whole operation is cancelled with the facade's message.
 */
package kd.scm.tnd.common.question.reply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;

/**
 * 答疑撤销回复
 */
public class TndQuestionUnReplyOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);
        List<ExtendedDataEntity> dataEntitys = evt.getValidExtDataEntities();
        for (ExtendedDataEntity extDataEntity : dataEntitys) {
            DynamicObject billObj = extDataEntity.getDataEntity();
            // 撤销答疑回复
            PdsQuestionContext context = PdsQuestionFacade.questionUnReply(billObj);
            // One failure cancels the operation for all bills. The loop still continues, so a
            // later failure's message replaces an earlier one.
            if (!context.isSucced()) {
                evt.setCancel(true);
                evt.setCancelMessage(context.getMessage().toString());
            }
        }
    }

}
