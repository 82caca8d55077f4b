/*
 * Clears the data store before every test and seeds six tnd_apply projects for supplier user 10,
 * each differing in one rule that a project filter checks. Each test gets a filter from a plugin's
 * getQFilter, passing the entity number as the parameter. It then runs the filter over tnd_apply,
 * or tests single rows with it, and compares the billnos that remain, sometimes after changing a
 * seeded row to flip one rule.
 */
package kd.scm.tnd.formplugin.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * H6: the project filters' rules, each filter narrowing the seeded tnd_apply projects ZB-1..ZB-6 (their start through
 * ExtFilterUtils is taken by TndApplyQueryListPluginTest, TndApplyListTest, TndProjectListTest and TndQuestionListTest)
 */
public class TndProjectFiltersTest {

    /**
     * One shared store; seedProjects clears it, so tests do not see each other's rows.
     */
    private static final DataStore DS = DataStore.get();
    /**
     * Set by seedProjects; tests attach aptitudes, notices and invitations to this supplier and
     * its user.
     */
    private static DynamicObject supplier;
    private static DynamicObject supUser;

    @Before
    public void setUp() {
        seedProjects();
    }

    /**
     * Takes alternating name/value pairs; an odd count throws at pairs[i + 1], and a non-String
     * name fails the cast.
     */
    static DynamicObject row(Object... pairs) {
        DynamicObject row = new DynamicObject("entry");
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection out = new DynamicObjectCollection();
        out.addAll(Arrays.asList(rows));
        return out;
    }

    /**
     * Offset from now in whole days; the long constant keeps n * 86400000 from overflowing int, so
     * days(-2) is 48 hours ago.
     */
    static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    /**
     * supplier user 10; ZB-1 open and enrolled, ZB-2 with a public notice, ZB-3 bidding closed, ZB-4 tender type 1,
     * ZB-5 in a category not mine, ZB-6 with a notice only for another supplier
     */
    public static void seedProjects() {
        DS.clear();
        Shown.clear();
        // User 10 matches the pur_supuser row below, which ties the current user to partner BP and
        // through it to the supplier.
        RequestContext.get().setCurrUserId(10L);
        DynamicObject partner = DS.add("bd_bizpartner", "name", "BP");
        supUser = DS.add("pur_supuser", "user", 10L, "bizpartner", partner, "enable", "1");
        supplier = DS.add("srm_supplier", "bizpartner", partner);
        DynamicObject pumps = DS.add("bd_category", "name", "pumps");
        DynamicObject valves = DS.add("bd_category", "name", "valves");
        // Only pumps is approved ("1") for the supplier; valves stays "0".
        DS.add("srm_supcategory", "supplier", row("supplier", supplier), "auditstatus", "1", "category", pumps);
        DS.add("srm_supcategory", "supplier", row("supplier", supplier), "auditstatus", "0", "category", valves);
        DynamicObject free = DS.add("pds_flowconfig", "isneednotice", "0");
        DynamicObject notice = DS.add("pds_flowconfig", "isneednotice", "1");
        // Each entry is billno, tendertype, flow config and days until stopbiddate; ZB-3's -1 puts
        // its bid close in the past.
        Object[][] projects = { { "ZB-1", "2", free, 3 }, { "ZB-2", "2", notice, 3 }, { "ZB-3", "2", free, -1 },
                { "ZB-4", "1", free, 3 }, { "ZB-5", "2", free, 3 }, { "ZB-6", "2", notice, 3 } };
        // Incremented per project, so every billdate falls in a different month.
        int month = 1;
        for (Object[] p : projects) {
            DynamicObject project = DS.add("tnd_apply", "billno", p[0], "bidname", "Pump lot " + p[0], "tendertype", p[1],
                    "srctype", p[2], "stopbiddate", days((Integer) p[3]), "replydate", days(5), "bizstatus", "B",
                    "billdate", new Date(124, month++, 1));
            // ZB-5 is the only project whose purchase-list line is in valves.
            DS.add("src_purlistf7", "project", project, "category", "ZB-5".equals(p[0]) ? valves : pumps, "entrystatus", "A");
        }
        // ZB-2 gets a supscope "1" notice; the ZB-6 notice below has scope "2" and names only
        // another supplier.
        DS.add("src_sourcenotice", "billstatus", "C", "supscope", "1", "srcbillid", id("ZB-2"));
        DS.add("src_sourcenotice", "billstatus", "C", "supscope", "2", "srcbillid", id("ZB-6"),
                "entryentity", rows(row("supplier", DS.add("srm_supplier", "name", "other"))));
        DS.add("src_enrollsupplier", "billid", id("ZB-1"), "supplier", supplier);
    }

    /**
     * Takes the first match; a billno that was not seeded makes get(0) throw.
     */
    static long id(String billno) {
        return DS.find("tnd_apply", new QFilter("billno", "=", billno).toArray()).get(0).getLong("id");
    }

    /**
     * The plugin answers with a map whose "qfilter" entry is the filter, or null when the plugin
     * adds no condition.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static QFilter filter(IExtFilterPlugin plugin, String entity) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", entity);
        return (QFilter) ((Map<String, Object>) plugin.getQFilter(new ExtFilterContext(params))).get("qfilter");
    }

    /**
     * Returns billnos in store order, which the list assertions depend on.
     */
    private static List<String> projects(QFilter filter) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : DS.find("tnd_apply", new QFilter[] { filter })) {
            out.add(row.getString("billno"));
        }
        return out;
    }

    @Test
    public void aptitudeFilterBlocksAllOnceAnAptitudeExpired() {
        // With no aptitude on file, the plugin sets no filter.
        assertEquals(null, filter(new TndProjectAptitudeFilter(), "tnd_apply"));
        // An aptitude that ended two days ago makes the filter exclude every project.
        DS.add("srm_supplier", "supplier", supplier, "entry_aptitude", rows(row("aptitudename", "ISO", "dateto", days(-2))));
        assertTrue(projects(filter(new TndProjectAptitudeFilter(), "tnd_apply")).isEmpty());
    }

    @Test
    public void bidTimeFilterKeepsOpenOrUndatedProjects() {
        // ZB-3, whose bidding has closed, drops out, while ZB-5, now without a stopbiddate, stays.
        DS.row("tnd_apply", id("ZB-5")).set("stopbiddate", null);
        assertEquals(Arrays.asList("ZB-1", "ZB-2", "ZB-4", "ZB-5", "ZB-6"), projects(filter(new TndProjectBidTimeFilter(), "tnd_apply")));
    }

    @Test
    public void categoryFilterKeepsProjectsToQuoteInApprovedCategories() {
        // The first src_purlistf7 row is ZB-1's line, so setting it to B takes ZB-1 out; ZB-5 is
        // already out because its valves category is not approved.
        DS.row("src_purlistf7", DS.rows("src_purlistf7").get(0).getPkValue()).set("entrystatus", "B");
        assertEquals(Arrays.asList("ZB-2", "ZB-3", "ZB-4", "ZB-6"), projects(filter(new TndProjectCategoryFilter(), "tnd_apply")));
        // The first srm_supcategory row is the approved pumps one; once it is deleted no category
        // is approved and nothing remains.
        DS.delete("srm_supcategory", DS.rows("srm_supcategory").get(0).getPkValue());
        assertTrue(projects(filter(new TndProjectCategoryFilter(), "tnd_apply")).isEmpty());
    }

    @Test
    public void needNoticeFilterKeepsOpenTendersWithoutNoticeOrWithMine() {
        // ZB-4 (tendertype "1") and ZB-6 (notice only for another supplier) are excluded; ZB-2's
        // open notice keeps it in.
        assertEquals(Arrays.asList("ZB-1", "ZB-2", "ZB-3", "ZB-5"), projects(filter(new TndProjectNeedNoticeFilter(), "tnd_apply")));
        // A second scope-"2" notice that names this supplier brings ZB-6 in.
        DS.add("src_sourcenotice", "billstatus", "C", "supscope", "2", "srcbillid", id("ZB-6"),
                "entryentity", rows(row("supplier", supplier)));
        assertTrue(projects(filter(new TndProjectNeedNoticeFilter(), "tnd_apply")).contains("ZB-6"));
    }

    @Test
    public void supplierFilterKeepsProjectsIAmInvitedTo() {
        // Only ZB-4 has isinvite "1" with this user; ZB-5 is not invited and ZB-6's invitation
        // lists no users.
        DynamicObjectCollection users = rows(row("fbasedataid", supUser));
        DS.add("src_supplierinvite", "billid", id("ZB-4"), "isinvite", "1", "supplier", supplier, "supplieruser", users);
        DS.add("src_supplierinvite", "billid", id("ZB-5"), "isinvite", "0", "supplier", supplier, "supplieruser", users);
        DS.add("src_supplierinvite", "billid", id("ZB-6"), "isinvite", "1", "supplier", supplier, "supplieruser", rows());
        assertEquals(Collections.singletonList("ZB-4"), projects(filter(new TndProjectSupplierFilter(), "tnd_project")));
        // For tnd_question the filter works through each question's project, so it is tested
        // directly on question rows.
        QFilter questions = filter(new TndProjectSupplierFilter(), "tnd_question");
        assertTrue(questions.test(DS.add("tnd_question", "project", DS.row("tnd_apply", id("ZB-4")))));
        assertFalse(questions.test(DS.add("tnd_question", "project", DS.row("tnd_apply", id("ZB-5")))));
        // Without a number parameter the returned map is empty.
        assertTrue(new TndProjectSupplierFilter().getQFilter(new ExtFilterContext(new HashMap<>())).isEmpty());
    }
}
