/*
 * Drives TndTenderBillController's save, quote and unquote against the in-memory DataStore and
 * checks the rows they leave behind. setUp empties the store and Shown, then seeds a project, a
 * tender bill flagged isneedbiddoc (built by the bill helper of TndQuoteBillControllerTest), and a
 * bid-doc bill in status A. That bid-doc bill has one entry line that needs a bid document and has
 * an empty file name. Each test builds its requests through model(), so every request points at
 * that seeded tender bill and, when asked, at that entry line.
 */
package kd.scm.tnd.webapi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.scm.tnd.webapi.model.TndBidDocEntryModel;
import kd.scm.tnd.webapi.model.TndTenderModel;

public class TndTenderBillControllerTest {

    private final DataStore ds = DataStore.get();
    private final TndTenderBillController controller = new TndTenderBillController();
    /**
     * Id of the seeded tender bill. doc is the bid-doc bill linked to it through parentid, which
     * holds the id as decimal text rather than a long.
     */
    private long id;
    private DynamicObject doc;

    @Before
    public void setUp() {
        // Both are emptied before seeding, so no rows from an earlier test remain.
        ds.clear();
        Shown.clear();
        DynamicObject supplier = TndQuoteBillControllerTest.supplierOfCurrentUser(ds);
        DynamicObject project = ds.add("src_project", "billno", "P001");
        id = TndQuoteBillControllerTest.bill(ds, "tnd_tenderbill", project, supplier, true).getLong("id");
        // This flag makes a quote without a bid document fail in the third test. That test later
        // clears the flag to show the same quote then passes.
        ds.row("tnd_tenderbill", id).set("isneedbiddoc", true);
        DynamicObjectCollection docLines = new DynamicObjectCollection();
        DynamicObject needed = new DynamicObject("src_biddoc_tnd.entryentity");
        needed.set("isneedbiddoc", true);
        needed.set("packfilename", "");
        docLines.add(needed);
        // Status A is the starting state that the first test sees quote turn into B.
        doc = ds.add("src_biddoc_tnd", "parentid", String.valueOf(id), "billstatus", "A", "entryentity", docLines);
    }

    /**
     * Builds a request for the seeded bill with the helper's price lines. With withBidDoc it adds
     * one bid-doc row aimed at the seeded entry line by that line's id, carrying a note, the file
     * name bid.pdf and attachment ids 901 and 902.
     */
    private TndTenderModel model(boolean withBidDoc) {
        TndTenderModel model = new TndTenderModel();
        model.setId(id);
        model.setPurListEntry(TndQuoteBillControllerTest.lines(ds));
        if (withBidDoc) {
            TndBidDocEntryModel line = new TndBidDocEntryModel();
            line.setId(doc.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
            line.setNote("technical part");
            line.setFilename("bid.pdf");
            line.setBidDocAttchId(new Long[] { 901L, 902L });
            model.setBidDocAttEntry(Collections.singletonList(line));
        }
        return model;
    }

    /**
     * getAll fans out through entryentity, so this gives one status per entry row of the helper's
     * component. The assertions expect two rows.
     */
    private Object entryStatus() {
        return TndQuoteBillControllerTest.component(ds).getAll("entryentity.entrystatus");
    }

    /**
     * One request is reused for all three calls. Save fills the entry line, quote moves the bid
     * doc to B, the tender bill to C and both entry statuses to B, and unquote takes the bill and
     * statuses back to A. The bid doc's status after unquote is not checked.
     */
    @Test
    public void quoteSubmitsBidDocAndMarksLinesThenUnquoteResets() {
        TndTenderModel model = model(true);
        assertTrue(controller.save(model).isStatus());
        DynamicObject docLine = ds.row("src_biddoc_tnd", doc.getPkValue()).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("bid.pdf", docLine.getString("packfilename"));
        // Both attachment ids must be stored as bidattach rows in the order given.
        assertEquals(Arrays.asList(901L, 902L), docLine.getAll("bidattach.fbasedataid"));

        assertTrue(controller.quote(model).isStatus());
        assertEquals("B", ds.row("src_biddoc_tnd", doc.getPkValue()).getString("billstatus"));
        assertEquals("C", ds.row("tnd_tenderbill", id).getString("billstatus"));
        assertEquals(Arrays.asList("B", "B"), entryStatus());

        assertTrue(controller.unquote(model).isStatus());
        assertEquals("A", ds.row("tnd_tenderbill", id).getString("billstatus"));
        assertEquals(Arrays.asList("A", "A"), entryStatus());
    }

    /**
     * A second save with no price lines and no attachment ids must still succeed and keep the
     * note.
     */
    @Test
    public void saveTakesANoteWithoutAttachmentsOrPriceLines() {
        // The first save gives the line bid.pdf and two attachments, so the second save can be
        // seen to clear them.
        assertTrue(controller.save(model(true)).isStatus());
        TndTenderModel model = model(true);
        model.setPurListEntry(null);
        model.getBidDocAttEntry().get(0).setBidDocAttchId(null);
        assertTrue(controller.save(model).isStatus());
        DynamicObject docLine = ds.row("src_biddoc_tnd", doc.getPkValue()).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("technical part", docLine.getString("packnote"));
        // The request still carries bid.pdf, yet the expected file name is empty: without
        // attachment ids, the save leaves no file name and no bidattach rows.
        assertEquals("", docLine.getString("packfilename"));
        assertTrue(docLine.getDynamicObjectCollection("bidattach").isEmpty());
    }

    /**
     * The checks run in order and share state, because each step changes the store before the next
     * one runs.
     */
    @Test
    public void quoteRefusedWithoutANeededBidDocPermissionOrOwnership() {
        // A quote without a bid-doc row is refused with the message that row 1 needs an upload,
        // and the tender bill stays at A.
        assertEquals("第1行需要上传标书，请上传后操作。", controller.quote(model(false)).getMessage());
        assertEquals("A", ds.row("tnd_tenderbill", id).getString("billstatus"));
        // Clearing the flag on the bill lets the same request pass.
        ds.row("tnd_tenderbill", id).set("isneedbiddoc", false);
        assertTrue(controller.quote(model(false)).isStatus());
        // A perm_deny row for user 10 on tnd_tenderbill with this permission item makes even a
        // complete request fail with the missing-audit-permission message.
        ds.add("perm_deny", "user", 10L, "entity", "tnd_tenderbill", "permitem", "47162f66000000ac");
        assertEquals("无“投标单”的“审核”权限，请联系管理员。", controller.quote(model(true)).getMessage());
        // A model with no id is refused as naming an id that does not exist.
        assertEquals("传入id不存在", controller.save(new TndTenderModel()).getMessage());
        // A bill under the same project but for a new supplier named other is refused as belonging
        // to another supplier.
        DynamicObject other = TndQuoteBillControllerTest.bill(ds, "tnd_tenderbill", ds.row("tnd_tenderbill", id).getDynamicObject("project"),
                ds.add("srm_supplier", "name", "other"), true);
        TndTenderModel otherModel = new TndTenderModel();
        otherModel.setId(other.getLong("id"));
        assertEquals("无权操作其他供应商的投标单", controller.save(otherModel).getMessage());
    }
}
