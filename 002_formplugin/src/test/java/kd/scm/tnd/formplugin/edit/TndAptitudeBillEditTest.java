/*
 * Checks replying to a prequalification (tnd_aptitude). An unreplied bill asks for confirmation
 * when closed and stays open. Audit shows a reply message and sets the status to C, both stored
 * and on the form, and unaudit sets it back to A. Opening the bill with app id src hides the
 * answer-questions control. setUp stores one unreplied reply for the seeded project and supplier.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.formplugin.SupplierSeed.project;
import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.SupplierSeed;

/** C11: reply to a prequalification (the reply message on audit, the prompt when leaving an unreplied bill) */
public class TndAptitudeBillEditTest {

    private DynamicObject reply;

    @Before
    public void setUp() {
        SupplierSeed.seed();
        // Status A marks the reply as not yet answered, which is what triggers the prompt on
        // close.
        reply = DataStore.get().add("tnd_aptitude", "project", project, "supplier", supplier, "cfmstatus", "A");
    }

    @Test
    public void auditRepliesWithAMessageAndLeavingAnUnrepliedBillAsksFirst() {
        View form = Driver.openBill("tnd_aptitude", reply.getPkValue(), null);
        assertTrue(form.isVisible("answerque"));
        // Closing an unreplied bill shows an exit confirmation, and the form stays open until it
        // is answered.
        Driver.close(form);
        assertTrue(shown(form, "confirm(exit): 您当前处理的项目未完成资质审查回复"));
        assertTrue(form.isOpen());

        // After a successful audit both the stored row and the form read C, so the next close goes
        // through with no prompt.
        assertTrue(Driver.runOperation(form, "audit").isSuccess());
        assertTrue(shown(form, "success: S1\nPumps\n资质审查回复成功。"));
        assertEquals("C", DataStore.get().row("tnd_aptitude", reply.getPkValue()).getString("cfmstatus"));
        assertEquals("C", form.getModel().getValue("cfmstatus"));
        Driver.close(form);
        assertFalse(form.isOpen());

        // Unaudit puts the status back to A, so closing asks again; answering Yes closes the form.
        Driver.runOperation(form = Driver.openBill("tnd_aptitude", reply.getPkValue(), null), "unaudit");
        assertEquals("A", form.getModel().getValue("cfmstatus"));
        Driver.close(form);
        Driver.answerConfirm(form, MessageBoxResult.Yes);
        assertFalse(form.isOpen());
    }

    @Test
    public void srcAppHidesAnsweringQuestions() {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tnd_aptitude");
        p.setPkId(reply.getPkValue());
        p.setAppId("src");
        // The cast calls the open that takes a FormShowParameter, so the app id set on the
        // parameter is what reaches the form.
        assertFalse(Driver.open((FormShowParameter) p).isVisible("answerque"));
    }
}
