/*
 * Seeds letters through TndInviteLetterEditTest, opens the invitation letter list, and runs
 * confirm and refuse from it. Each check re-reads cfmstatus from the store: A before any action, B
 * after confirm, and C after the refuse dialog closes with a reason.
 */
package kd.scm.tnd.formplugin.list;

import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.edit.TndInviteLetterEditTest.letter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.edit.TndInviteLetterEditTest;

/** H4 (with C7/C8 from the list): the invitation letter list of my supplier, confirm and refuse of exactly one selected letter */
public class TndInviteLetterListTest {

    @Before
    public void setUp() {
        TndInviteLetterEditTest.seedLetters();
    }

    /**
     * Reads the row from the store rather than from the list, so it sees what the operations
     * saved.
     */
    private static String status() {
        return DataStore.get().row("tnd_inviteletter", letter.getPkValue()).getString("cfmstatus");
    }

    @Test
    public void listShowsInvitationLettersAndConfirmsExactlyOne() {
        // only my supplier's letters: S2's letter L-2 stays out
        View list = Driver.openList("tnd_inviteletter", null);
        assertEquals(1, list.getRows().size());
        assertEquals("L-1", list.getRows().get(0).getString("billno"));

        // Confirm and refuse both need a selected row and fail without one, leaving the letter at
        // A.
        assertFalse(Driver.runOperation(list, "confirm").isSuccess());
        assertTrue(shown(list, "error: 请选择一行数据再进行当前操作"));
        assertFalse(Driver.runOperation(list, "refuse").isSuccess());
        assertEquals("A", status());

        Driver.selectRows(list, 0);
        assertTrue(Driver.runOperation(list, "confirm").isSuccess());
        assertEquals("B", status());
        // Shown records the confirm notification by its resource key.
        assertTrue(Shown.contains("message tnd_inviteletter.sendconfirmmsg"));
    }

    @Test
    public void refuseFromTheListRecordsTheReasonTheDialogReturns() {
        View list = Driver.openList("tnd_inviteletter", null);
        Driver.selectRows(list, 0);
        Driver.runOperation(list, "refuse");
        View dialog = Driver.lastOpened(list);
        assertEquals("tnd_refuseinvite", dialog.getFormShowParameter().getFormId());
        // The reason returned by the dialog is what completes the refusal.
        Driver.closeChild(dialog, "交期太紧");
        assertEquals("C", status());
        assertTrue(shown(list, "tip: 操作成功"));
        assertTrue(Shown.contains("message tnd_inviteletter.sendrefusemsg"));
    }
}
