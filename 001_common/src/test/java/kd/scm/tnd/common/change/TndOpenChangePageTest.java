/*
 * Drives a supplier's tender bill through the host harness and checks two operations. changequery
 * and bidchange must open their pages with the project, supplier and tender ids passed as custom
 * parameters. bidchange must refuse, open nothing and show a message when the supplier already has
 * an unprocessed change bill for the project. setUp clears the shared store and ties the current
 * user to the supplier through one business partner.
 */
package kd.scm.tnd.common.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

/** C12: from my tender bill, view the project's changes or ask for a bid change (one pending at a time) */
public class TndOpenChangePageTest {

    private DynamicObject project;
    private DynamicObject supplier;
    private DynamicObject tender;

    @Before
    public void setUp() {
        DataStore.get().clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(10L);
        // User 10 is bound to partner 1, the same partner as supplier S1, which makes the tender
        // bill the current user's own.
        DataStore.get().add("pur_supuser", "user", 10L, "bizpartner", 1L, "enable", "1");
        supplier = DataStore.get().add("srm_supplier", "name", "S1", "bizpartner", 1L);
        project = DataStore.get().add("src_project", "bidname", "Pumps");
        tender = DataStore.get().add("tnd_tenderbill", "project", project, "supplier", supplier, "billstatus", "A");
    }

    @Test
    public void changeQueryAndBidChangeOpenTheirPagesForMyTenderBill() {
        // The bill opens in status A for the supplier on the project.
        View bill = Driver.openBill("tnd_tenderbill", tender.getPkValue(), null);
        Driver.runOperation(bill, "changequery");
        View changes = Driver.lastOpened(bill);
        assertEquals("src_changequery", changes.getFormShowParameter().getFormId());
        Map<String, Object> params = changes.getFormShowParameter().getCustomParams();
        assertEquals(project.getPkValue(), params.get("projectid"));
        assertEquals(supplier.getPkValue(), params.get("supplierid"));
        assertEquals(tender.getPkValue(), params.get("tenderid"));
        assertEquals("tnd_tenderbill", params.get("entityname"));

        // A change bill in status C already exists, yet bidchange still succeeds, so that status
        // does not block a new change.
        DataStore.get().add("tnd_bidchange", "project", project.getPkValue(), "supplier", supplier, "billstatus", "C");
        assertTrue(Driver.runOperation(bill, "bidchange").isSuccess());
        View change = Driver.lastOpened(bill);
        assertEquals("tnd_bidchange", change.getFormShowParameter().getFormId());
        // bidchange passes only the project id, under the key project rather than projectid.
        assertEquals(project.getPkValue(), change.getFormShowParameter().getCustomParams().get("project"));
    }

    @Test
    public void aPendingChangeBlocksAnother() {
        // Status A here, against C in the first test, is the only difference that makes bidchange
        // fail.
        DataStore.get().add("tnd_bidchange", "project", project.getPkValue(), "supplier", supplier, "billstatus", "A");
        View bill = Driver.openBill("tnd_tenderbill", tender.getPkValue(), null);
        assertFalse(Driver.runOperation(bill, "bidchange").isSuccess());
        // On refusal no form is opened from the bill.
        assertTrue(bill.getOpenedForms().isEmpty());
        assertTrue(Shown.contains("message: 该寻源项目已有未处理的变更单,请先处理"));
    }
}
