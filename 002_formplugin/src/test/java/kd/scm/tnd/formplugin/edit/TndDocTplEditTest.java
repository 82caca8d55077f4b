/*
 * Checks that a result letter's form takes its caption from the letter type and shows the portal
 * content of the notice entry with the same supplier and type. It also checks that the confirm and
 * refuse operations write statuses B and C back to the stored letter. The setup seeds the
 * suppliers, a project and one notice with three letter entries, so the test can see which entry
 * is picked. Each test then stores its own unconfirmed letter through `letter` and opens it with
 * the driver.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.SupplierSeed;

/** C9: a result letter shows its type as caption and my content, and records my confirm or refusal */
public class TndDocTplEditTest {

    private DynamicObject project;

    @Before
    public void setUp() {
        SupplierSeed.seed();
        // The notice's supplier row points at this project by key, which ties the seeded letter
        // entries to letters stored for the same project.
        project = DataStore.get().add("src_project", "bidname", "Valves");
        DynamicObject notice = new DynamicObject("pds_noticesupplier");
        DynamicObject row = notice.getDynamicObjectCollection("supplierentry").addNew();
        row.set("entryproject", project.getPkValue());
        row.set("supletterstype", "1");
        // a row with no supplier comes first and is passed over
        notice.getDynamicObjectCollection("lettersentry").addNew().set("letterstype", "1");
        // The type 2 content must stay hidden from a type 1 letter. The braces in the type 1 text
        // are expected to come back removed, as "You won Lot 1." in the shown html.
        String[][] contents = {{"2", "candidate text"}, {"1", "You won {Lot 1}."}};
        for (String[] c : contents) {
            DynamicObject content = notice.getDynamicObjectCollection("lettersentry").addNew();
            content.set("letterssupplier", supplier);
            content.set("letterstype", c[0]);
            content.set("portalcontent", c[1]);
        }
        DataStore.get().save(notice);
    }

    /**
     * Stores a letter of the given entity and type for the seeded project and supplier with status
     * A, so each test starts unconfirmed.
     */
    private DynamicObject letter(String entity, String type) {
        return DataStore.get().add(entity, "project", project, "supplier", supplier, "supletterstype", type,
            "cfmstatus", "A");
    }

    @Test
    public void winNoticeShowsItsCaptionAndContentAndRecordsTheConfirm() {
        DynamicObject letter = letter("tnd_winnotice", "1");
        View form = Driver.openBill("tnd_winnotice", letter.getPkValue(), null);
        // Type 1 gives this caption; the type 7 test below shows that an unmatched type leaves the
        // caption null.
        assertEquals("中标通知书", form.getFormShowParameter().getCaption());
        assertTrue(shown(form, "html htmlap: You won Lot 1."));
        assertFalse(shown(form, "candidate text"));

        Driver.setValue(form, "replynote", "thanks");
        assertTrue(Driver.runOperation(form, "confirm").isSuccess());
        DynamicObject stored = DataStore.get().row("tnd_winnotice", letter.getPkValue());
        assertEquals("B", stored.getString("cfmstatus"));
        assertEquals("thanks", stored.getString("replynote"));
        // After a successful confirm, no notShowMessage entry may be left in the page cache.
        assertNull(form.getPageCache().get("notShowMessage"));
    }

    @Test
    public void refusalIsRecordedAndAnUnknownTypeKeepsTheCaption() {
        // Type 7 matches no letter entry and no caption, yet refuse still stores status C.
        DynamicObject letter = letter("tnd_candidate", "7");
        View form = Driver.openBill("tnd_candidate", letter.getPkValue(), null);
        assertNull(form.getFormShowParameter().getCaption());
        Driver.runOperation(form, "refuse");
        assertEquals("C", DataStore.get().row("tnd_candidate", letter.getPkValue()).getString("cfmstatus"));
    }
}
