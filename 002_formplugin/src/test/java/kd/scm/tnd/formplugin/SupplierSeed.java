/*
 * Static fixtures for supplier-side tests on one shared DataStore. seed clears the store and the
 * Shown log and makes user 10 current. It adds supplier S1 with one default contact, a second
 * supplier of partner 2, and a tnd_apply project saved under the id of a new src_project row. The
 * days, shown and enroll helpers build on that seeded data.
 */
package kd.scm.tnd.formplugin;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.bos.host.View;

/** seeds a supplier user (user 10 of partner 1 with supplier "S1"), another supplier and a tender project (creator 7) */
public final class SupplierSeed {

    public static DynamicObject supplier;
    public static DynamicObject otherSupplier;
    public static DynamicObject project;
    public static DynamicObject supUser;

    private SupplierSeed() {
    }

    public static void seed() {
        DataStore.get().clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(10L);
        DataStore store = DataStore.get();
        supUser = store.add("pur_supuser", "user", 10L, "bizpartner", 1L, "enable", "1");
        supplier = store.add("srm_supplier", "name", "S1", "bizpartner", 1L);
        // One default contact, so tests can read contact name, duty, phone, email and address from
        // the supplier.
        DynamicObject linkMan = new DynamicObject("linkmanentry");
        linkMan.set("linkman", "Li");
        linkMan.set("duty", "sales");
        linkMan.set("phone", "139");
        linkMan.set("email", "li@s1.cn");
        linkMan.set("address", "Road 1");
        linkMan.set("isdefault", true);
        supplier.getDynamicObjectCollection("linkmanentry").add(linkMan);
        otherSupplier = store.add("srm_supplier", "name", "S2", "bizpartner", 2L);
        // the supplier's view of the project (tnd_apply) shares the purchaser's project id
        Object[] values = {"id", store.add("src_project", "bidname", "Pumps", "creator", 7L).getPkValue(), "billno", "P-1",
            "bidname", "Pumps", "bizstatus", "B", "billdate", days(-5), "replydate", days(10), "stopbiddate", days(20),
            "managetype", "1", "tendertype", "1"};
        // The project is filled field by field and passed through store.save rather than
        // store.add; the object that save returns replaces the local one.
        project = new DynamicObject("tnd_apply");
        for (int i = 0; i < values.length; i += 2) {
            project.set((String) values[i], values[i + 1]);
        }
        project = store.save(project);
    }

    /**
     * Now plus n whole days. The long literal makes n * 86400000L long arithmetic, so large n
     * cannot overflow int.
     */
    public static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    /** whether the view showed a line holding all the parts */
    public static boolean shown(View view, String... parts) {
        // A line matches only if it contains every part. With no parts, allMatch is true and any
        // shown line matches; with nothing shown, the result is false.
        return view.getShown().stream().anyMatch(l -> java.util.Arrays.stream(parts).allMatch(l::contains));
    }

    /** an enrollment of the supplier in the project */
    public static DynamicObject enroll(DynamicObject onProject, DynamicObject bySupplier) {
        // The enrollment's billid is the project's primary key; it has contact Wang and an apply
        // time of one day ago.
        return DataStore.get().add("src_enrollsupplier", "billid", onProject.getPkValue(), "supplier", bySupplier,
            "linkman", "Wang", "applytime", days(-1));
    }
}
