/*
 * Runs the online quote hall's ITndQuoteVerify checks against one seeded quote row. Each check is
 * expected to turn the context's verify flag false and to leave a message naming the problem.
 * setUp builds a bill, a currency with price precision 2, a tax rate of 13 and one row priced 90,
 * with last 100, optimal 95 and limit 120. The context selects srcentryid 11. Some tests run a
 * second check on the same context right after the first one fails.
 */
package kd.scm.tnd.common.vie;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.pds.common.vie.PdsVieContext;

/** G5: the hall's quote checks, each on a line that passes the others and on its own failing data */
public class TndQuoteVerifyTest {

    private DynamicObject bill;
    private DynamicObject row;
    private DynamicObject supplier;
    private DynamicObject purlist;
    private PdsVieContext ctx;

    /**
     * Shorthand for adding a row to the shared in-memory store from alternating field names and
     * values.
     */
    static DynamicObject add(String entity, Object... pairs) {
        return DataStore.get().add(entity, pairs);
    }

    static BigDecimal d(String v) {
        return new BigDecimal(v);
    }

    @Before
    public void setUp() {
        DataStore.get().clear();
        Shown.clear();
        DynamicObject cny = add("bd_currency", "name", "人民币", "priceprecision", 2);
        supplier = add("srm_supplier", "name", "甲");
        purlist = add("src_purlist", "materialnane", "钢板", "package", add("src_package", "packagename", "标段1"));
        // Pay-management record with id 1 and billstatus C; the payment test fetches it by that id
        // and edits it.
        add("src_paymanage", "id", 1L, "billstatus", "C", "feeway", add("bd_feeway", "number", "C020701"));
        bill = new DynamicObject("src_competebill");
        bill.set("id", 1L);
        bill.set("currency", cny);
        bill.set("bidcount", 2);
        bill.set("tendency", "1");
        bill.set("taxtype", "1");
        bill.set("vietype", "A");
        View view = Driver.openForm("tnd_vie_online", null);
        view.getModel().setValue("taxtype", "1");
        row = view.getModel().getEntryEntity("entryentity").addNew();
        DynamicObject tax = add("bd_taxrate", "taxrate", d("13"));
        // Alternating field names and values, applied in order by the loop below. Price 90 stays
        // under last 100, optimal 95 and limit 120, and ischanged starts false.
        Object[] pairs = {"srcentryid", 11L, "supplier", supplier, "purlist", purlist, "materialnane", "钢板", "currency", cny,
            "lastcurrency", cny, "loccurr", cny, "taxitem", tax, "lasttaxitem", tax, "taxprice", d("90"), "lasttaxprice", d("100"),
            "optimaltaxprice", d("95"), "maxtaxprice", d("120"), "ischanged", false};
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        ctx = new PdsVieContext();
        ctx.setView(view);
        ctx.setProjectId(1L);
        ctx.setSupplierId(supplier.getLong("id"));
        ctx.setVieBillObj(bill);
        ctx.setTurns("R1");
        ctx.setVieturns("VIE01");
        ctx.setBidStatus("B");
        ctx.setBidCountType("purlist");
        ctx.setSubmitType("1");
        // Only the single row, srcentryid 11, is selected for the checks.
        ctx.setSelectSrcentryIds(Collections.singleton(11L));
        // Verify starts true, so a check's failure shows as the flag turning false.
        ctx.setVerify(true);
    }

    /**
     * The failure message of the flag assertion is the check's class name, and that of the text
     * assertion is the actual context message, so a failed test says which check and what it
     * wrote.
     */
    private void fails(ITndQuoteVerify verify, String message) {
        verify.verifyData(ctx);
        assertFalse(verify.getClass().getSimpleName(), ctx.isVerify());
        assertTrue(ctx.getMessage(), ctx.getMessage().contains(message));
    }

    /**
     * Adds the given number of earlier quote records for this supplier on this line in project 1.
     * The bid-count checks weigh them against bidcount 2.
     */
    private void quoted(int times) {
        for (int i = 0; i < times; i++) {
            add("src_vie_detailf7", "project", 1L, "supplier", supplier.getLong("id"), "purlist", purlist.getLong("id"));
        }
    }

    @Test
    public void aptitudeAndBidStatus() {
        // With isaptitude "2" for this supplier on bill 1, the aptitude check is expected to fail.
        add("src_bidopensupplier", "billid", 1L, "supplier", supplier.getLong("id"), "isaptitude", "2");
        fails(new TndAptitudeStatusValidatorVie(), "资审或评标 不合格");
        // Bid status A, replacing B from setUp, is expected to fail the bid-status check.
        ctx.setBidStatus("A");
        fails(new TndQuoteVerifyBidStatus(), "已被采购方暂停/结束");
    }

    @Test
    public void paymentUnauditedOrUnpaid() {
        DynamicObject flow = add("pds_flowconfig");
        // The flow config lists src_paymanage as a business object and becomes the record's
        // srctype. With billstatus A, the record is reported as unaudited.
        flow.getDynamicObjectCollection("entryentity").addNew().set("bizobject", "src_paymanage");
        DynamicObject payManage = DataStore.get().row("src_paymanage", 1L);
        payManage.set("srctype", flow);
        payManage.set("billstatus", "A");
        fails(new TndQuoteVerifyPayment(), "缴费管理未审核");
        payManage.set("billstatus", "C");
        payManage.set("feeway", add("bd_feeway", "number", "C020702"));
        add("tnd_payment", "project", 1L, "supplier", supplier.getLong("id"), "paystatus", "A");
        // Clears the first message so that the contains check reads only the second check's text.
        ctx.setMessage(null);
        fails(new TndQuoteVerifyPayment(), "未完成缴费");
    }

    @Test
    public void mustInputAndUnchangedData() {
        // A zero price fails the must-input check, and the message names the material.
        row.set("taxprice", BigDecimal.ZERO);
        fails(new TndQuoteVerifyMustInput(), "钢板含税单价必须大于0");
        // Price 100 equals lasttaxprice while ischanged is false, which the data-change check is
        // expected to reject as unchanged.
        row.set("taxprice", d("100"));
        fails(new TndQuoteVerifyDataChange(), "无变化");
    }

    @Test
    public void discardedLineAlreadyQuoted() {
        // The discarded flag is set on the bill and the row, and the row is marked as quoted, so
        // the check reports row 1 as already quoted.
        bill.set("isdiscarded", true);
        row.set("isquote", true);
        row.set("isdiscarded", true);
        fails(new TndQuoteVerifyVieDiscard(), "第1行 已报价");
    }

    @Test
    public void bidCountsByProjectPackageAndLineKeepHeaderAndDetail() {
        // Two earlier quotes against bidcount 2 reach the limit in every counting mode: by
        // project, by package and by line.
        quoted(2);
        ctx.setBidCountType("project");
        fails(new TndQuoteVerifyBidCount(), "已报价次数(2) 大于等于 可报价次数(2)");
        ctx.setBidCountType("package");
        // By package, the message starts with the package name from setUp; by line, it lists the
        // material name under a heading.
        fails(new TndQuoteVerifyBidCountByPackage(), "标段1：已报价次数(2)");
        ctx.setBidCountType("purlist");
        fails(new TndQuoteVerifyBidCountByPurlist(), "这些标的报价次数已用完，无法再次报价：\n钢板：已报价次数(2)");
    }

    @Test
    public void tendencyOptimalAndLimitPrice() {
        // 98 is above optimal 95 but below last 100 and limit 120, so only the optimal check
        // fails. 110 then exceeds last 100, and 130 exceeds limit 120, shown with two decimals
        // from priceprecision 2.
        row.set("taxprice", d("98"));
        fails(new TndQuoteVerifyOptimal(), "本轮报价不能高于最优报价：钢板");
        row.set("taxprice", d("110"));
        fails(new TndQuoteVerifyTendency(), "本轮报价不能高于前一轮报价：钢板");
        row.set("taxprice", d("130"));
        fails(new TndQuoteVerifyLimitPrice(), "报价不能高于最高限价：钢板(130.00 / 120.00)");
        // A second currency with no stored rate to the bill's currency makes the limit check ask
        // for an exchange rate.
        row.set("currency", add("bd_currency", "name", "美元"));
        fails(new TndQuoteVerifyLimitPrice(), "请联系采购方维护汇率: 美元 -> 人民币");
    }

    @Test
    public void priceOutsideTheRegion() {
        // With region control on, price 90 is above the upper bound vieto 80; the message prints
        // both values with four decimals.
        bill.set("isregioncontrol", "1");
        row.set("viefrom", d("50"));
        row.set("vieto", d("80"));
        fails(new TndQuoteVerifyVieRegion(), "第1行含税单价(90.0000) 应小于  80.0000");
    }
}
