/*
 * Checks the tender bill. Without the src app id it refuses to open for lack of a licence. Inside
 * src it loads its default component template, shows components by their data and hides the
 * encrypt button. Save and encrypt are still refused for lack of a licence. `seed` builds the
 * template, the bill, its two price lists and a pending decryption. A second test reseeds with a
 * split project, so that the bid-document child page shows its file requirements.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.BillsSeed;

/** D1: the tender bill with its component-template service; D4: its bid-document component page */
public class TndTenderBillEditTest {

    /**
     * The licence message is compared whole, both on the refused open and on the two refused
     * operations.
     */
    private static final String NO_LICENCE = "招投标功能未获得许可，请联系管理员。";
    private final DataStore ds = DataStore.get();
    private DynamicObject tender;

    /**
     * Builds an unsaved entry row from key and value pairs taken in turn, so the arguments come in
     * pairs.
     */
    private DynamicObject row(Object... values) {
        DynamicObject row = new DynamicObject("entryentity");
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * When splitDoc is true, the project is created split, which the bid-document child page
     * reads.
     */
    private void seed(boolean splitDoc) {
        BillsSeed.seed();
        DynamicObject project = BillsSeed.project(501L, "P-1", true, splitDoc);
        // The default template for the tender node is expected to be loaded as template.number
        // TPL-T.
        DynamicObject template = ds.add("pds_tplconfig", "number", "TPL-T", "biznode", "tnd_tenderbill", "isdefault", Boolean.TRUE);
        // The bid-document component is the one not flagged isattach; it is expected as the bill's
        // first opened form.
        template.getDynamicObjectCollection("entryentity").add(row("compkey", "src_biddoc_tnd", "isattach", false));
        template.getDynamicObjectCollection("entryentity").add(row("compkey", "src_purlist_stand", "isattach", true));
        template.getDynamicObjectCollection("entryentity").add(row("compkey", "src_purlist_item", "isattach", true));
        tender = ds.add("tnd_tenderbill", "billno", "T-1", "project", project, "supplier", BillsSeed.supplier, "billstatus", "A");
        String billId = String.valueOf(tender.getPkValue());
        // Only the standard price list gets a line, so it is shown and the empty item list is
        // hidden.
        ds.add("src_purlist_stand", "parentid", billId).getDynamicObjectCollection("entryentity")
            .add(row("amount", new BigDecimal("100")));
        ds.add("src_purlist_item", "parentid", billId);
        // Encrypted but not decrypted or terminated, which the existing comment below calls a
        // pending decryption.
        ds.add("tnd_supencryptdetail", "project", project, "supplier", BillsSeed.supplier, "isencrypt", "1", "isdecrypt", "0",
            "isterminate", "0");
    }

    @Before
    public void setUp() {
        seed(false);
    }

    @Test
    public void licenceRefusesOutsideSrcAndTheSrcPageShowsItsTemplateComponents() {
        View refused = BillsSeed.open("tnd_tenderbill", tender.getPkValue(), null);
        assertFalse(refused.isOpen());
        assertTrue(Shown.contains("open cancelled: " + NO_LICENCE));

        View bill = BillsSeed.open("tnd_tenderbill", tender.getPkValue(), "src");
        assertEquals("TPL-T", bill.getModel().getDataEntity().getString("template.number"));
        // the src app hides the encrypt button even while a decryption is pending
        assertTrue(Shown.contains("visible true: encrypt"));
        assertFalse(bill.isVisible("encrypt"));
        assertTrue(bill.isVisible("src_purlist_stand"));
        assertFalse(bill.isVisible("src_purlist_item"));
        View bidDoc = bill.getOpenedForms().get(0);
        assertEquals("src_biddoc_tnd", bidDoc.getEntityId());
        // For a project that is not split, the file requirements stay hidden.
        assertFalse(bidDoc.isVisible("filereq"));

        Shown.clear();
        assertFalse(bill.invokeOperation("save").isSuccess());
        assertFalse(bill.invokeOperation("encrypt").isSuccess());
        // Two messages are counted, one for save and one for encrypt, each ending with the licence
        // message.
        assertEquals(2, Shown.lines().stream().filter(l -> l.endsWith("message: " + NO_LICENCE)).count());
    }

    @Test
    public void theBidDocumentPageShowsTheFileRequirementsOfASplitProject() {
        // Reseeding replaces what setUp stored, this time with a split project and a new tender.
        seed(true);
        View bill = BillsSeed.open("tnd_tenderbill", tender.getPkValue(), "src");
        assertTrue(bill.getOpenedForms().get(0).isVisible("filereq"));
    }
}
