/*
 * Checks the expert registration form. Submit hands the parent the show parameter of the finish
 * page and closes. Entering an ID number strips spaces and fills sex and birth date, or clears
 * them, or is refused. The audit organization fills the orgs. A bad check digit, a duplicate
 * number or a bad user name stops submit.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

/**
 * Each test works on one organization and one registration in audit status A, created anew in
 * setUp.
 */
public class TndRegExpertEditTest {

    private DynamicObject org;
    private DynamicObject expert;

    @Before
    public void setUp() {
        // The store and the shown messages are cleared here, since these tests use no shared seed
        // and check messages by content.
        DataStore.get().clear();
        Shown.clear();
        org = DataStore.get().add("bos_org", "name", "采购中心");
        expert = DataStore.get().add("tnd_regexpert", "name", "张三", "telephone", "13900000000", "auditstatus", "A");
    }

    /**
     * Opens the stored registration, reading any changes made to it before the call.
     */
    private View open() {
        return Driver.openBill("tnd_regexpert", expert.getPkValue(), null);
    }

    @Test
    public void submitHandsTheFinishedPageToTheParentAndCloses() {
        DataStore.get().add("tnd_auditorg", "name", "评审机构", "org", org);
        View view = open();
        // The audit organization is set by its key; its org then becomes the saved useorg.
        Driver.setValue(view, "auditorg", DataStore.get().rows("tnd_auditorg").get(0).getPkValue());
        Driver.setValue(view, "idnumber", "11010519491231002X");
        Driver.runOperation(view, "submit");
        // The return data is the finish page's show parameter, carrying the bill key as a string
        // and isfinish set to TRUE.
        FormShowParameter finish = (FormShowParameter) view.getReturnData();
        assertEquals("tnd_regfinish", finish.getFormId());
        assertEquals(String.valueOf(expert.getPkValue()), finish.getCustomParam("regBillId"));
        assertEquals(Boolean.TRUE, finish.getCustomParam("isfinish"));
        assertFalse(view.isOpen());
        DynamicObject saved = DataStore.get().row("tnd_regexpert", expert.getPkValue());
        assertEquals("11010519491231002X", saved.getString("idnumber"));
        // Submit moves the audit status from A to B and saves the ID number.
        assertEquals("B", saved.getString("auditstatus"));
        assertEquals(org.getPkValue(), saved.getDynamicObject("useorg").getPkValue());
    }

    @Test
    public void idNumberFillsClearsOrIsRefused() {
        View view = open();
        // The embedded space is removed, leaving 18 characters, and sex and birth date are filled
        // from the number.
        Driver.setValue(view, "idnumber", "320102 198511200039");
        assertEquals("320102198511200039", view.getModel().getValue("idnumber"));
        assertEquals("1", view.getModel().getValue("sex"));
        assertEquals("1985-11-20", view.getModel().getValue("birthdate"));
        // An empty number clears sex to an empty string and birth date to null.
        Driver.setValue(view, "idnumber", "");
        assertEquals("", view.getModel().getValue("sex"));
        assertNull(view.getModel().getValue("birthdate"));
        // This number differs from the valid one above only in its last character, so it is
        // refused with the check-code error and sex stays empty.
        Driver.setValue(view, "idnumber", "320102198511200038");
        assertTrue(Shown.contains("error: 身份证号码的校验码错误"));
        assertEquals("", view.getModel().getValue("sex"));
    }

    @Test
    public void auditOrgFillsTheOrgs() {
        DataStore.get().add("tnd_auditorg", "name", "评审机构", "org", org);
        // The org is set before opening, so the form finds and shows the matching audit
        // organization.
        expert.set("org", org);
        View view = open();
        DynamicObject auditOrg = (DynamicObject) view.getModel().getValue("auditorg");
        assertEquals("评审机构", auditOrg.getString("name"));
        // Clearing the audit organization clears createorg; setting it again fills org, createorg
        // and useorg from it.
        Driver.setValue(view, "auditorg", null);
        assertNull(view.getModel().getValue("createorg"));
        Driver.setValue(view, "auditorg", auditOrg.getPkValue());
        for (String field : new String[] {"org", "createorg", "useorg"}) {
            assertEquals(org.getPkValue(), ((DynamicObject) view.getModel().getValue(field)).getPkValue());
        }
    }

    @Test
    public void badIdNumberDuplicateOrBadUserNameStopsSubmit() {
        // another registration holds this number
        DataStore.get().add("tnd_regexpert", "idnumber", "44010319800101001X");
        // A system user holding this number makes it count as a duplicate too, even with no
        // registration holding it.
        DataStore.get().add("bos_user", "idcard", "320102198511200039");
        View view = open();
        // Each case is number, name and expected error part: a bad check digit, a number held by a
        // registration, a number held by a user, and a name starting with an underscore.
        String[][] cases = {{"320102198511200038", "张三", "校验码错误"}, {"44010319800101001X", "张三", "该身份证号已存在于系统"},
            {"320102198511200039", "张三", "该身份证号已存在于系统"}, {"11010519491231002X", "_张三", "“用户名”只能包含"}};
        for (String[] c : cases) {
            // Messages are cleared for each case so that one case's error cannot satisfy the next.
            Shown.clear();
            Driver.setValue(view, "idnumber", c[0]);
            Driver.setValue(view, "name", c[1]);
            Driver.runOperation(view, "submit");
            assertTrue(c[2], Shown.contains("error: ") && Shown.contains(c[2]));
            // Submit must neither run the operation nor return data, and the form stays open.
            assertFalse(Shown.contains("operation submit"));
            assertNull(view.getReturnData());
            assertTrue(view.isOpen());
        }
    }
}
