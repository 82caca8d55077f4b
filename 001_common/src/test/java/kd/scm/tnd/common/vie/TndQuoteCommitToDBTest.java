/*
 * Tests TndVieFacade.commitQuote against an in-memory DataStore and a tnd_vie_online form. setUp
 * fills three changed quote rows for one supplier, adds two earlier src_vie_detailf7 records and
 * selects srcentryids 11 and 13. One test expects only the two selected rows to be committed and
 * reported as rows 1 and 3. The other clears every ischanged flag and expects a failure message,
 * with the detail table left at its two seeded records.
 */
package kd.scm.tnd.common.vie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.pds.common.vie.PdsVieContext;

/** G5: the commit saves only the changed lines the supplier selected */
public class TndQuoteCommitToDBTest {

    /**
     * Fixtures are rebuilt before each test; line1 and line2 are the two purchase-list lines the
     * rows quote.
     */
    private View view;
    private PdsVieContext ctx;
    private DynamicObject supplier;
    private DynamicObject line1;
    private DynamicObject line2;

    @Before
    public void setUp() {
        // Clearing the shared store and the Shown log first keeps earlier tests' rows and messages
        // out of each assertion.
        DataStore.get().clear();
        Shown.clear();
        supplier = DataStore.get().add("srm_supplier", "name", "甲");
        line1 = DataStore.get().add("src_purlist", "materialnane", "钢板");
        line2 = DataStore.get().add("src_purlist", "materialnane", "铜管");
        // Two earlier detail records for line1 in project 1; the second test expects these to stay
        // the only ones when nothing is committed.
        for (int i = 0; i < 2; i++) {
            DataStore.get().add("src_vie_detailf7", "project", 1L, "supplier", supplier.getLong("id"), "purlist", line1.getLong("id"));
        }
        DynamicObject bill = new DynamicObject("src_competebill");
        bill.set("bidcount", 3);
        bill.set("currency", DataStore.get().add("bd_currency", "name", "人民币"));
        view = Driver.openForm("tnd_vie_online", null);
        // Row i quotes lines[i], so line2 is quoted by rows 2 and 3; srcentryid runs 11, 12, 13
        // and taxprice runs 90, 91, 92.
        DynamicObject[] lines = {line1, line2, line2};
        for (int i = 0; i < 3; i++) {
            DynamicObject row = view.getModel().getEntryEntity("entryentity").addNew();
            row.set("srcentryid", 11L + i);
            row.set("supplier", supplier);
            row.set("purlist", lines[i]);
            row.set("taxprice", new BigDecimal(90 + i));
            row.set("ischanged", true);
        }
        ctx = new PdsVieContext();
        ctx.setView(view);
        ctx.setProjectId(1L);
        ctx.setVieBillObj(bill);
        ctx.setTurns("R1");
        ctx.setVieturns("VIE01");
        ctx.setVieTechScheme("1");
        // Only srcentryids 11 and 13, the first and third rows, are selected; the second row is
        // changed but not selected.
        ctx.setSelectSrcentryIds(new HashSet<>(Arrays.asList(11L, 13L)));
    }

    @Test
    public void savesOnlyTheSelectedChangedLines() {
        TndVieFacade.commitQuote(ctx);
        // The message counts two committed records and names them by row number (1 and 3), not by
        // srcentryid (11 and 13).
        assertEquals("您的报价数据提交成功，提交记录数(2)，行：1,3", ctx.getMessage());
        assertTrue(view.getModel().getEntryRowEntity("entryentity", 1).getBoolean("ischanged"));
    }

    @Test
    public void nothingChangedIsNotCommitted() {
        // With no row flagged as changed, nothing is committed even though two ids are still
        // selected.
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            row.set("ischanged", false);
        }
        TndVieFacade.commitQuote(ctx);
        assertEquals("您的报价数据未提交成功，请重新提交", ctx.getMessage());
        // Only the two records seeded in setUp remain, so no detail record was written.
        assertEquals(2, DataStore.get().rows("src_vie_detailf7").size());
    }
}
