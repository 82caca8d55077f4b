package kd.scm.tnd.formplugin.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.BillsSeed;

/** H5: the project list with its to-do, done and closed tasks; opening a to-do */
public class TndProjectListTest {

    private final DataStore ds = DataStore.get();
    private DynamicObject payment;

    @Before
    public void setUp() {
        BillsSeed.seed();
        DynamicObject p1 = BillsSeed.project(501L, "P-1", true, false);
        DynamicObject p2 = BillsSeed.project(502L, "P-2", true, false);
        DynamicObject p3 = BillsSeed.project(503L, "P-3", false, false);
        DynamicObject sup = BillsSeed.supplier;
        // P-1's confirmed letter of type 4 becomes its done task.
        ds.add("tnd_inviteletter", "project", p1, "supplier", sup, "supletterstype", "4", "entrystatus", "C", "cfmstatus", "B");
        // An unpaid payment and a quote bill with a future deadline are P-1's two to-dos.
        payment = ds.add("tnd_payment", "project", p1, "supplier", sup, "paystatus", "A", "amount", new BigDecimal("500"),
            "payamount", BigDecimal.ZERO);
        ds.add("tnd_quotebill", "project", p1, "supplier", sup, "billno", "Q-1", "deadline", BillsSeed.FUTURE, "billstatus", "A",
            "iscompete", "0", "turns", "R1");
        ds.add("tnd_aptitude", "project", p2, "supplier", sup, "cfmstatus", "C");
        ds.add("tnd_payment", "project", p2, "supplier", sup, "paystatus", "C");
        // Its deadline has passed, so P-2's quote bill is a closed task.
        ds.add("tnd_quotebill", "project", p2, "supplier", sup, "billno", "Q-2", "deadline", BillsSeed.PAST, "billstatus", "A",
            "iscompete", "0", "turns", "R1");
        // P-3's aptitude at status A is its only to-do; Q-3 lacks iscompete and turns and adds
        // none.
        ds.add("tnd_aptitude", "project", p3, "supplier", sup, "cfmstatus", "A");
        ds.add("tnd_quotebill", "project", p3, "supplier", sup, "billno", "Q-3", "deadline", BillsSeed.FUTURE, "billstatus", "A");
    }

    /**
     * get() throws if no row carries that id.
     */
    private DynamicObject row(View list, long projectId) {
        return list.getRows().stream().filter(r -> r.getLong("id") == projectId).findFirst().get();
    }

    @Test
    public void taskColumnsPerProjectAndOpeningATodo() {
        View list = Driver.openList("tnd_project_list", null);
        assertEquals(3, list.getRows().size());
        DynamicObject p1 = row(list, 501L);
        assertEquals("tnd_payment|" + payment.getPkValue() + ",tnd_quotebill|" + ds.rows("tnd_quotebill").get(0).getPkValue(),
            p1.getString("todotask"));
        assertEquals("邀请函确认", p1.getString("donetask"));
        // "--" marks no closed task, while an empty to-do column is "".
        assertEquals("--", p1.getString("closetask"));
        assertEquals("", row(list, 502L).getString("todotask"));
        assertEquals("资格预审,缴费", row(list, 502L).getString("donetask"));
        assertEquals("补充报价1", row(list, 502L).getString("closetask"));
        // Index 1 is P-3's aptitude, because P-2's was added first.
        assertEquals("tnd_aptitude|" + ds.rows("tnd_aptitude").get(1).getPkValue(), row(list, 503L).getString("todotask"));
        assertTrue(Shown.contains("row 501 taskhandleop: [tnd_payment, tnd_quotebill]"));

        // invokeOperation acts on the selected row, so P-1 must be selected first.
        Driver.selectRows(list, list.getRows().indexOf(p1));
        list.invokeOperation("tnd_payment");
        assertEquals("tnd_payment", Driver.lastOpened(list).getEntityId());
        assertEquals(payment.getPkValue(), Driver.lastOpened(list).getModel().getDataEntity().getPkValue());

        // Once the bill is deleted, the same operation shows a tip instead of opening a form.
        ds.delete("tnd_payment", payment.getPkValue());
        list.invokeOperation("tnd_payment");
        assertTrue(Shown.contains("[tnd_project_list] tip: 采购方已撤销此单据，请刷新后再试。"));
    }
}
