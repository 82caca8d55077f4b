/*
 * Opens the tnd_regfinish and tnd_regexpertstatus forms with a regBillId param and checks what
 * they show. The finish page is expected to show the expert's name and, as account, the telephone
 * or else the email, or a not-found message for an unknown id. The status page is stepped through
 * auditstatus A to E. For each status it is expected to show exactly one label, a wizard step and
 * its step texts, and to open the registration in EDIT or VIEW.
 */
package kd.scm.tnd.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

/** the registration finished page (F2) and the progress page (F3) */
public class TndRegExpertStatusPluginTest {

    /**
     * Indexed in parallel with the statuses below, so status i must show only LABELS[i].
     */
    private static final String[] LABELS = {"submitlabel", "processlabel", "successlable", "failtoeditlabel", "faillabel"};

    @Before
    public void setUp() {
        DataStore.get().clear();
        Shown.clear();
    }

    private static Map<String, Object> regBill(Object id) {
        // The id is passed as a string; 4242 serves as an id with no stored bill.
        return Collections.singletonMap("regBillId", String.valueOf(id));
    }

    @Test
    public void finishPageShowsNameAndAccountOrTheCodesMessage() {
        DynamicObject expert = DataStore.get().add("tnd_regexpert", "name", "李四", "telephone", "13800000000");
        Driver.openForm("tnd_regfinish", regBill(expert.getPkValue()));
        assertTrue(Shown.contains("label name: 李四"));
        assertTrue(Shown.contains("label account: 13800000000"));
        DynamicObject mail = DataStore.get().add("tnd_regexpert", "name", "王五", "email", "wang@example.com");
        Driver.openForm("tnd_regfinish", regBill(mail.getPkValue()));
        assertTrue(Shown.contains("label account: wang@example.com"));
        // No expert has id 4242, so a not-found message is expected instead of labels.
        Driver.openForm("tnd_regfinish", regBill(4242));
        assertTrue(Shown.contains("message: 未找到专家注册数据。"));
    }

    @Test
    public void progressShowsOneLabelAndTheWizardAndOpensTheRegistration() {
        DynamicObject expert = DataStore.get().add("tnd_regexpert", "name", "张三", "email", "zhang@example.com");
        String[] statuses = {"A", "B", "C", "D", "E"};
        // Per status: A and B are in process at steps 0 and 1, C finishes at step 2, and D and E
        // show step 2 as error; A and D open the bill in EDIT, the others in VIEW.
        String[] steps = {"0 process", "1 process", "2 finish", "2 error", "2 error"};
        String[] opened = {"EDIT", "VIEW", "VIEW", "EDIT", "VIEW"};
        for (int i = 0; i < statuses.length; i++) {
            expert.set("auditstatus", statuses[i]);
            // Only status C (i == 2) has no opinion, yet its wizard is expected to show a fixed
            // approval text. A and B carry an opinion but show none, while D and E show theirs.
            expert.set("auditopinion", i == 2 ? null : "资料不全");
            View view = Driver.openForm("tnd_regexpertstatus", regBill(expert.getPkValue()));
            assertTrue(view.getShown().contains("[tnd_regexpertstatus] label account: zhang@example.com"));
            for (int l = 0; l < LABELS.length; l++) {
                // The assertion message names the status and the label; a label must be visible
                // exactly when l == i.
                assertEquals(statuses[i] + " " + LABELS[l], l == i, view.isVisible(LABELS[l]));
            }
            assertTrue(view.getShown().contains("[tnd_regexpertstatus] wizard wizardap current step: " + steps[i]));
            String wizard = i < 2 ? "" : i == 2 ? " 审批意见:审批通过" : " 审批意见:资料不全";
            assertTrue(view.getShown().contains("[tnd_regexpertstatus] wizard wizardap steps: 注册资料提交 (finish) | "
                + "注册资料审批 (finish) | 审批结果 (finish)" + wizard));
            // Clicking detaillabel opens the same expert bill, and its show parameter's text ends
            // with that status's mode written twice.
            Driver.click(view, "detaillabel");
            View bill = Driver.lastOpened(view);
            assertEquals(expert.getPkValue(), bill.getModel().getDataEntity().getPkValue());
            assertTrue(bill.getFormShowParameter().toString().endsWith(opened[i] + " " + opened[i]));
        }
    }

    @Test
    public void missingOrUnknownIdIsTold() {
        View view = Driver.openForm("tnd_regexpertstatus", null);
        Driver.click(view, "detaillabel");
        // Without regBillId the not-found tip appears twice across opening and the click, and no
        // bill is opened.
        assertEquals(2, view.getShown().stream().filter(l -> l.contains("tip: 未找到传入的ID数据")).count());
        assertNull(Driver.lastOpened(view));
        // A well-formed id that matches no stored bill gets the message that the data may have
        // been deleted.
        Driver.openForm("tnd_regexpertstatus", regBill(4242));
        assertTrue(Shown.contains("message: 您要读取的填写注册资料数据在系统中不存在，可能已经被删除。"));
    }
}
