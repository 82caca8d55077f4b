/*
 * Drives the tnd_expertregister form through Driver. register opens the form with optional params
 * and fills the account and name, then each test runs submit or clicks getmsg. The tests check
 * that a submit stores one srm_user and one tnd_regexpert, and that accounts already known in
 * three tables are refused with a tip at both steps. They also check that a refused save leaves
 * neither row and keeps the form open.
 */
package kd.scm.tnd.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

public class TndExpertRegisterPluginTest {

    @Before
    public void setUp() {
        DataStore.get().clear();
        Shown.clear();
    }

    /**
     * The account goes into number; the tests expect a phone-number account to land in the
     * expert's telephone and an e-mail account in email.
     */
    private View register(String account, String name, Map<String, Object> params) {
        View view = Driver.openForm("tnd_expertregister", params);
        Driver.setValue(view, "number", account);
        Driver.setValue(view, "name", name);
        return view;
    }

    @Test
    public void submitSavesUserAndExpertAndReturnsTheBillToOpen() {
        // registerType expert is the only param; with it, the closed form hands back a show
        // parameter for the new bill.
        View phone = register("13900000000", "张三", Collections.singletonMap("registerType", "expert"));
        Driver.runOperation(phone, "submit");
        List<DynamicObject> users = DataStore.get().rows("srm_user");
        List<DynamicObject> experts = DataStore.get().rows("tnd_regexpert");
        assertEquals(1, users.size());
        assertEquals("13900000000", users.get(0).getString("number"));
        assertEquals("1", users.get(0).getString("enable"));
        assertEquals(1, experts.size());
        DynamicObject expert = experts.get(0);
        assertEquals("13900000000", expert.getString("telephone"));
        // The new expert starts with auditstatus A and origin 1, and the first generated number
        // ends in 000001.
        assertEquals("A", expert.getString("auditstatus"));
        assertEquals("1", expert.getString("origin"));
        assertEquals("SRC_REGEXPERT-000001", expert.getString("number"));
        // The return data opens the saved tnd_regexpert by its primary key and carries isfinish
        // true.
        BaseShowParameter back = (BaseShowParameter) phone.getReturnData();
        assertEquals("tnd_regexpert", back.getFormId());
        assertEquals(expert.getPkValue(), back.getPkId());
        assertEquals(Boolean.TRUE, back.getCustomParam("isfinish"));
        assertFalse(phone.isOpen());

        // Without params the submit still saves and closes the form but returns nothing; the
        // e-mail account fills email and leaves telephone empty.
        View mail = register("li@example.com", "李四", null);
        Driver.runOperation(mail, "submit");
        DynamicObject second = DataStore.get().rows("tnd_regexpert").get(1);
        assertEquals("li@example.com", second.getString("email"));
        assertEquals("", second.getString("telephone"));
        assertEquals(2, DataStore.get().rows("srm_user").size());
        assertNull(mail.getReturnData());
        assertFalse(mail.isOpen());
    }

    @Test
    public void takenAccountIsRefusedAtGetmsgAndAtSubmit() {
        // One taken account per source: an srm_user number, a src_regexpert email and a bos_user
        // phone, each with its own refusal text.
        DataStore.get().add("srm_user", "number", "13800000001", "enable", "1");
        DataStore.get().add("src_regexpert", "email", "wang@example.com", "enable", "1", "origin", "2");
        DataStore.get().add("bos_user", "phone", "13800000003");
        String[][] cases = {{"13800000001", "已提交过注册申请"}, {"wang@example.com", "已存在于系统人员列表"},
            {"13800000003", "企业方已使用该手机为您注册了账号"}};
        for (String[] c : cases) {
            // Reset per case, so the count below sees only this case's lines.
            Shown.clear();
            View view = register(c[0], "王五", null);
            Driver.click(view, "getmsg");
            // getmsg is expected to leave the refusal as the last shown line.
            assertTrue(view.getShown().get(view.getShown().size() - 1).contains(c[1]));
            Driver.runOperation(view, "submit");
            // Exactly two tips carry the refusal, one from getmsg and one from submit.
            assertEquals(2, view.getShown().stream().filter(l -> l.contains("tip: ") && l.contains(c[1])).count());
            assertTrue(view.isOpen());
        }
        // Only the seeded srm_user exists after all three cases.
        assertEquals(1, DataStore.get().rows("srm_user").size());
        assertEquals(1, DataStore.get().rows("tnd_regexpert").size());
    }

    @Test
    public void failingSaveRollsBothBackAndShowsTheMessage() {
        // The store refuses tnd_regexpert saves with this reason, and the srm_user row is expected
        // to be rolled back along with it.
        DataStore.get().refuseSaves("tnd_regexpert", "字段超长");
        View view = register("13700000000", "赵六", Collections.singletonMap("registerType", "expert"));
        Driver.runOperation(view, "submit");
        assertTrue(DataStore.get().rows("srm_user").isEmpty());
        assertTrue(DataStore.get().rows("tnd_regexpert").isEmpty());
        // The failure text is shown with the store's reason appended after the colon.
        assertTrue(Shown.contains("注册资料提交失败，请查看详情：: 字段超长"));
        assertNull(view.getReturnData());
        assertTrue(view.isOpen());
    }
}
