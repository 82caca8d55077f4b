/*
 * Drives the supplier's online bidding hall form (tnd_vie_online) as the supplier of the seeded
 * quote bill, which is s1. Before each test the auction is reseeded through VieHallSeed and a
 * fresh hall is opened. The test then runs operations, edits cells or ends countdowns with Driver,
 * and checks the entry rows, the messages collected in Shown and the rows kept in DataStore. The
 * seeded quotes are s1 at 100, 200 and 70 and s2 at 95 and 210 on the first two lines, so every
 * expected rank and best price can be worked out by hand. Tests share only the static seed state
 * and the hall field, and both are rebuilt before each test.
 */
package kd.scm.tnd.formplugin;

import static kd.scm.tnd.formplugin.VieHallSeed.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

/** G1-G8, G11, G12: the supplier in the online bidding hall */
public class TndVieOnlinePluginTest {

    /**
     * The hall under test; setUp replaces it, and so does any test that changes seed data the hall
     * reads only when it opens.
     */
    private View hall;

    @Before
    public void setUp() {
        // Seeding has to run first, because openHall builds its parameters from the quote bill id
        // that seed stores.
        VieHallSeed.seed();
        hall = VieHallSeed.openHall();
    }

    private static BigDecimal d(String v) {
        return new BigDecimal(v);
    }

    /**
     * Goes through Driver.setValue rather than the model so the form's change handlers run, as
     * they would for a typed price.
     */
    private void price(int row, String taxPrice) {
        Driver.setValue(hall, "taxprice", d(taxPrice), row);
    }

    @Test
    public void openShowsRulesMyLinesWithLastQuoteRanksAndRemainingBids() {
        assertEquals("竞价项目A （发起方：采购组织）", ((Label) hall.getControl("title")).getText());
        assertEquals("只允许降价", ((Label) hall.getControl("tendency")).getText());
        assertEquals("VIE01", hall.getModel().getValue("vieturns"));
        assertEquals(3, hall.getModel().getEntryRowCount("entryentity"));
        // Row 0 is the steel line: s1 last quoted 100 and s2 quoted 95, so s1 ranks 2 and the best
        // price is 95. The bill allows 3 bids and one is used, which leaves 2.
        DynamicObject steel = row(hall, 0);
        assertEquals(0, d("100").compareTo(steel.getBigDecimal("lasttaxprice")));
        assertEquals(2, steel.getInt("rank"));
        assertEquals(0, d("95").compareTo(steel.getBigDecimal("optimaltaxprice")));
        assertEquals(2, steel.getInt("restofbidcount2"));
        assertEquals(1, row(hall, 1).getInt("rank"));
        // The refresh countdown length comes from tndrefreshtimes 15 on the seeded bill.
        assertTrue(Shown.contains("countdown autorefresh_cd: 15s"));
    }

    @Test
    public void refreshShowsQuotesSavedMeanwhileAndLeavesDiscardsUnranked() {
        VieHallSeed.quote(VieHallSeed.s2, 1, "150");
        VieHallSeed.quote(VieHallSeed.s2, 0, "0").set("isdiscarded", true);
        // Refresh must read quotes saved after the hall opened; without it the ranks from opening
        // time would still show.
        Driver.runOperation(hall, "refresh");
        assertEquals(2, row(hall, 1).getInt("rank"));
        assertEquals(0, d("150").compareTo(row(hall, 1).getBigDecimal("optimaltaxprice")));
        assertEquals(1, row(hall, 0).getInt("rank"));
        assertEquals(0, d("100").compareTo(row(hall, 0).getBigDecimal("optimaltaxprice")));
    }

    @Test
    public void stepPriceDownAndUpRecalculatesTheLine() {
        // sub and add act on the focused row and step by the seeded increaseprice of 1, so steel
        // goes 100 to 99 and copper 200 to 201.
        Driver.focusRow(hall, "entryentity", 0);
        Driver.runOperation(hall, "sub");
        assertEquals(0, d("99").compareTo(row(hall, 0).getBigDecimal("taxprice")));
        // Tax amount follows the new price: 99 × qty 10 = 990.
        assertEquals(0, d("990").compareTo(row(hall, 0).getBigDecimal("taxamount")));
        Driver.focusRow(hall, "entryentity", 1);
        Driver.runOperation(hall, "add");
        assertEquals(0, d("201").compareTo(row(hall, 1).getBigDecimal("taxprice")));
    }

    @Test
    public void editingALineRecalculatesPricesAndARatioResetsThePriceFromTheCeiling() {
        price(0, "90");
        // The net price is the tax price over 1.13 at the currency's 2 decimals: 90 / 1.13 =
        // 79.646, which shows as 79.65. The amount is 90 × 10 = 900.
        assertEquals(0, d("79.65").compareTo(row(hall, 0).getBigDecimal("price")));
        assertEquals(0, d("900").compareTo(row(hall, 0).getBigDecimal("taxamount")));
        // viepattern 2 switches the hall to ratio entry. On the aluminium line a ratio of 5 takes
        // 5% off the 80 ceiling: 80 × 0.95 = 76.
        hall.getModel().setValue("viepattern", "2");
        Driver.focusRow(hall, "entryentity", 2);
        Driver.setValue(hall, "vieratio", d("5"), 2);
        assertEquals(0, d("76").compareTo(row(hall, 2).getBigDecimal("taxprice")));
    }

    @Test
    public void submitSavesTheChangedLineRanksItAndCountsTheBid() {
        price(0, "90");
        Driver.runOperation(hall, "commit");
        assertTrue(Shown.contains("提交报价处理结果: 您的报价数据提交成功，提交记录数(1)，行：1"));
        List<DynamicObject> quotes = DataStore.get().rows("src_vie_detailf7");
        DynamicObject saved = quotes.get(quotes.size() - 1);
        assertEquals(0, d("90").compareTo(saved.getBigDecimal("taxprice")));
        // loctaxprice equals taxprice because the seeded currency and local currency are the same.
        assertEquals(0, d("90").compareTo(saved.getBigDecimal("loctaxprice")));
        // This is the supplier's second bid on the line after the seeded 100. With 3 allowed, 1 is
        // left, both in the stored row and in the hall's restofbidcount2.
        assertEquals(2, saved.getInt("bidcount"));
        assertEquals(1, saved.getInt("restofbidcount"));
        // 90 now beats s2's 95, so s1 moves to rank 1.
        assertEquals(1, row(hall, 0).getInt("rank"));
        assertEquals(1, row(hall, 0).getInt("restofbidcount2"));
        assertFalse(row(hall, 0).getBoolean("ischanged"));
        // After a successful commit ischanged is cleared, so a second commit has nothing to send
        // and reports the unchanged message instead.
        Driver.runOperation(hall, "commit");
        assertTrue(Shown.contains("选中的报价数据无变化"));
    }

    @Test
    public void inAHallDecidedByAmountATypedTotalGivesThePricesAndIsSubmitted() {
        // decisiontype 2 decides the hall by amount. The bill is saved and the hall reopened
        // because the hall reads the bill when it opens.
        VieHallSeed.bill.set("decisiontype", "2");
        DataStore.get().save(VieHallSeed.bill);
        hall = VieHallSeed.openHall();
        // The quantity is set before the amount so the price is derived from qty 3: 280 / 3 =
        // 93.333, kept as 93.33, and the net price matches 93.33 / 1.13 = 82.59.
        Driver.setValue(hall, "qty", d("3"), 0);
        Driver.setValue(hall, "taxamount", d("280"), 0);
        Driver.runOperation(hall, "commit");
        List<DynamicObject> quotes = DataStore.get().rows("src_vie_detailf7");
        DynamicObject saved = quotes.get(quotes.size() - 1);
        assertEquals(0, d("93.33").compareTo(saved.getBigDecimal("taxprice")));
        assertEquals(0, d("82.59").compareTo(saved.getBigDecimal("price")));
        assertEquals(0, d("280").compareTo(saved.getBigDecimal("taxamount")));
    }

    @Test
    public void submitIsStoppedAboveTheLimitAndSavesNothing() {
        // Row 2 at 69 is a valid change, but row 0 at 130 is over its 120 ceiling. The whole
        // commit is refused, so the store still holds only the five seeded quotes.
        price(2, "69");
        price(0, "130");
        Driver.runOperation(hall, "commit");
        assertTrue(Shown.contains("报价不能高于最高限价：钢板(130.00 / 120.00)"));
        assertEquals(5, DataStore.get().rows("src_vie_detailf7").size());
    }

    @Test
    public void timedRefreshOpensTheBuyersNoticeOnce() {
        // A buyer log row for this project is what the timed refresh looks for; the notice it
        // opens carries this row's id as billid.
        long logId = DataStore.get().add("pds_bizoperatelog", "project", VieHallSeed.project, "opkey", "A", "reason", "网络故障",
            "createtime", new Date()).getLong("id");
        Driver.countDownEnd(hall, "autorefresh_cd");
        View notice = Driver.lastOpened(hall);
        assertEquals(logId, notice.getFormShowParameter().getCustomParams().get("billid"));
        assertTrue(notice.getModel().getValue("content").toString().startsWith("处理原因：网络故障\n\n处理时间："));
        // The seeded log's opkey "A" is expected to show the pause section and hide the finish
        // one.
        assertTrue(notice.isVisible("pause"));
        assertFalse(notice.isVisible("finish"));
        // A second timer end must not open the same notice again, so the hall still has exactly
        // one opened form.
        Driver.countDownEnd(hall, "autorefresh_cd");
        assertEquals(1, hall.getOpenedForms().size());
    }

    @Test
    public void roundTimeOutReloadsTheHallWhenTheRoundMovedOn() {
        // While the round stays VIE01 the timeout keeps the typed 90. Once round VIE02 exists the
        // hall reloads, showing the last quote of 100 again and rank 0, because every seeded quote
        // belongs to VIE01.
        price(0, "90");
        Driver.countDownEnd(hall, "countdownap");
        assertEquals(0, d("90").compareTo(row(hall, 0).getBigDecimal("taxprice")));
        VieHallSeed.round("VIE02", "B");
        Driver.countDownEnd(hall, "countdownap");
        assertEquals("VIE02", hall.getModel().getValue("vieturns"));
        assertEquals(0, d("100").compareTo(row(hall, 0).getBigDecimal("taxprice")));
        assertEquals(0, row(hall, 0).getInt("rank"));
    }

    @Test
    public void enterAndLeaveAreLoggedAndListed() {
        // Opening the hall already logged one enter entry, and the log list shows it.
        Driver.runOperation(hall, "logquery");
        View logs = Driver.lastOpened(hall);
        assertEquals(1, logs.getRows().size());
        assertEquals("进入竞价大厅", logs.getRows().get(0).getString("optype"));
        // Closing logs an exit entry and resets jointime on the supplier's hall row to "0".
        Driver.close(hall);
        List<DynamicObject> stored = DataStore.get().rows("pds_bizoperatelog");
        assertEquals("exit", stored.get(stored.size() - 1).getString("opkey"));
        assertEquals("0", DataStore.get().rows("src_viesupplier").get(0).getString("jointime"));
    }

    @Test
    public void costDetailTabFollowsTheFlowParameter() {
        // The seeded flow config has no isEnableCostDetail, so the tab starts hidden; the hall is
        // reopened because visibility is set at open.
        assertFalse(hall.isVisible("costdetail"));
        VieHallSeed.flow.set("isEnableCostDetail", true);
        DataStore.get().save(VieHallSeed.flow);
        assertTrue(VieHallSeed.openHall().isVisible("costdetail"));
    }

    @Test
    public void analyseListsMyQuotes() {
        Driver.runOperation(hall, "analyse");
        View analysis = Driver.lastOpened(hall);
        assertEquals("tnd_vieanalyze", analysis.getFormShowParameter().getFormId());
        // The analysis form lists the three seeded quotes of s1.
        assertEquals(3, analysis.getRows().size());
    }
}
