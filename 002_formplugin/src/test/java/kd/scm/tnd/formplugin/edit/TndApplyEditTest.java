/*
 * Checks a supplier's tender project page (tnd_apply) and its enrollment form (tnd_bidenroll)
 * against rows seeded by SupplierSeed. The page reads the current user's enrollment and shows the
 * enroll or unenroll buttons to match. The enroll button opens the form, filled from the supplier
 * and the project. Confirming saves an enrollment and refreshes the page, and unenroll deletes
 * only the supplier's own rows. The query buttons open logs or notices filtered to this project
 * and supplier. The helpers read enrollments straight from the store and F7 filters as text, so
 * results can be compared as plain values.
 */
package kd.scm.tnd.formplugin.edit;

import static java.util.Collections.singletonMap;
import static kd.scm.tnd.formplugin.SupplierSeed.days;
import static kd.scm.tnd.formplugin.SupplierSeed.project;
import static kd.scm.tnd.formplugin.SupplierSeed.shown;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.tnd.formplugin.SupplierSeed;

/** C1-C5: the supplier's tender project page (tnd_apply) and its enrollment form (tnd_bidenroll) */
public class TndApplyEditTest {

    @Before
    public void setUp() {
        SupplierSeed.seed();
    }

    /**
     * All enrollment rows of the project, whichever supplier, so a test can tell its own rows from
     * the other supplier's.
     */
    private static List<DynamicObject> enrollments() {
        return DataStore.get().find("src_enrollsupplier", new QFilter("billid", "=", project.getPkValue()).toArray());
    }

    /**
     * The text of the F7's list filter, compared as a whole string such as "id in [5]".
     */
    private static String f7Filter(View form, String key) {
        return Driver.f7(form, key).getListFilterParameter().getFilter().toString();
    }

    @Test
    public void pageShowsMyEnrollStatusAndButtons() {
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        // With no enrollment the status is A: enroll is shown while the query and apply time
        // fields are hidden.
        assertEquals("A", page.getModel().getValue("enrollstatus"));
        assertTrue(page.isVisible("bar_enroll"));
        assertFalse(page.isVisible("enrollquery"));
        assertFalse(page.isVisible("applytime"));

        SupplierSeed.enroll(project, supplier);
        // The other supplier enrols later with a newer apply time, which must not show on this
        // user's page.
        SupplierSeed.enroll(project, SupplierSeed.otherSupplier).set("applytime", days(0));
        page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        assertEquals("E", page.getModel().getValue("enrollstatus"));
        assertFalse(page.isVisible("bar_enroll"));
        assertTrue(page.isVisible("enrollquery"));
        assertTrue(page.isVisible("unenroll"));
        // the latest apply time of my own suppliers only
        assertEquals(enrollments().get(0).getDate("applytime"), page.getModel().getValue("applytime"));
    }

    @Test
    public void enrollFillsTheEnrollFormAndConfirmSavesTheEnrollment() {
        DynamicObject pack = DataStore.get().add("src_package", "packagename", "Lot 1");
        DataStore.get().add("src_packagef7", "project", project, "package", pack);
        // a minute short of ten days left, so the time left reads the same whatever the clock's timing
        project.set("replydate", new Date(System.currentTimeMillis() + 10 * 86400000L - 60000L));
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        Driver.runOperation(page, "enroll");
        View form = Driver.lastOpened(page);
        assertEquals("tnd_bidenroll", form.getFormShowParameter().getFormId());
        assertEquals("enroll", form.getFormShowParameter().getCustomParams().get("opkey"));
        // The supplier comes from the current user's supplier, and linkman and phone come from
        // that supplier's seeded data.
        assertEquals(supplier.getPkValue(), form.getModel().getDataEntity().getLong("supplier.id"));
        assertEquals("Li", form.getModel().getValue("linkman"));
        assertEquals("139", form.getModel().getValue("phone"));
        assertEquals("A", form.getModel().getValue("enrollstatus"));
        assertTrue(form.getModel().getValue("dateto").toString().startsWith("9天23小时"));
        // The package field stays hidden, yet its F7 is still limited to the one package seeded
        // for this project.
        assertFalse(form.isVisible("enrollpackage"));
        assertEquals("id in [" + supplier.getPkValue() + "]", f7Filter(form, "supplier"));
        assertEquals("id in [" + pack.getPkValue() + "]", f7Filter(form, "enrollpackage"));

        Driver.setValue(form, "remark", "we bid");
        // Confirm saves the enrollment with the package filled in and refreshes the parent page.
        Driver.runOperation(form, "confirm");
        assertEquals(1, enrollments().size());
        DynamicObject enrolled = enrollments().get(0);
        assertEquals("Li", enrolled.getString("linkman"));
        assertEquals("we bid", enrolled.getString("remark"));
        assertEquals(pack.getPkValue(), enrolled.getLong("package.id"));
        // the parent page was refreshed: enrolled now
        assertEquals("E", page.getModel().getValue("enrollstatus"));

        // reopened from enrollquery, the form shows the saved enrollment
        Driver.runOperation(page, "enrollquery");
        assertEquals("we bid", Driver.lastOpened(page).getModel().getValue("remark"));
    }

    @Test
    public void enrollFormChecksSupplierAndUpload() {
        // Moving the supplier link to user 99 leaves the current user with no supplier, so the
        // form says so and leaves supplier empty.
        DataStore.get().find("pur_supuser", null).get(0).set("user", 99L);
        View form = Driver.openForm("tnd_bidenroll", singletonMap("project", project.getPkValue()));
        assertTrue(shown(form, "confirm: 无可用的供应商，请联系管理员。"));
        assertNull(form.getModel().getValue("supplier"));

        // Restoring user 10 gives the current user a supplier again.
        DataStore.get().find("pur_supuser", null).get(0).set("user", 10L);
        form = Driver.openForm("tnd_bidenroll", singletonMap("project", project.getPkValue()));
        // no reply date given: the reply date fields are hidden
        assertFalse(form.isVisible("replydate"));
        // A pending upload listed under "UploadingAtt" plus the page id blocks confirm, and
        // nothing is saved.
        form.getService(IPageCache.class).put("UploadingAtt" + form.getPageId(), "[\"a.pdf\"]");
        assertFalse(Driver.runOperation(form, "confirm").isSuccess());
        assertTrue(shown(form, "tip: 附件上传中，请稍等再试。"));
        assertTrue(enrollments().isEmpty());
    }

    @Test
    public void unenrollRemovesOnlyMyEnrollmentAndItsBidDocuments() {
        SupplierSeed.enroll(project, supplier);
        SupplierSeed.enroll(project, SupplierSeed.otherSupplier);
        // Two bid document rows of the supplier with bill types 3 and 1; unenroll is expected to
        // remove one and keep one.
        DataStore.get().add("src_biddoctplf7", "project", project.getPkValue(), "supplier", supplier, "billtype", "3");
        DataStore.get().add("src_biddoctplf7", "project", project.getPkValue(), "supplier", supplier, "billtype", "1");
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        Driver.runOperation(page, "unenroll");
        assertEquals(1, enrollments().size());
        assertEquals(SupplierSeed.otherSupplier.getPkValue(), enrollments().get(0).getLong("supplier.id"));
        // Unenroll removes only this supplier's enrollment and resets the page to A, with enroll
        // offered again.
        assertEquals(1, DataStore.get().rows("src_biddoctplf7").size());
        assertEquals("A", page.getModel().getValue("enrollstatus"));
        assertTrue(page.isVisible("bar_enroll"));
    }

    @Test
    public void reenrollQueryOpensMyReenrollLog() {
        // One reenroll log for each supplier; the list must show only this supplier's.
        DataStore.get().add("pds_bizoperatelog", "billid", project.getPkValue(), "opkey", "reenroll", "supplier", supplier);
        DataStore.get().add("pds_bizoperatelog", "billid", project.getPkValue(), "opkey", "reenroll",
            "supplier", SupplierSeed.otherSupplier);
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        Driver.runOperation(page, "reenrollquery");
        View log = Driver.lastOpened(page);
        assertTrue(log.getFormShowParameter() instanceof ListShowParameter);
        assertEquals("pds_bizoperatelog", log.getFormShowParameter().getFormId());
        assertEquals(1, log.getRows().size());
    }

    @Test
    public void queryNoticeOpensTheProjectsNoticesOrTellsThereIsNone() {
        // No notice is seeded yet, so querying shows a tip and opens nothing.
        View page = Driver.openBill("tnd_apply", project.getPkValue(), null);
        Driver.runOperation(page, "querynotice");
        assertTrue(shown(page, "tip: 本项目暂无公告。"));
        assertTrue(page.getOpenedForms().isEmpty());

        DataStore.get().add("sou_notice", "srcbillid", project.getPkValue(), "billno", "N-1");
        // A notice of another source bill (id 1) must be left out of the list.
        DataStore.get().add("sou_notice", "srcbillid", 1L, "billno", "N-2");
        Driver.runOperation(page, "querynotice");
        View notices = Driver.lastOpened(page);
        assertEquals("quo_notice", notices.getFormShowParameter().getFormId());
        assertEquals(1, notices.getRows().size());
    }
}
