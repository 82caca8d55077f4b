/*
 * Checks the participation fee payment form. While a bill is unpaid, opening it fills in the
 * amount to pay and the pay date and keeps them editable. Closing the unsaved form asks first, and
 * submit stores the entry status. A paid bill opens locked. Each test starts from one stored bill
 * for 500 with nothing yet paid.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.formplugin.SupplierSeed.project;
import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.DecimalEdit;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.SupplierSeed;

/** C10: pay a participation fee (defaults while unpaid, locked once paid, submit, exit prompt) */
public class TndPayMentPluginTest {

    private DynamicObject payment;

    @Before
    public void setUp() {
        SupplierSeed.seed();
        // Pay status A, entry status A and bill status A with payamount zero form the unpaid state
        // the form must fill in.
        payment = DataStore.get().add("tnd_payment", "project", project, "supplier", supplier, "paystatus", "A",
            "entrystatus", "A", "billstatus", "A", "amount", new BigDecimal("500"), "payamount", BigDecimal.ZERO);
    }

    @Test
    public void unpaidBillIsFilledInSubmittedAndAsksBeforeClosingUnsaved() {
        // opening it from the project page is TndApplyAndInviteLetterEditTest's
        View form = Driver.openBill("tnd_payment", payment.getPkValue(), null);
        // The 500 to pay is copied from amount into the zero payamount.
        assertEquals(new BigDecimal("500"), form.getModel().getValue("payamount"));
        assertTrue(form.getModel().getValue("paydate") instanceof Date);
        assertTrue(form.isEnabled("payamount"));

        // Closing the unpaid, unsaved form does not close it; it raises the exit confirmation
        // instead.
        Driver.close(form);
        assertTrue(form.isOpen());
        assertTrue(shown(form, "confirm(exit): 您当前处理的缴费单未完成缴费"));
        // Answering No keeps the form open; only Yes closes it.
        Driver.answerConfirm(form, MessageBoxResult.No);
        assertTrue(form.isOpen());

        Driver.answerConfirm(form, MessageBoxResult.Yes);
        assertFalse(form.isOpen());

        form = Driver.openBill("tnd_payment", payment.getPkValue(), null);
        // Submit stores entry status B and keeps the 500 defaulted on open.
        Driver.runOperation(form, "submit");
        assertEquals("B", DataStore.get().row("tnd_payment", payment.getPkValue()).getString("entrystatus"));
        assertEquals(new BigDecimal("500"), DataStore.get().row("tnd_payment", payment.getPkValue()).get("payamount"));
        // Once submitted, closing needs no confirmation and the form closes at once.
        Driver.close(form);
        assertFalse(form.isOpen());
    }

    @Test
    public void paidBillIsLocked() {
        // Pay status C with entry status B is set on the stored bill before opening, which makes
        // the form open read-only.
        payment.set("paystatus", "C");
        payment.set("entrystatus", "B");
        View form = Driver.openBill("tnd_payment", payment.getPkValue(), null);
        assertFalse(form.isEnabled("payamount"));
        assertFalse(form.isEnabled("remark"));
        // A locked payamount also stops being required, so closing is not held up by an empty
        // mandatory field.
        assertFalse(((DecimalEdit) form.getControl("payamount")).isMustInput());
        Driver.close(form);
        assertFalse(form.isOpen());
    }
}
