/*
 * Checks the e-bidding quote bill. Opening outside the src app is refused for lack of a licence.
 * Inside src, the audit, save and hall buttons are hidden, save totals the quoted lines and
 * analyse opens the analysis form filtered to this project and supplier. Closing asks first, and
 * the hall of a non-competitive bill is refused. `quote` stores a bill plus a standard price list
 * with two lines, used for the totals.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.BillsSeed;

/** D2: the e-bidding quote bill */
public class TndQuoteBillEditTest {

    private final DataStore ds = DataStore.get();
    private DynamicObject project;

    @Before
    public void setUp() {
        BillsSeed.seed();
        project = BillsSeed.project(501L, "P-1", true, false);
    }

    /**
     * Builds bill Q-1 in status A and unfinished, with a price list whose parentid is the bill
     * key. The list has lines of 200 and 50, and each tax amount is 1.13 times its amount, giving
     * 226 and 56.5.
     */
    private DynamicObject quote(boolean compete) {
        DynamicObject bill = ds.add("tnd_quotebill", "billno", "Q-1", "project", project, "supplier", BillsSeed.supplier,
            "billstatus", "A", "iscompete", compete, "isfinish", Boolean.FALSE);
        DynamicObject comp = ds.add("src_purlist_stand", "parentid", String.valueOf(bill.getPkValue()));
        for (String amount : new String[] {"200", "50"}) {
            DynamicObject line = comp.getDynamicObjectCollection("entryentity").addNew();
            line.set("amount", new BigDecimal(amount));
            line.set("taxamount", new BigDecimal(amount).multiply(new BigDecimal("1.13")));
        }
        return bill;
    }

    @Test
    public void licenceOutsideSrcThenButtonsTotalsAndExitPromptInSrc() {
        DynamicObject bill = quote(true);
        // A null app id is refused with the licence message; the src app id below is not.
        assertFalse(BillsSeed.open("tnd_quotebill", bill.getPkValue(), null).isOpen());
        assertTrue(Shown.contains("open cancelled: 招投标功能未获得许可，请联系管理员。"));

        View view = BillsSeed.open("tnd_quotebill", bill.getPkValue(), "src");
        assertFalse(view.isVisible("bar_audit"));
        assertFalse(view.isVisible("bar_save"));
        assertFalse(view.isVisible("bar_viehall"));
        // Invoking save directly still works while the save button is hidden. It fills the totals:
        // 200 + 50 = 250 and 226 + 56.5 = 282.5.
        assertTrue(view.invokeOperation("save").isSuccess());
        // Compared with compareTo, so that a different scale such as 250.00 still counts as equal.
        assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) view.getModel().getValue("sumamount")));
        assertEquals(0, new BigDecimal("282.5").compareTo((BigDecimal) view.getModel().getValue("sumtaxamount")));

        view.invokeOperation("analyse");
        assertEquals("tnd_vieanalyze", Driver.lastOpened(view).getFormShowParameter().getFormId());
        // The analysis filter is expected to name project 501 and the bill's supplier key.
        assertTrue(Shown.contains("filter project = 501 and (supplier = " + BillsSeed.supplier.getPkValue() + ")"));

        // Closing asks first; the Yes answer then closes the view.
        Driver.close(view);
        assertTrue(view.isOpen());
        Driver.answerConfirm(view, MessageBoxResult.Yes);
        assertFalse(view.isOpen());
    }

    @Test
    public void theHallOfANonCompetitiveBillIsRefused() {
        // A bill stored with iscompete false makes viehall refuse with a tip.
        View view = BillsSeed.open("tnd_quotebill", quote(false).getPkValue(), "src");
        view.invokeOperation("viehall");
        assertTrue(Shown.contains("tip: 请选择有效的电子竞价项目。"));
    }
}
