/*
 * Reuses TndQuestionListTest's seed, gives P-002 an unconfirmed bid-open supplier, and adds tender
 * bills T-1 (P-001) and T-2 (P-002) of supplier S1 flagged ispuragent, plus T-3 of another
 * supplier. Outside the src app only T-1 shows, and answer opens tnd_question with its three rows.
 * In src both agent bills show and answerque is hidden.
 */
package kd.scm.tnd.formplugin.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;

/** E5, H3: op answer of a bill list opens the question list; outside the src app the list holds my supplier's bills of
 * confirmed projects, in it the agent's bills */
public class TndFilterByInviteListTest {

    @Before
    public void setUp() {
        TndQuestionListTest.seed();
        // isconfirm false on P-002 is what keeps T-2 out of the portal list.
        DataStore.get().add("src_bidopensupplier", "billid", TndQuestionListTest.otherProject.getPkValue(), "isconfirm", false,
            "supplier", TndQuestionListTest.supplier);
        for (DynamicObject p : new DynamicObject[] {TndQuestionListTest.project, TndQuestionListTest.otherProject}) {
            // Creator 10 makes both projects this user's in the src app view.
            p.set("creator", 10L);
            DataStore.get().add("tnd_tenderbill", "project", p, "billno", p == TndQuestionListTest.project ? "T-1" : "T-2",
                "supplier", TndQuestionListTest.supplier, "supplieruser", TndQuestionListTest.multi(TndQuestionListTest.supUser),
                "ispuragent", "1");
        }
        // another supplier's bill on my project
        DataStore.get().add("tnd_tenderbill", "project", TndQuestionListTest.project, "billno", "T-3", "supplier",
            DataStore.get().add("srm_supplier", "name", "S3"));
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
        // These are the three questions TndQuestionListTest expects for user 10.
        assertEquals(3, questions.getRows().size());
    }

    @Test
    public void srcAppSeesTheAgentsBillsOfAllProjectsWithoutTheAnswerButton() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("tnd_tenderbill_list");
        p.setAppId("src");
        View list = Driver.open(p);
        // T-1 and T-2 both show; the unconfirmed project does not matter here.
        assertEquals(2, list.getRows().size());
        assertFalse(list.isVisible("answerque"));
    }
}
