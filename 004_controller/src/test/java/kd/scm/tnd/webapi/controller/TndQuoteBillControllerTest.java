/*
 * Tests TndQuoteBillController's save, quote and unquote against the in-memory DataStore. setUp
 * clears the store, makes user 10 a supplier user of a new business partner and its supplier, and
 * adds project P001. The static helpers bill, component and lines build a quote bill whose
 * purchase-list component has lines of qty 10 and 2, plus the priced models to send for them. The
 * first test follows a bill through save, quote, unquote and a second save; the others check that
 * quote runs the audit validation and that each bad request is turned away with its own message.
 */
package kd.scm.tnd.webapi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scm.tnd.webapi.model.TndPurListEntryModel;
import kd.scm.tnd.webapi.model.TndQuoteModel;

public class TndQuoteBillControllerTest {

    /**
     * JUnit builds a new instance per test method, so each test gets its own controller.
     */
    private final DataStore ds = DataStore.get();
    private final TndQuoteBillController controller = new TndQuoteBillController();
    private DynamicObject project;
    private DynamicObject supplier;

    @Before
    public void setUp() {
        ds.clear();
        Shown.clear();
        supplier = supplierOfCurrentUser(ds);
        project = ds.add("src_project", "billno", "P001");
    }

    /** a supplier whose business partner the current user (10) belongs to */
    static DynamicObject supplierOfCurrentUser(DataStore ds) {
        // The current user is set to 10 to match the pur_supuser row below; the other-supplier
        // refusals at the end of checksRefuseBadRequests are about a supplier not linked this way.
        RequestContext.get().setCurrUserId(10L);
        DynamicObject partner = ds.add("bd_bizpartner", "name", "BP");
        ds.add("pur_supuser", "user", 10L, "bizpartner", partner, "enable", "1");
        return ds.add("srm_supplier", "bizpartner", partner);
    }

    /** a quote bill of the supplier with a purchase-list component of two lines (qty 10 and 2) */
    static DynamicObject bill(DataStore ds, String entity, DynamicObject project, DynamicObject supplier, boolean confirmed) {
        // The deadline is an hour ahead, so the deadline check passes unless a test moves it.
        DynamicObject bill = ds.add(entity, "project", project, "supplier", supplier, "billstatus", "A",
                "deadline", new Date(System.currentTimeMillis() + 3600000L));
        DynamicObjectCollection lines = new DynamicObjectCollection();
        for (String qty : new String[] { "10", "2" }) {
            DynamicObject line = new DynamicObject("src_purlist_stand.entryentity");
            line.set("qty", new BigDecimal(qty));
            line.set("entrystatus", "A");
            lines.add(line);
        }
        // The component points at the bill through parentid, which holds the bill id as a string;
        // its lines start at entrystatus A.
        ds.add("src_purlist_stand", "parentid", bill.getString("id"), "entryentity", lines);
        // Without this confirmed bid-open row, save answers with the invitation-not-confirmed
        // message.
        if (confirmed) {
            ds.add("src_bidopensupplier", "billid", project.getLong("id"), "isconfirm", true, "supplier", supplier);
        }
        return bill;
    }

    static DynamicObject component(DataStore ds) {
        // Takes the first src_purlist_stand row, so callers depend on the first component added
        // being the one they mean.
        return ds.rows("src_purlist_stand").get(0);
    }

    /** the component's lines priced 5 and 7.5 at 13% */
    static List<TndPurListEntryModel> lines(DataStore ds) {
        List<TndPurListEntryModel> out = new ArrayList<>();
        String[] prices = { "5", "7.5" };
        int i = 0;
        for (DynamicObject row : component(ds).getDynamicObjectCollection("entryentity")) {
            TndPurListEntryModel line = new TndPurListEntryModel();
            line.setId(row.getLong("id"));
            // Prices are paired with lines in collection order, and a third line would run past
            // the prices array. i is increased before the note is built, so the notes read n1 and
            // n2.
            line.setPrice(new BigDecimal(prices[i++]));
            line.setTaxRate(new BigDecimal("13"));
            line.setNote("n" + i);
            out.add(line);
        }
        return out;
    }

    private TndQuoteModel model(Long id, List<TndPurListEntryModel> lines) {
        TndQuoteModel model = new TndQuoteModel();
        model.setId(id);
        model.setEntry(lines);
        return model;
    }

    @Test
    public void saveQuoteUnquoteWriteLinesTotalsAndStatus() {
        long id = bill(ds, "tnd_quotebill", project, supplier, true).getLong("id");
        TndQuoteModel model = model(id, lines(ds));
        assertTrue(controller.save(model).isStatus());
        DynamicObject comp = component(ds);
        // Save marks the component with origin 2 and the quote bill as its parent entity, and
        // stamps each line with the bill id.
        assertEquals("2", comp.getString("origin"));
        assertEquals("tnd_quotebill", comp.getString("pentitykey"));
        DynamicObject first = comp.getDynamicObjectCollection("entryentity").get(0);
        // Worked totals: the first line is 10 × 5 = 50, or 56.50 with 13% tax; the second is 2 ×
        // 7.5 = 15, so sumamount is the untaxed 50 + 15 = 65.00. compareTo is used so that a
        // different scale, such as 65 against 65.00, still matches.
        assertEquals(0, new BigDecimal("56.50").compareTo(first.getBigDecimal("taxamount")));
        assertEquals(String.valueOf(id), first.getString("entryparentid"));
        assertEquals(0, new BigDecimal("65.00").compareTo(ds.row("tnd_quotebill", id).getBigDecimal("sumamount")));

        CustomApiResult<String> quoted = controller.quote(model);
        assertEquals("执行成功", quoted.getData());
        assertEquals("C", ds.row("tnd_quotebill", id).getString("billstatus"));
        assertTrue(controller.unquote(model).isStatus());
        assertEquals("A", ds.row("tnd_quotebill", id).getString("billstatus"));
        // Saving with no lines leaves the stored lines and the 65.00 total unchanged.
        assertTrue(controller.save(model(id, null)).isStatus());
        assertEquals(0, new BigDecimal("65.00").compareTo(ds.row("tnd_quotebill", id).getBigDecimal("sumamount")));
    }

    @Test
    public void quoteStoppedByTheAuditValidator() {
        DynamicObject bill = bill(ds, "tnd_quotebill", project, supplier, true);
        // Moving the deadline an hour back makes quote return the audit validator's deadline
        // message and leave billstatus at A.
        ds.row("tnd_quotebill", bill.getPkValue()).set("deadline", new Date(System.currentTimeMillis() - 3600000L));
        CustomApiResult<String> result = controller.quote(model(bill.getLong("id"), lines(ds)));
        assertEquals("报价截止时间已过，不允许报价。", result.getMessage());
        assertEquals("A", ds.row("tnd_quotebill", bill.getPkValue()).getString("billstatus"));
    }

    @Test
    public void checksRefuseBadRequests() {
        // Each request meets one check in turn: missing id, unknown bill, bill without a
        // component, unconfirmed invitation, an entry id not on the component, and a bill of
        // another supplier.
        assertEquals("传入id不存在", controller.save(model(null, null)).getMessage());
        assertEquals("报价单不存在", controller.quote(model(4242L, null)).getMessage());
        long noComp = ds.add("tnd_quotebill", "project", project, "supplier", supplier).getLong("id");
        assertEquals("报价单组件不存在", controller.unquote(model(noComp, null)).getMessage());
        long id = bill(ds, "tnd_quotebill", project, supplier, false).getLong("id");
        assertEquals("邀请函未确认，不能报价。", controller.save(model(id, lines(ds))).getMessage());
        // Confirming the supplier clears the invitation check, so the next save fails on line id
        // 777, reported with code 400 and the id followed by a semicolon.
        ds.add("src_bidopensupplier", "billid", project.getLong("id"), "isconfirm", true, "supplier", supplier);
        TndPurListEntryModel unknown = new TndPurListEntryModel();
        unknown.setId(777L);
        CustomApiResult<String> result = controller.save(model(id, Collections.singletonList(unknown)));
        assertEquals("400", result.getErrorCode());
        assertEquals("分录数据777不存在;", result.getMessage());
        // This confirmed bill belongs to another supplier, one not linked to user 10; save and
        // unquote both refuse it.
        long other = bill(ds, "tnd_quotebill", project, ds.add("srm_supplier", "name", "other"), true).getLong("id");
        assertEquals("无权操作其他供应商的报价单", controller.save(model(other, null)).getMessage());
        assertEquals("无权操作其他供应商的报价单", controller.unquote(model(other, null)).getMessage());
    }
}
