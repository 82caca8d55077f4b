/*
 * Feeds parameter maps to QueryListService.queryList for four open-API entities and compares one
 * field of the returned rows, in order, with the expected list. setUp ties user 10 to a business
 * partner and its supplier, adds an unrelated supplier and adds two projects with different open
 * statuses. letter() writes a letter row whose supplier users include user 10 only when the
 * supplier is the user's own. query() turns alternating key and value arguments into the request
 * map.
 */
package kd.scm.tnd.common.extplugin.openapi;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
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
import kd.bos.host.Shown;
import kd.scm.pds.common.extplugin.openapi.QueryListService;

/** B1-B4: the open-API lists of enrollment projects, invitation letters, tender bills and result notices, with request parameters */
public class LetterAndTenderQueryListTest {

    private final DataStore ds = DataStore.get();
    private DynamicObject supplier;
    private DynamicObject other;
    private DynamicObject users;
    private DynamicObject boilers;
    private DynamicObject cranes;

    @Before
    public void setUp() throws Exception {
        ds.clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(10L);
        DynamicObject partner = ds.add("bd_bizpartner", "name", "BP");
        // The pur_supuser record links current user 10 to the partner that the supplier below
        // shares.
        users = ds.add("pur_supuser", "user", 10L, "bizpartner", partner, "enable", "1");
        supplier = ds.add("srm_supplier", "bizpartner", partner);
        other = ds.add("srm_supplier", "name", "other");
        boilers = ds.add("src_project", "billno", "P-9", "bidname", "Boilers", "openstatus", "1");
        cranes = ds.add("src_project", "billno", "P-10", "bidname", "Cranes", "openstatus", "2");
    }

    private DynamicObjectCollection myUsers() {
        // Returns one supplier-user row pointing at the current user's pur_supuser record; tender
        // bills and the user's own letters carry it.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject row = new DynamicObject("supplieruser");
        row.set("fbasedataid", users);
        rows.add(row);
        return rows;
    }

    private void letter(String entity, String type, String sent, DynamicObject sup, String date, String cfm, DynamicObject project)
            throws Exception {
        // entrystatus C is the same on every letter, so no test varies it.
        ds.add(entity, "supletterstype", type, "entrystatus", "C", "issend", sent, "supplier", sup, "supplieruser",
                sup == supplier ? myUsers() : new DynamicObjectCollection(), "senddate",
                new SimpleDateFormat("yyyy-MM-dd").parse(date), "cfmstatus", cfm, "project", project);
    }

    private List<Object> query(String entity, String field, Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            // Arguments are read in pairs: a key at an even position, its value right after.
            map.put((String) params[i], params[i + 1]);
        }
        List<Object> out = new ArrayList<>();
        for (DynamicObject row : QueryListService.queryList(entity, map)) {
            out.add(row.get(field));
        }
        return out;
    }

    @Test
    public void invitationLettersOfMySentApprovedLetters() throws Exception {
        letter("tnd_inviteletter", "4", "1", supplier, "2024-02-01", "A", boilers);
        letter("tnd_inviteletter", "4", "1", supplier, "2024-03-01", "B", cranes);
        letter("tnd_inviteletter", "4", "0", supplier, "2024-03-05", "A", cranes);
        letter("tnd_inviteletter", "4", "1", other, "2024-03-06", "A", cranes);
        // Only the first two letters are sent letters of the user's own supplier. The unsent one
        // and the other supplier's are never listed. Results come with the latest send date first.
        assertEquals(Arrays.asList("P-10", "P-9"), query("tnd_inviteletter", "project.billno"));
        // A cfmstatus list keeps only the confirmation statuses it names.
        assertEquals(Arrays.asList("P-9"), query("tnd_inviteletter", "project.billno", "cfmstatus", Arrays.asList("A")));
        // search_text matches the project name, and cfmstatus * still admits the letter in status
        // B.
        assertEquals(Arrays.asList("P-10"), query("tnd_inviteletter", "project.billno", "search_text", "Cranes", "cfmstatus", "*"));
        // start_date and end_date bound the send date, and only the later sent letter falls
        // inside.
        assertEquals(Arrays.asList("P-10"),
                query("tnd_inviteletter", "project.billno", "start_date", "2024-02-15 00:00:00", "end_date", "2024-12-31 00:00:00"));
    }

    @Test
    public void tenderBillsOfConfirmedProjects() throws Exception {
        DynamicObject pumps = ds.add("src_project", "billno", "P-11", "bidname", "Pumps", "openstatus", "2");
        // The supplier confirmed the boilers project but not cranes, and pumps has no confirmation
        // row at all.
        ds.add("src_bidopensupplier", "billid", boilers.getLong("id"), "supplier", supplier, "isconfirm", true);
        ds.add("src_bidopensupplier", "billid", cranes.getLong("id"), "supplier", supplier, "isconfirm", false);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Each row gives bill number, project and status. createtime moves one day later per row,
        // so TB-1 is the oldest.
        Object[][] bills = { { "TB-1", boilers, "A" }, { "TB-2", boilers, "C" }, { "TB-3", cranes, "A" }, { "TB-4", pumps, "A" } };
        int day = 1;
        for (Object[] b : bills) {
            ds.add("tnd_tenderbill", "billno", b[0], "project", b[1], "supplier", supplier, "supplieruser", myUsers(),
                    "billstatus", b[2], "createtime", f.parse("2024-02-0" + day++));
        }
        // TB-5 belongs to the other supplier and is never listed.
        ds.add("tnd_tenderbill", "billno", "TB-5", "project", boilers, "supplier", other, "createtime", f.parse("2024-02-09"));
        // TB-3 is dropped, since its cranes project has an unconfirmed row, while pumps with no
        // row is kept. Results come newest createtime first.
        assertEquals(Arrays.asList("TB-4", "TB-2", "TB-1"), query("tnd_tenderbill", "billno"));
        assertEquals(Arrays.asList("TB-2"), query("tnd_tenderbill", "billno", "billstatus", "C"));
        // project_openstatus 2 leaves only pumps' bill, because cranes' bill is already excluded.
        assertEquals(Arrays.asList("TB-4"), query("tnd_tenderbill", "billno", "project_openstatus", Arrays.asList("2")));
        assertEquals(Arrays.asList("TB-4"), query("tnd_tenderbill", "billno", "search_text", "Pumps"));
    }

    @Test
    public void resultNoticesByLetterType() throws Exception {
        letter("tnd_winnotice", "5", "1", supplier, "2024-06-01", "A", boilers);
        letter("tnd_winnotice", "2", "1", supplier, "2024-06-02", "A", cranes);
        letter("tnd_winnotice", "4", "1", supplier, "2024-06-03", "A", cranes);
        // Type 4, the invitation letter, is not listed among result notices; types 2 and 5 are,
        // with the latest send date first.
        assertEquals(Arrays.asList("2", "5"), query("tnd_winnotice", "supletterstype"));
        assertEquals(Arrays.asList("5"), query("tnd_winnotice", "supletterstype", "letter_type", "5"));
        // An end_date twelve hours into the first letter's send day keeps only that letter.
        assertEquals(Arrays.asList("5"), query("tnd_winnotice", "supletterstype", "end_date", "2024-06-01 12:00:00"));
    }

    @Test
    public void enrollmentProjectsTakeTheParametersWithoutAFilterExtension() {
        ds.add("tnd_apply", "billno", "ZB-1", "bidname", "Boilers");
        ds.add("tnd_apply", "billno", "ZB-2", "bidname", "Cranes");
        // tnd_apply honours search_text on bidname without a filter extension, so only the
        // matching apply is returned.
        assertEquals(Arrays.asList("ZB-2"), query("tnd_apply", "billno", "search_text", "Cranes"));
    }
}
