/*
 * Checks the buttons a supplier sees on an enrolled tender project page (tnd_apply) and on an
 * invitation letter, and the forms those buttons open. setUp enrols the seeded supplier, sets
 * source type, fee way and tender type on the project, and adds that supplier's tender bill,
 * another supplier's tender bill and one unpaid payment. Tests then change seeded rows in place
 * and reopen the page, because button visibility and the cached tender id are worked out when a
 * page opens.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.formplugin.SupplierSeed.days;
import static kd.scm.tnd.formplugin.SupplierSeed.project;
import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;
import kd.scm.tnd.formplugin.BillsSeed;
import kd.scm.tnd.formplugin.SupplierSeed;
import kd.scm.tnd.formplugin.VieHallSeed;

/** C6: from my enrolled project or my confirmed invitation letter, open my tender bill, quote bill, hall or payment */
public class TndApplyAndInviteLetterEditTest {

    /**
     * The supplier's own tender bill; its id is the one the page must cache, rather than the other
     * supplier's.
     */
    private DynamicObject tender;

    @Before
    public void setUp() {
        SupplierSeed.seed();
        SupplierSeed.enroll(project, supplier);
        // With these source type and fee way numbers the page is expected to offer tender and
        // payment, but neither quote nor hall.
        project.set("sourcetype", DataStore.get().add("pds_sourcetype", "number", "C010101"));
        project.set("feeway", DataStore.get().add("pds_feeway", "number", "C020702"));
        project.set("tendertype", "2");
        tender = DataStore.get().add("tnd_tenderbill", "project", project, "supplier", supplier, "billstatus", "A",
            "deadline", days(3));
        // Same project, other supplier: this bill must never be the one the page finds or opens.
        DataStore.get().add("tnd_tenderbill", "project", project, "supplier", SupplierSeed.otherSupplier, "billstatus", "A");
        DataStore.get().add("tnd_payment", "project", project.getPkValue(), "supplier", supplier, "paystatus", "A",
            "amount", new BigDecimal("500"), "payamount", BigDecimal.ZERO);
    }

    @Test
    public void enrolledProjectOffersTenderAndPaymentAndOpensThem() {
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        assertTrue(page.isVisible("bar_tender"));
        assertFalse(page.isVisible("bar_quote"));
        assertFalse(page.isVisible("bar_viehall"));
        assertTrue(page.isVisible("bar_payment"));
        assertEquals(tender.getString("id"), page.getPageCache().get("tenderid"));

        Driver.runOperation(page, "tender");
        assertTrue(shown(page, "showForm tnd_tenderbill", "pk=" + tender.getPkValue()));
        // opened in the src app, the bill opens in it
        page = BillsSeed.open("tnd_apply", project.getPkValue(), "src");
        Driver.runOperation(page, "tender");
        assertEquals(tender.getPkValue(), Driver.lastOpened(page).getModel().getDataEntity().getPkValue());
        Driver.runOperation(page, "quote");
        // No quote bill is seeded for this project, so the quote button only reports that none was
        // found.
        assertTrue(shown(page, "message: 未找到报价单"));

        Driver.runOperation(page, "payment");
        View payment = Driver.lastOpened(page);
        assertEquals("tnd_payment", payment.getFormShowParameter().getFormId());
        assertEquals(DataStore.get().rows("tnd_payment").get(0).getPkValue(),
            ((BillShowParameter) payment.getFormShowParameter()).getPkId());

        // paid, or past the stop-bid time: no payment button
        DataStore.get().rows("tnd_payment").get(0).set("paystatus", "C");
        assertFalse(Driver.openBill("tnd_apply", project.getPkValue(), null).isVisible("bar_payment"));
    }

    @Test
    public void biddingProjectOffersTheHallAndTellsWhenNoneIsFound() {
        // The VIE source type swaps the quote button for the hall button. With no auction seeded,
        // the hall button only shows a tip.
        project.set("sourcetype", DataStore.get().add("pds_sourcetype", "number", "VIE"));
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        assertFalse(page.isVisible("bar_quote"));
        assertTrue(page.isVisible("bar_viehall"));
        Driver.runOperation(page, "viehall");
        assertTrue(shown(page, "tip: 请选择有效的电子竞价项目。"));

        // an auction (the hall's own seed) whose project I enrolled in, with my submitted competitive quote bill
        VieHallSeed.seed();
        // Links user 10, the user id the enroll tests also treat as current, to partner 1, and
        // gives s1 that partner, so s1 counts as the page user's supplier.
        DataStore.get().add("pur_supuser", "user", 10L, "bizpartner", 1L, "enable", "1");
        VieHallSeed.s1.set("bizpartner", 1L);
        // A tnd_apply row with the auction's project id, so the page opens onto the auction.
        DynamicObject auction = new DynamicObject("tnd_apply");
        auction.set("id", VieHallSeed.project);
        auction.set("sourcetype", DataStore.get().add("pds_sourcetype", "number", "AUCTION"));
        auction = DataStore.get().save(auction);
        SupplierSeed.enroll(auction, VieHallSeed.s1);
        // Status B makes the quote bill submitted, which the hall button needs; the hall then
        // opens with that bill's id.
        DataStore.get().row("tnd_quotebill", VieHallSeed.quoteBill).set("billstatus", "B");
        page = Driver.openBill("tnd_apply", VieHallSeed.project, null);
        Driver.runOperation(page, "viehall");
        View hall = Driver.lastOpened(page);
        assertEquals("tnd_vie_online", hall.getFormShowParameter().getFormId());
        assertEquals(VieHallSeed.quoteBill, hall.getFormShowParameter().getCustomParams().get("billid"));
    }

    @Test
    public void confirmedLetterOffersItsButtonsAndListsSeveralPayments() {
        DynamicObject letter = DataStore.get().add("tnd_inviteletter", "project", project, "supplier", supplier,
            "supletterstype", "4", "cfmstatus", "A");
        View form = Driver.openBill("tnd_inviteletter", letter.getPkValue(), null);
        // An unconfirmed letter (status A) caches no tender id.
        assertNull(form.getPageCache().get("tenderid"));

        letter.set("cfmstatus", "B");
        // A second payment makes two, so the payment button opens a list of them instead of a
        // single bill.
        DataStore.get().add("tnd_payment", "project", project.getPkValue(), "supplier", supplier, "paystatus", "B",
            "payamount", new BigDecimal("500"));
        form = Driver.openBill("tnd_inviteletter", letter.getPkValue(), null);
        assertTrue(form.isVisible("bar_tender"));
        Driver.runOperation(form, "payment");
        View payments = Driver.lastOpened(form);
        assertTrue(payments.getFormShowParameter() instanceof ListShowParameter);
        assertEquals(2, payments.getRows().size());

        // Reseeding leaves no payments, so the confirmed letter's payment button only shows a tip.
        DataStore.get().clear();
        SupplierSeed.seed();
        letter = DataStore.get().add("tnd_inviteletter", "project", project, "supplier", supplier,
            "supletterstype", "4", "cfmstatus", "B");
        form = Driver.openBill("tnd_inviteletter", letter.getPkValue(), null);
        Driver.runOperation(form, "payment");
        assertTrue(shown(form, "tip: 该项目无需缴费。"));
    }
}
