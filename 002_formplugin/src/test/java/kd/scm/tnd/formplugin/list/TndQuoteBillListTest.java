/*
 * Drives the quote bill list through the test host to check the viehall operation. setUp seeds the
 * shared hall data with VieHallSeed, makes user 7 a supplier user of business partner 70, gives
 * seed supplier s1 that partner and confirms s1 on the seed project. It then adds two more quote
 * bills: Q-2 for s1, and Q-3 for s2 on the same confirmed project. Each test opens the list,
 * selects its single row and runs viehall; tearDown puts back the user id that setUp replaced.
 */
package kd.scm.tnd.formplugin.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;
import kd.scm.tnd.formplugin.VieHallSeed;

/** G13, H3: the hall opened from my quote bill list (my supplier's bills of confirmed projects only), and the tip for a bill that has no hall */
public class TndQuoteBillListTest {

    private long user;

    @Before
    public void setUp() {
        // Seeding must come first, since every later line reads VieHallSeed.s1, s2, project or
        // quoteBill.
        VieHallSeed.seed();
        // Kept so tearDown can restore it after the switch to user 7 below.
        user = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(7L);
        DynamicObject supUser = DataStore.get().add("pur_supuser", "user", 7L, "bizpartner", 70L, "enable", "1");
        VieHallSeed.s1.set("bizpartner", 70L);
        DataStore.get().add("src_bidopensupplier", "billid", VieHallSeed.project, "supplier", VieHallSeed.s1.getLong("id"), "isconfirm", true);
        DataStore.get().add("tnd_quotebill", "supplier", VieHallSeed.s1, "turns", "R1", "iscompete", true, "billno", "Q-2");
        DynamicObject mine = DataStore.get().row("tnd_quotebill", VieHallSeed.quoteBill);
        // Links the seed bill to the supplier user row through its supplieruser collection.
        mine.getDynamicObjectCollection("supplieruser").addNew().set("fbasedataid", supUser);
        // another supplier's bill on the project it confirmed too
        DataStore.get().add("src_bidopensupplier", "billid", VieHallSeed.project, "supplier", VieHallSeed.s2.getLong("id"), "isconfirm", true);
        DataStore.get().add("tnd_quotebill", "project", mine.get("project"), "supplier", VieHallSeed.s2, "turns", "R1",
            "iscompete", true, "billno", "Q-3");
    }

    @After
    public void tearDown() {
        RequestContext.get().setCurrUserId(user);
    }

    @Test
    public void viehallOpensTheHallOfTheSelectedBill() {
        View list = Driver.openList("tnd_quotebill_list", null);
        // One row is expected, although Q-2 has the same supplier and Q-3 sits on the same
        // confirmed project.
        assertEquals(1, list.getRows().size());
        Driver.selectRows(list, 0);
        Driver.runOperation(list, "viehall");
        View hall = Driver.lastOpened(list);
        assertEquals("tnd_vie_online", hall.getFormShowParameter().getFormId());
        // The expected hall row count of 3 comes from the seed data.
        assertEquals(3, hall.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    public void srcAppListsTheAgentsBillsWithoutTheButtonAndABillWithoutHallGetsATip() {
        DynamicObject mine = DataStore.get().row("tnd_quotebill", VieHallSeed.quoteBill);
        // With iscompete cleared, the bill has no hall, so viehall shows a tip instead of opening
        // a form.
        mine.set("iscompete", false);
        mine.set("ispuragent", "1");
        mine.getDynamicObject("project").set("creator", 7L);
        ListShowParameter p = new ListShowParameter();
        p.setFormId("tnd_quotebill_list");
        // Opened under app src, the list still shows the one row but hides the tblviehall button.
        p.setAppId("src");
        View list = Driver.open(p);
        assertEquals(1, list.getRows().size());
        assertFalse(list.isVisible("tblviehall"));
        Driver.selectRows(list, 0);
        Driver.runOperation(list, "viehall");
        assertTrue(list.getShown().contains("[tnd_quotebill_list] tip: 请选择有效的电子竞价项目。"));
        assertTrue(list.getOpenedForms().isEmpty());
    }
}
