/*
 * Checks the question bill form. Its toolbar follows the stored status: submit moves status A to C
 * and hides submit. A question set to B shows unsubmit, which returns it to A. Unreply clears an
 * existing reply, and it fails with an error message when there is none. The list test's seed
 * supplies the project and an existing question.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.list.TndQuestionListTest;

/** E4: the question bill: submit publishes it, unsubmit takes it back, unreply withdraws a reply (or cancels with its message) */
public class TndQuestionEditTest {

    @Before
    public void setUp() {
        TndQuestionListTest.seed();
    }

    @Test
    public void submitAndUnsubmitRefreshTheButtons() {
        // Stored in status A, so the form offers submit and, with no reply yet, hides unreply.
        DynamicObject q = DataStore.get().add("tnd_question", "project", TndQuestionListTest.project, "billstatus", "A", "content", "new");
        // The bill form id differs from the entity id it stores to.
        View view = Driver.openBill("tnd_questionbill", q.getPkValue(), null);
        assertTrue(view.isVisible("bar_submit"));
        assertFalse(view.isVisible("bar_unreply"));

        Driver.runOperation(view, "submit");
        assertEquals("C", DataStore.get().row("tnd_question", q.getPkValue()).getString("billstatus"));
        // Submit refreshes the buttons at once, without reopening.
        assertFalse(view.isVisible("bar_submit"));

        // Status B is set straight on the stored row, and the refresh makes the form read it, so
        // unsubmit appears.
        DataStore.get().row("tnd_question", q.getPkValue()).set("billstatus", "B");
        Driver.runOperation(view, "refresh");
        assertTrue(view.isVisible("bar_unsubmit"));
        Driver.runOperation(view, "unsubmit");
        assertEquals("A", DataStore.get().row("tnd_question", q.getPkValue()).getString("billstatus"));
        assertTrue(view.isVisible("bar_submit"));
        assertFalse(view.isVisible("bar_unsubmit"));
    }

    @Test
    public void unreplyWithdrawsTheReplyAndFailsOnAQuestionWithoutOne() {
        DynamicObject q = TndQuestionListTest.question;
        // A reply is given before opening, so unreply is offered.
        q.set("replycontent", "30 days");
        View view = Driver.openBill("tnd_questionbill", q.getPkValue(), null);
        assertTrue(view.isVisible("bar_unreply"));
        assertTrue(Driver.runOperation(view, "unreply").isSuccess());
        // The withdrawn reply is stored as an empty string, not null.
        assertEquals("", DataStore.get().row("tnd_question", q.getPkValue()).getString("replycontent"));
        assertFalse(view.isVisible("bar_unreply"));

        // A second unreply now finds no reply and must fail with the "not yet replied" error.
        assertFalse(Driver.runOperation(view, "unreply").isSuccess());
        assertTrue(view.getShown().contains("[tnd_questionbill] error: 问题尚未答复，无需撤销答复。"));
    }
}
