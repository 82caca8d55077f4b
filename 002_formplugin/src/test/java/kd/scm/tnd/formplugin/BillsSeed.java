/*
 * Static seeding helpers for form-plugin tests that share one in-memory DataStore. seed must run
 * first: it clears the store and the Shown log, makes user 7 current and fills the supplier, the
 * supplier user and the flow that project reads. project then stores a tnd_project row and a
 * src_project row of one id, with an invitation for the supplier's user. open shows a stored bill
 * through Driver.
 */
package kd.scm.tnd.formplugin;

import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

/** seeds supplier S1 of user 7, a supplier flow (aptitude, invitation, payment, quote) and projects of it */
public final class BillsSeed {

    /**
     * One day (86400000 ms) before and after the moment the class loads; both dates are computed
     * once and shared by every test.
     */
    public static final Date PAST = new Date(System.currentTimeMillis() - 86400000L);
    public static final Date FUTURE = new Date(System.currentTimeMillis() + 86400000L);
    public static DynamicObject supplier;
    public static DynamicObject supUser;
    /**
     * Set by seed and used by project as both srctypeid and srctype; it is null until seed runs.
     */
    private static DynamicObject flow;

    private BillsSeed() {
    }

    public static void seed() {
        DataStore ds = DataStore.get();
        ds.clear();
        Shown.clear();
        // User 7 matches the supplier user added next, and that user and supplier S1 share partner
        // 1.
        RequestContext.get().setCurrUserId(7L);
        supUser = ds.add("pur_supuser", "user", 7L, "bizpartner", 1L, "enable", "1");
        supplier = ds.add("srm_supplier", "name", "S1", "bizpartner", 1L);
        flow = ds.add("pds_flowconfig", "issupplier", "1", "tendertype", "1", "isneedinvite", "1");
        DynamicObjectCollection nodes = flow.getDynamicObjectCollection("entrynode");
        // Each step holds a node number, a node name and the business-object form it maps to; the
        // four nodes are added in this order.
        String[][] steps = {{"10", "资格预审", "tnd_aptitude"}, {"34", "投标邀请", "tnd_inviteletter"}, {"40", "缴费", "tnd_payment"},
            {"70", "报价", "tnd_quotebill"}};
        for (String[] step : steps) {
            DynamicObject node = new DynamicObject("entrynode");
            node.set("biznode", ds.add("pds_biznode", "number", step[0], "name", step[1], "bizobject",
                ds.add("bos_entityobject", "number", step[2])));
            nodes.add(node);
        }
    }

    /** a project (tnd_project and src_project rows of one id) the supplier is invited to, confirmed or not */
    public static DynamicObject project(long id, String billno, boolean confirmed, boolean splitDoc) {
        DataStore ds = DataStore.get();
        // The same values go into both project rows, so their ids and fields match; stopbiddate
        // lies a day ahead.
        Object[] values = {"id", id, "billno", billno, "bidname", "Project " + billno, "bizstatus", "B", "openstatus", "1",
            "stopbiddate", FUTURE, "tendertype", "1", "srctypeid", flow, "srctype", flow, "issplitdoc", splitDoc};
        ds.add("tnd_project", values);
        // A plain entity whose only field is fbasedataid, pointing at the supplier user, added as
        // one row of the invitation's supplieruser collection.
        DynamicObject users = new DynamicObject("x");
        users.set("fbasedataid", supUser);
        ds.add("src_supplierinvite", "billid", id, "isinvite", "1", "supplier", supplier).getDynamicObjectCollection("supplieruser")
            .add(users);
        // Only confirmed projects get a src_bidopensupplier row, with isconfirm true.
        if (confirmed) {
            ds.add("src_bidopensupplier", "billid", id, "isconfirm", Boolean.TRUE, "supplier", supplier);
        }
        // The src_project row is returned, not the tnd_project one.
        return ds.add("src_project", values);
    }

    /** opens the stored bill from the given app (null: the supplier portal) */
    public static View open(String formId, Object pk, String appId) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        p.setAppId(appId);
        return Driver.open(p);
    }
}
