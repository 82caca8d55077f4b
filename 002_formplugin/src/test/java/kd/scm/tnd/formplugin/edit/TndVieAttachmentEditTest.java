/*
 * Checks the e-bidding hall's attachment page. It lists three lines, and confirming stores the
 * uploaded file against the quote bill along with each line's own file. Reopening with the hall's
 * parameters shows the stored file, and removing it deletes the stored row. Once the quote bill is
 * audited, the page is locked. The hall and quote bill come from `VieHallSeed`.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.VieHallSeed;

/** G9: the hall's attachments: the quote bill's files and my lines' files, removal, read-only once audited */
public class TndVieAttachmentEditTest {

    @Test
    public void filesAreStoredShownAgainRemovedAndLockedOnceAudited() {
        VieHallSeed.seed();
        View hall = VieHallSeed.openHall();
        // The attachment operation opens the page as the hall's last child; its three lines come
        // from the seed.
        Driver.runOperation(hall, "attachment");
        View page = Driver.lastOpened(hall);
        assertEquals(3, page.getModel().getEntryRowCount("entryentity"));
        Map<String, Object> file = new HashMap<>();
        file.put("name", "报价说明.pdf");
        file.put("url", "tempfile/a.pdf");
        Driver.upload(page, "attachmentpanel", file);
        DynamicObject line = page.getModel().getEntryRowEntity("entryentity", 0);
        // A line's supplier file is set straight on the entry row, and confirm is expected to
        // write it to the price-list row named by srcentryid.
        line.set("purlistentry_supfj", "spec.pdf");
        // Nothing is stored before confirm; the checks below read the stored rows afterwards.
        Driver.runOperation(page, "confirm");
        assertTrue(page.getShown().contains("[tnd_vie_attachment] message: 附件上传成功。"));
        List<DynamicObject> files = DataStore.get().rows("bos_attachment");
        // The uploaded temp path is expected to be stored under attachment, and finterid holds the
        // quote bill key as a string.
        assertEquals("attachment/a.pdf", files.get(0).getString("furl"));
        assertEquals(String.valueOf(VieHallSeed.quoteBill), files.get(0).getString("finterid"));
        assertEquals("spec.pdf", DataStore.get().row("src_purlistf7", line.get("srcentryid")).get("purlistentry_supfj"));

        // Reopening with the hall's own custom parameters finds the stored file again.
        View again = Driver.openForm("tnd_vie_attachment", hall.getFormShowParameter().getCustomParams());
        assertEquals("报价说明.pdf", ((AttachmentPanel) again.getControl("attachmentpanel")).getAttachmentData().get(0).get("name"));
        Driver.removeUpload(again, "attachmentpanel", file);
        // Removing the upload deletes its stored attachment row, so none remain.
        assertTrue(DataStore.get().rows("bos_attachment").isEmpty());

        // Quote bill status C counts as audited: the reopened page disables the panel and hides
        // confirm.
        DataStore.get().row("tnd_quotebill", VieHallSeed.quoteBill).set("billstatus", "C");
        View audited = Driver.openForm("tnd_vie_attachment", hall.getFormShowParameter().getCustomParams());
        assertFalse(audited.isEnabled("attachmentpanel"));
        assertFalse(audited.isVisible("bar_confirm"));
    }
}
