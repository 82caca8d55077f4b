/*
 * Seeds supplier user 10 and three src_project rows: one user 10 created, one created by user 99
 * with user 10 as a bidder on its src_project_man team, and one foreign. Each test adds bills
 * through bill(), then opens the bill list with or without app "src" and with custom params,
 * comparing the billnos shown. Outside src, only bills of this supplier's users appear. Inside
 * src, only agent bills on projects user 10 created or bids on appear.
 */
package kd.scm.tnd.formplugin.list;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;

/** H2: supplier-side bill lists, my supplier's bills in the portal, the agent's bills in the src app */
public class TndCoreListTest {

    private final DataStore ds = DataStore.get();
    private DynamicObject supplier;
    private DynamicObject supUser;
    /**
     * mine is created by user 10, agented by user 99 but with user 10 on its team, and foreign by
     * user 99 alone.
     */
    private DynamicObject mine;
    private DynamicObject agented;
    private DynamicObject foreign;

    @Before
    public void setUp() {
        ds.clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(10L);
        DynamicObject partner = ds.add("bd_bizpartner", "name", "BP");
        supUser = ds.add("pur_supuser", "user", 10L, "bizpartner", partner, "enable", "1");
        supplier = ds.add("srm_supplier", "bizpartner", partner);
        mine = ds.add("src_project", "billno", "P-MINE", "creator", 10L);
        agented = ds.add("src_project", "billno", "P-AGENT", "creator", 99L);
        foreign = ds.add("src_project", "billno", "P-FOREIGN", "creator", 99L);
        DynamicObjectCollection team = new DynamicObjectCollection();
        DynamicObject member = new DynamicObject("src_project_man.entryentity");
        member.set("bidder", 10L);
        team.add(member);
        // The team row points at agented through parentid, given as a string id.
        ds.add("src_project_man", "parentid", agented.getString("id"), "entryentity", team);
    }

    /**
     * With mySupplier the bill gets this supplier and a supplieruser row for supUser; otherwise it
     * gets no supplier and an empty user list. Flags are name/value pairs set on the stored row
     * after it is added.
     */
    private void bill(String entity, String billno, DynamicObject project, boolean mySupplier, Object... flags) {
        DynamicObjectCollection users = new DynamicObjectCollection();
        if (mySupplier) {
            DynamicObject user = new DynamicObject("supplieruser");
            user.set("fbasedataid", supUser);
            users.add(user);
        }
        DynamicObject bill = ds.add(entity, "billno", billno, "project", project, "supplier", mySupplier ? supplier : null,
                "supplieruser", users);
        for (int i = 0; i < flags.length; i += 2) {
            bill.set((String) flags[i], flags[i + 1]);
        }
    }

    /**
     * Custom params alternate name and value, as in bill(); the list's billnos come back in row
     * order.
     */
    private List<String> open(String formId, String appId, Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setAppId(appId);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        p.setCustomParams(map);
        View list = Driver.open(p);
        List<String> out = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            out.add(row.getString("billno"));
        }
        return out;
    }

    @Test
    public void coreListShowsMyBillsOrTheAgentsProjects() {
        bill("tnd_winnotice", "N-1", foreign, true);
        bill("tnd_winnotice", "N-2", foreign, false, "ispuragent", "1");
        bill("tnd_winnotice", "N-3", mine, false, "ispuragent", "1");
        bill("tnd_winnotice", "N-4", agented, false, "ispuragent", "1");
        bill("tnd_winnotice", "N-5", mine, false, "ispuragent", "0");
        // Only N-1 belongs to this supplier; the agent bills need app src.
        assertEquals(Arrays.asList("N-1"), open("tnd_winnotice_list", null));
        // N-2 is on foreign and N-5 has ispuragent "0", so only N-3 (mine) and N-4 (agented) show.
        assertEquals(Arrays.asList("N-3", "N-4"), open("tnd_winnotice_list", "src"));
    }

    @Test
    public void aptitudeListShowsRepliesOnly() {
        bill("tnd_aptitude", "A-1", foreign, true, "isaptitudereply", true);
        bill("tnd_aptitude", "A-2", foreign, true, "isaptitudereply", false);
        bill("tnd_aptitude", "A-3", mine, false, "isaptitudereply", true, "ispuraptitude", "1");
        bill("tnd_aptitude", "A-4", mine, false, "isaptitudereply", true, "ispuragent", "1");
        // A-2 is not a reply, and A-3 and A-4 are not this supplier's.
        assertEquals(Arrays.asList("A-1"), open("tnd_aptitude_list", "tnd"));
        // With ispuraptitude true, only bills flagged ispuraptitude on this user's project remain;
        // A-4 is an agent bill instead.
        assertEquals(Arrays.asList("A-3"), open("tnd_aptitude_list", "tnd", "ispuraptitude", true));
    }

    @Test
    public void paymentListShowsFeeAgentBills() {
        bill("tnd_payment", "F-1", foreign, true);
        bill("tnd_payment", "F-2", agented, false, "isfeeagent", "1");
        bill("tnd_payment", "F-3", foreign, false, "isfeeagent", "1");
        // F-2 and F-3 do not belong to this supplier.
        assertEquals(Arrays.asList("F-1"), open("tnd_payment_list", null));
        // F-3's fee-agent flag is on foreign, so only F-2 on agented shows.
        assertEquals(Arrays.asList("F-2"), open("tnd_payment_list", "src", "isfeeagent", "1"));
    }
}
