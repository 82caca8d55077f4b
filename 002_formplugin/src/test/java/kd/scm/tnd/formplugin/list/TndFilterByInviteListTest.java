package kd.scm.tnd.formplugin.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;

/** E5: op answer of a bill list opens the question list; the list leaves out unconfirmed projects outside the src app */
public class TndFilterByInviteListTest {

    @Before
    public void setUp() {
        TndQuestionListTest.seed();
        DataStore.get().add("src_bidopensupplier", "billid", TndQuestionListTest.otherProject.getPkValue(), "isconfirm", false,
            "supplier", TndQuestionListTest.supplier);
        DataStore.get().add("tnd_tenderbill", "project", TndQuestionListTest.project, "billno", "T-1");
        DataStore.get().add("tnd_tenderbill", "project", TndQuestionListTest.otherProject, "billno", "T-2");
    }

    @Test
    public void answerOpensTheQuestionListAndUnconfirmedProjectsAreLeftOut() {
        View list = Driver.openList("tnd_tenderbill_list", null);
        assertEquals(1, list.getRows().size());
        assertEquals("T-1", list.getRows().get(0).getString("billno"));
        assertTrue(list.isVisible("answerque"));

        Driver.runOperation(list, "answer");
        View questions = Driver.lastOpened(list);
        assertEquals("tnd_question", questions.getFormShowParameter().getFormId());
        assertEquals(3, questions.getRows().size());
    }

    @Test
    public void srcAppSeesAllProjectsWithoutTheAnswerButton() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("tnd_tenderbill_list");
        p.setAppId("src");
        View list = Driver.open(p);
        assertEquals(2, list.getRows().size());
        assertFalse(list.isVisible("answerque"));
    }
}
