/*
 * Fills the in-memory DataStore with one auction for the hall tests: a bill whose id equals the
 * project id, a flow config, two suppliers, three purchase lines with one row per supplier, five
 * earlier quotes and a competitive quote bill for s1. The public static fields keep these rows so
 * tests can change them, save them and reopen the hall. seed clears the store and Shown, so it
 * must run before round, quote or openHall, which all read bill, project, lines or quoteBill from
 * it. row only reads an entry row of an open hall.
 */
package kd.scm.tnd.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.pds.common.vie.PdsVieHelper;

/** an auction (project id = auction bill id) with two suppliers, three lines and earlier quotes, for the hall tests */
public class VieHallSeed {

    /**
     * Replaced by the stored copy on every save in round, so callers should read it after any new
     * round rather than hold an old reference.
     */
    public static DynamicObject bill;
    public static DynamicObject flow;
    public static DynamicObject s1;
    public static DynamicObject s2;
    public static DynamicObject[] lines;
    public static long project;
    /**
     * Id of s1's competitive quote bill, which openHall and the enroll tests use to reach the
     * hall.
     */
    public static long quoteBill;

    public static void seed() {
        DataStore ds = DataStore.get();
        // Clearing both stores keeps rows and shown messages from an earlier test out of this one.
        ds.clear();
        Shown.clear();
        DynamicObject cny = ds.add("bd_currency", "name", "人民币", "priceprecision", 2, "amtprecision", 2);
        DynamicObject tax = ds.add("bd_taxrate", "name", "13%", "taxrate", new BigDecimal("13"));
        s1 = ds.add("srm_supplier", "name", "供应商甲");
        s2 = ds.add("srm_supplier", "name", "供应商乙");
        flow = ds.add("pds_flowconfig", "isbidcounttype", "3");
        project = ds.add("src_project", "bidname", "竞价项目A").getLong("id");
        bill = new DynamicObject("src_competebill");
        // Name and value pairs that the loop applies to the bill. bidcount 3 is the number of bids
        // per line and tndrefreshtimes 15 the refresh countdown the tests expect.
        Object[] head = {"id", project, "bidname", "竞价项目A", "org", ds.add("bos_org", "name", "采购组织"), "currency", cny,
            "srctype", flow, "opendate", new Date(), "bidtime", 30, "delaytime", 60, "open2", true, "tendency", "1",
            "vietype", "A", "taxtype", "1", "submittype", "1", "bidcount", 3, "tndrefreshtimes", 15};
        // Steps by 2, reading a name at i and its value at i + 1, so the array must keep an even
        // length.
        for (int i = 0; i < head.length; i += 2) {
            bill.set((String) head[i], head[i + 1]);
        }
        // The first round is VIE01 in status B, and adding it also saves the bill for the first
        // time.
        round("VIE01", "B");
        DynamicObject pack = ds.add("src_package", "packagename", "标段1");
        String[] names = {"钢板", "铜管", "铝材"};
        String[] max = {"120", "250", "80"};
        lines = new DynamicObject[3];
        for (int i = 0; i < 3; i++) {
            lines[i] = ds.add("src_purlist", "project", project, "materialnane", names[i], "package", pack);
            for (DynamicObject s : new DynamicObject[] {s1, s2}) {
                // Each supplier gets a row on every line with ceilings 120, 250 and 80 and a price
                // step of 1.
                ds.add("src_purlistf7", "project", project, "supplier", s, "turns", "R1", "purlist", lines[i], "billtype", "2",
                    "materialnane", names[i], "qty", BigDecimal.TEN, "currency", cny, "loccurr", cny, "taxitem", tax,
                    "taxrate", new BigDecimal("13"), "maxtaxprice", new BigDecimal(max[i]), "increaseprice", BigDecimal.ONE,
                    "reducetype", "B");
            }
        }
        // s1 quotes every line and s2 only the first two, so s1 ranks 2 on steel (100 against 95)
        // and 1 on copper (200 against 210).
        quote(s1, 0, "100");
        quote(s1, 1, "200");
        quote(s1, 2, "70");
        quote(s2, 0, "95");
        quote(s2, 1, "210");
        quoteBill = ds.add("tnd_quotebill", "project", ds.row("src_project", project), "supplier", s1, "turns", "R1",
            "iscompete", true, "billno", "Q-1").getLong("id");
        ds.add("src_paymanage", "id", project, "billstatus", "C", "feeway", ds.add("bd_feeway", "number", "C020701"));
        ds.add("bos_sysparam", "key", "isnotify", "value", true);
    }

    /** a round of the auction (vie turns and its status) */
    public static void round(String vieturns, String status) {
        // Rounds pile up in turnsentry, so calling this with VIE02 keeps VIE01 as an earlier row.
        DynamicObject row = bill.getDynamicObjectCollection("turnsentry").addNew();
        row.set("turns", "R1");
        row.set("vieturns", vieturns);
        row.set("turnsbidstatus", status);
        bill = DataStore.get().save(bill);
    }

    /** a saved quote of the supplier on line i at the tax price (the stored row) */
    public static DynamicObject quote(DynamicObject supplier, int i, String taxPrice) {
        BigDecimal tp = new BigDecimal(taxPrice);
        // Net price is the tax price over 1.13, half up at 2 places; for example 100 gives
        // 88.4956, stored as 88.50.
        BigDecimal p = tp.divide(new BigDecimal("1.13"), 2, RoundingMode.HALF_UP);
        // Every quote is stored for round VIE01 with qty 10, and both amounts are the price times
        // 10.
        return DataStore.get().add("src_vie_detailf7", "project", project, "supplier", supplier.getLong("id"), "purlist",
            lines[i].getLong("id"), "turns", "R1", "vieturns", "VIE01", "currency", bill.get("currency"), "loccurr",
            bill.get("currency"), "taxitem", DataStore.get().rows("bd_taxrate").get(0).getLong("id"), "price", p,
            "taxprice", tp, "locprice", p, "loctaxprice", tp, "qty", BigDecimal.TEN, "amount", p.multiply(BigDecimal.TEN),
            "taxamount", tp.multiply(BigDecimal.TEN), "taxrate", new BigDecimal("13"), "increaseprice", BigDecimal.ONE, "reducetype", "B");
    }

    public static View openHall() {
        return Driver.openForm("tnd_vie_online", PdsVieHelper.getQuoteBillMap(quoteBill));
    }

    public static DynamicObject row(View hall, int i) {
        return hall.getModel().getEntryRowEntity("entryentity", i);
    }
}
