package kd.scm.tnd.common.question.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** E4: op unreply of tnd_question runs TndQuestionUnReplyOp through the dispatcher */
public class TndQuestionUnReplyOpTest {

    @Before
    public void setUp() {
        DataStore.get().clear();
        Shown.clear();
    }

    @Test
    public void unreplyClearsTheReplyAndAFailureCancelsWithItsMessage() {
        DynamicObject replied = DataStore.get().add("tnd_question", "content", "交货期?", "replycontent", "30天", "responder", 10L);
        OperationResult ok = OperationServiceHelper.executeOperate("unreply", "tnd_question", new Object[] { replied.getPkValue() },
            OperateOption.create());
        assertTrue(ok.isSuccess());
        assertEquals("", DataStore.get().row("tnd_question", replied.getPkValue()).getString("replycontent"));

        OperationResult again = OperationServiceHelper.executeOperate("unreply", "tnd_question", new Object[] { replied.getPkValue() },
            OperateOption.create());
        assertFalse(again.isSuccess());
        assertEquals("问题尚未答复，无需撤销答复。", again.getMessage());
    }
}
