/*
 * Checks that an invitation letter's form confirms or refuses the invitation and copies the reply
 * into every downstream row. Those rows are the supplier-invite entry, the bid-open supplier row
 * and the notice's supplier entry. `seedLetters` builds one project inviting two suppliers and
 * publishes the created objects in static fields. `reply` reads those fields back into one string,
 * so each test compares my supplier's state with the untouched other supplier's. Other tests call
 * `seedLetters` too, and a test reseeds when it needs a fresh letter in status A.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.formplugin.SupplierSeed.otherSupplier;
import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.SupplierSeed;

/** C7/C8: confirm or refuse (with a reason) an invitation letter from its form */
public class TndInviteLetterEditTest {

    /**
     * Public and static so that other test classes can reuse the seeded letter, invite bill and
     * notice after calling `seedLetters`.
     */
    public static DynamicObject letter;
    public static DynamicObject invite;
    public static DynamicObject notice;

    /** a project (creator user 7) inviting both suppliers; my letter and the other supplier's, with their notice */
    public static void seedLetters() {
        // Resets the shared supplier seed first, so every call starts from the same store.
        SupplierSeed.seed();
        DataStore store = DataStore.get();
        DynamicObject project = store.add("src_project", "bidname", "Valves", "creator", 7L);
        notice = new DynamicObject("pds_noticesupplier");
        // My supplier is always added first and the other supplier second; `reply` relies on this
        // order when it picks rows by index 0 or 1.
        for (DynamicObject s : new DynamicObject[] {supplier, otherSupplier}) {
            DynamicObject row = notice.getDynamicObjectCollection("supplierentry").addNew();
            row.set("supplier", s);
            row.set("entryproject", project.getPkValue());
            row.set("supletterstype", "4");
            row.set("cfmstatus", "A");
            DynamicObject content = notice.getDynamicObjectCollection("lettersentry").addNew();
            content.set("letterssupplier", s);
            content.set("letterstype", "4");
            // The supplier's name is wrapped in braces; the confirm test expects it shown without
            // them, as "Dear S1".
            content.set("portalcontent", "Dear {" + s.getString("name") + "}, you are invited.");
        }
        // The saved copy is kept, so its key can be referred to from the letters' billid.
        notice = store.save(notice);
        invite = new DynamicObject("src_supplier_invite");
        invite.set("parentid", project.getString("id"));
        for (DynamicObject s : new DynamicObject[] {supplier, otherSupplier}) {
            invite.getDynamicObjectCollection("entrysupplier").addNew().set("supplier", s);
        }
        invite = store.save(invite);
        // Bid-open rows are stored in the same supplier order, which `reply` uses to index
        // `rows("src_bidopensupplier")`.
        store.add("src_bidopensupplier", "billid", project.getPkValue(), "supplier", supplier);
        store.add("src_bidopensupplier", "billid", project.getPkValue(), "supplier", otherSupplier);
        // My letter, in status A and linked to the notice through billid, with the seeded supplier
        // user in its supplieruser entry.
        letter = store.add("tnd_inviteletter", "billno", "L-1", "project", project, "supplier", supplier,
            "supletterstype", "4", "cfmstatus", "A", "billid", notice.getPkValue());
        letter.getDynamicObjectCollection("supplieruser").addNew().set("fbasedataid", SupplierSeed.supUser);
        // The other supplier's letter, with a supplier user of its own, must stay unchanged when
        // my letter is confirmed or refused.
        store.add("tnd_inviteletter", "billno", "L-2", "project", project, "supplier", otherSupplier,
            "supletterstype", "4", "cfmstatus", "A", "billid", notice.getPkValue()).getDynamicObjectCollection("supplieruser")
            .addNew().set("fbasedataid", store.add("pur_supuser", "user", 20L, "bizpartner", 2L, "enable", "1"));
        // A letter of type 1 for the same supplier and project; the tests expect only my type 4
        // letter's reply to reach the downstream rows.
        store.add("tnd_inviteletter", "billno", "W-1", "project", project, "supplier", supplier, "supletterstype", "1");
    }

    /** the reply of a supplier as the downstream rows hold it: invite entry, bid-open row, notice entry */
    public static String reply(DynamicObject s) {
        // Index 0 is my supplier and 1 the other, following the insertion order in `seedLetters`.
        // Any other supplier object maps to index 1.
        DynamicObject entry = DataStore.get().row("src_supplier_invite", invite.getPkValue())
            .getDynamicObjectCollection("entrysupplier").get(s == supplier ? 0 : 1);
        DynamicObject open = DataStore.get().rows("src_bidopensupplier").get(s == supplier ? 0 : 1);
        DynamicObject noticeRow = DataStore.get().row("pds_noticesupplier", notice.getPkValue())
            .getDynamicObjectCollection("supplierentry").get(s == supplier ? 0 : 1);
        // The format is invite isconfirm/isabandon/abandonreason, a space, bid-open
        // isconfirm/abandonreason, a space, then the notice cfmstatus. For example, a confirm
        // gives "true/false/ true/ B", with the empty reasons printing as nothing. An untouched
        // row gives "null/null/null null/null A".
        return entry.get("isconfirm") + "/" + entry.get("isabandon") + "/" + entry.get("abandonreason") + " "
            + open.get("isconfirm") + "/" + open.get("abandonreason") + " " + noticeRow.getString("cfmstatus");
    }

    @Before
    public void setUp() {
        // Reseeding before each test puts both letters back to status A.
        seedLetters();
    }

    @Test
    public void confirmRecordsTheReplyAndTellsTheProjectTeam() {
        View form = Driver.openBill("tnd_inviteletter", letter.getPkValue(), null);
        assertEquals("邀请函", form.getFormShowParameter().getCaption());
        assertTrue(shown(form, "html htmlap: Dear S1, you are invited."));

        // Confirming must also stamp cfmdate and send the confirm message, both checked below.
        Driver.runOperation(form, "confirm");
        DynamicObject stored = DataStore.get().row("tnd_inviteletter", letter.getPkValue());
        assertEquals("B", stored.getString("cfmstatus"));
        assertTrue(stored.getDate("cfmdate") != null);
        assertEquals("true/false/ true/ B", reply(supplier));
        // The other supplier's downstream rows stay unset, so the reply reaches only the rows of
        // the letter's own supplier.
        assertEquals("null/null/null null/null A", reply(otherSupplier));
        assertTrue(kd.bos.host.Shown.contains("message tnd_inviteletter.sendconfirmmsg"));
        // refreshed: the confirmed letter now offers its buttons
        assertEquals("B", form.getModel().getDataEntity().getString("cfmstatus"));
        // Even after the refresh, the payment bar stays hidden for this letter.
        assertFalse(form.isVisible("bar_payment"));
    }

    @Test
    public void confirmWithoutASupplierInviteBillStillRecordsTheReply() {
        // With the invite bill gone, confirm must still update the bid-open row and the notice
        // entry instead of failing.
        DataStore.get().delete("src_supplier_invite", invite.getPkValue());
        Driver.runOperation(Driver.openBill("tnd_inviteletter", letter.getPkValue(), null), "confirm");
        assertEquals(Boolean.TRUE, DataStore.get().rows("src_bidopensupplier").get(0).get("isconfirm"));
        assertEquals("B", DataStore.get().row("pds_noticesupplier", notice.getPkValue())
            .getDynamicObjectCollection("supplierentry").get(0).getString("cfmstatus"));
    }

    @Test
    public void refuseAsksForTheReasonAndRecordsIt() {
        View form = Driver.openBill("tnd_inviteletter", letter.getPkValue(), null);
        Driver.runOperation(form, "refuse");
        // Refuse opens the reason dialog and changes nothing yet; the letter stays in status A
        // until the dialog returns.
        View dialog = Driver.lastOpened(form);
        assertEquals("tnd_refuseinvite", dialog.getFormShowParameter().getFormId());
        assertEquals("A", DataStore.get().row("tnd_inviteletter", letter.getPkValue()).getString("cfmstatus"));

        // Closing the dialog with a reason stores status C, the refusal note and abandonment with
        // that reason in every downstream row.
        Driver.closeChild(dialog, "价格不合适");
        DynamicObject stored = DataStore.get().row("tnd_inviteletter", letter.getPkValue());
        assertEquals("C", stored.getString("cfmstatus"));
        assertEquals("价格不合适", stored.getString("refusenote"));
        assertEquals("false/true/价格不合适 false/价格不合适 C", reply(supplier));
        assertTrue(shown(form, "tip: 操作成功"));
        assertTrue(kd.bos.host.Shown.contains("message tnd_inviteletter.sendrefusemsg"));

        // the dialog closed without a reason records nothing
        seedLetters();
        // `seedLetters` has just replaced `letter` with a fresh copy in status A, so the form is
        // reopened on that copy.
        form = Driver.openBill("tnd_inviteletter", letter.getPkValue(), null);
        Driver.runOperation(form, "refuse");
        // A null reason from the dialog leaves the status at A.
        Driver.closeChild(Driver.lastOpened(form), null);
        assertEquals("A", DataStore.get().row("tnd_inviteletter", letter.getPkValue()).getString("cfmstatus"));
    }
}
