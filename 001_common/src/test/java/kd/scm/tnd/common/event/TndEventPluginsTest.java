/*
 * Checks, through the host's event recorder, which receivers and link each business event carries
 * when operations run or SendMessageUtils sends a message. setUp builds one project created by
 * user 11. It adds a team whose rows give roles SYS001, SYS008, SYS009 and SYS002 to users 21 to
 * 24, plus the creator again as SYS001. Each test compares the recorded receiver list, in order,
 * with the roles it expects for that bill type. The helpers add team rows, create a supplier whose
 * partner has an enabled admin user, turn bills into id strings and assert that exactly one
 * message was raised.
 */
package kd.scm.tnd.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.BizEvents;
import kd.bos.host.DataStore;
import kd.bos.host.Operations;
import kd.bos.host.Shown;
import kd.scm.pds.common.util.SendMessageUtils;

/** I7: the business events raised by operations and messages, and the receivers and links their plug-ins give. */
public class TndEventPluginsTest {

    /**
     * The creator is also a SYS001 team member, yet appears only once in every expected receiver
     * list.
     */
    private static final long CREATOR = 11L;

    private DataStore store;
    private DynamicObject project;

    @Before
    public void setUp() {
        store = DataStore.get();
        store.clear();
        Shown.clear();
        BizEvents.clear();
        project = store.add("src_project", "creator", CREATOR);
        // parentid holds the project id as a string; that is how the team record is tied to its
        // project.
        DynamicObject team = store.add("src_project_man", "parentid", String.valueOf(project.getPkValue()));
        member(team, "SYS001", 21L);
        member(team, "SYS008", 22L);
        member(team, "SYS009", 23L);
        member(team, "SYS002", 24L);
        member(team, "SYS001", CREATOR);
    }

    private void member(DynamicObject team, String role, long user) {
        // Each call adds one entry row whose role points to a new bos_bizrole record with the
        // given number.
        DynamicObject row = team.getDynamicObjectCollection("entryentity").addNew();
        row.set("bizrole", store.add("bos_bizrole", "number", role));
        row.set("bidder", user);
    }

    private DynamicObject supplier(long bizPartner, long admin) {
        // The partner's user is both enabled and admin, the combination the reenroll and aptitude
        // tests expect to be notified.
        store.add("pur_supuser", "user", admin, "bizpartner", bizPartner, "enable", "1", "isadmin", "1");
        return store.add("srm_supplier", "bizpartner", bizPartner);
    }

    private static List<String> ids(DynamicObject... bills) {
        String[] out = new String[bills.length];
        for (int i = 0; i < bills.length; i++) {
            // Ids become strings because recorded messages carry billId as a string.
            out[i] = String.valueOf(bills[i].getPkValue());
        }
        return Arrays.asList(out);
    }

    private static BizEvents.Message only() {
        // Fails unless exactly one message was recorded.
        assertEquals(1, BizEvents.sent().size());
        return BizEvents.sent().get(0);
    }

    @Test
    public void confirmAndRefuseMessagesOfALetterGoToCreatorAndTeam() {
        DynamicObject letter = store.add("tnd_inviteletter", "project", project);
        SendMessageUtils.sendMessage("tnd_inviteletter", letter.getLong("id"), "sendconfirmmsg");

        BizEvents.Message m = only();
        assertEquals(String.valueOf(letter.getPkValue()), m.billId);
        // The letter goes to the creator, then SYS001 user 21 and SYS009 user 23. SYS008 user 22
        // and SYS002 user 24 are left out, and the message has no link.
        assertEquals(Arrays.asList(CREATOR, 21L, 23L), m.receivers);
        assertNull(m.url);
    }

    @Test
    public void letterWithoutTeamOrProjectOrBill() {
        // Deleting the only team record leaves the creator as the sole receiver.
        store.delete("src_project_man", store.rows("src_project_man").get(0).getPkValue());
        DynamicObject letter = store.add("tnd_inviteletter", "project", project);
        // This letter has no project, and 999 below matches no bill; each still raises a message,
        // with an empty receiver list.
        DynamicObject loose = store.add("tnd_inviteletter", "billno", "L2");
        SendMessageUtils.sendMessage("tnd_inviteletter", letter.getLong("id"), "sendconfirmmsg");
        SendMessageUtils.sendMessage("tnd_inviteletter", loose.getLong("id"), "sendconfirmmsg");
        SendMessageUtils.sendMessage("tnd_inviteletter", 999L, "sendconfirmmsg");

        List<BizEvents.Message> sent = BizEvents.sent();
        // Messages are recorded in the order the sends were made.
        assertEquals(Collections.singletonList(CREATOR), sent.get(0).receivers);
        assertEquals(Collections.emptyList(), sent.get(1).receivers);
        assertEquals(Collections.emptyList(), sent.get(2).receivers);
    }

    @Test
    public void submittedPaymentsNotifyCreatorAndThreeRolesWithPaymentLink() {
        DynamicObject pay1 = store.add("tnd_payment", "project", project, "billstatus", "A");
        // pay2 has no project.
        DynamicObject pay2 = store.add("tnd_payment", "billstatus", "A");
        // One submit of two bills raises one message per bill in no fixed order, so the test finds
        // pay1's message by its bill id.
        Operations.execute("submit", "tnd_payment", new DynamicObject[] {pay1, pay2}, OperateOption.create());

        List<BizEvents.Message> sent = BizEvents.sent();
        assertEquals(2, sent.size());
        BizEvents.Message first = sent.get(0).billId.equals(ids(pay1).get(0)) ? sent.get(0) : sent.get(1);
        BizEvents.Message second = first == sent.get(0) ? sent.get(1) : sent.get(0);
        // Payments add SYS008 user 22 to the creator, 21 and 23, while SYS002 user 24 is still
        // left out.
        assertEquals(Arrays.asList(CREATOR, 21L, 22L, 23L), first.receivers);
        // The link opens the buyer-side payment form with the supplier bill's own id.
        assertEquals("http://localhost?formId=src_payment&pkId=" + pay1.getPkValue(), first.url);
        // a payment without project: nobody, but still a link
        assertEquals(Collections.emptyList(), second.receivers);
        assertEquals("http://localhost?formId=src_payment&pkId=" + pay2.getPkValue(), second.url);
    }

    @Test
    public void buyerSidePaymentIsReadFromItsOwnEntity() {
        DynamicObject pay = store.add("src_payment", "project", project);
        Operations.execute("submit", "src_payment", new DynamicObject[] {pay}, OperateOption.create());

        // A src_payment bill gets the same four receivers as a tnd_payment bill.
        assertEquals(Arrays.asList(CREATOR, 21L, 22L, 23L), only().receivers);
    }

    @Test
    public void savedClarificationNotifiesCreatorTeamAndScorersWithQuestionLink() {
        // The bid-open config lists scorers 41 and 21 on one row and scorer 42 on another.
        DynamicObject config = store.add("src_bidopen_config", "parentid", String.valueOf(project.getPkValue()));
        DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
        row.getDynamicObjectCollection("scorer").addNew().set("fbasedataid", 41L);
        row.getDynamicObjectCollection("scorer").addNew().set("fbasedataid", 21L);
        config.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectCollection("scorer").addNew().set("fbasedataid", 42L);
        // The clarification exists only in memory until the save gives it the id that billId is
        // checked against.
        DynamicObject clarify = new DynamicObject("tnd_clarify");
        clarify.set("project", project);
        Operations.execute("save", "tnd_clarify", new DynamicObject[] {clarify}, OperateOption.create());

        BizEvents.Message m = only();
        assertEquals(String.valueOf(clarify.getPkValue()), m.billId);
        // Scorers follow the creator and 21. User 21 is not repeated although it is both SYS001
        // and a scorer. SYS009 user 23 is absent here, unlike for letters and payments.
        assertEquals(Arrays.asList(CREATOR, 21L, 41L, 42L), m.receivers);
        assertEquals("http://localhost?formId=src_question&pkId=" + clarify.getPkValue(), m.url);
    }

    @Test
    public void urgedQuestionLinksTheQuestionListAndQuestionWithoutProjectReachesNobody() {
        DynamicObject question = store.add("tnd_question", "project", project);
        DynamicObject loose = store.add("tnd_question", "billno", "Q2");
        // Two separate urgemessage runs record two messages in run order.
        Operations.execute("urgemessage", "tnd_question", new DynamicObject[] {question}, OperateOption.create());
        Operations.execute("urgemessage", "tnd_question", new DynamicObject[] {loose}, OperateOption.create());

        List<BizEvents.Message> sent = BizEvents.sent();
        // Urged questions reach the creator and SYS001 only, and link to the question list rather
        // than to one bill. The question without a project reaches no one.
        assertEquals(Arrays.asList(CREATOR, 21L), sent.get(0).receivers);
        assertEquals("http://localhost?formId=bos_list&type=list&billFormId=src_question", sent.get(0).url);
        assertEquals(Collections.emptyList(), sent.get(1).receivers);
    }

    @Test
    public void reEnrollNotifiesTheAdminsOfTheSuppliersInTheVariables() {
        DynamicObject s1 = supplier(501L, 61L);
        DynamicObject s2 = supplier(502L, 62L);
        // User 63 is a disabled admin and user 64 an enabled non-admin of partner 501; neither
        // appears among the receivers.
        store.add("pur_supuser", "user", 63L, "bizpartner", 501L, "enable", "0", "isadmin", "1");
        store.add("pur_supuser", "user", 64L, "bizpartner", 501L, "enable", "1", "isadmin", "0");
        DynamicObject apply = store.add("tnd_apply", "billno", "P1");
        OperateOption option = OperateOption.create();
        // The supplierids variable is a bracketed, comma-separated list of supplier ids.
        option.setVariableValue("supplierids", "[" + s1.getPkValue() + ", " + s2.getPkValue() + "]");
        Operations.execute("reenroll", "tnd_apply", new DynamicObject[] {apply}, option);
        // one supplier id alone as the variables
        BizEvents.raise("tnd_apply", "reenroll", ids(apply), String.valueOf(s2.getPkValue()));

        List<BizEvents.Message> sent = BizEvents.sent();
        // Admins follow the order of the ids in the variable. The bare-id form yields that
        // supplier's admin alone.
        assertEquals(Arrays.asList(61L, 62L), sent.get(0).receivers);
        assertEquals("http://localhost?formId=tnd_apply&pkId=" + apply.getPkValue(), sent.get(0).url);
        assertEquals(Collections.singletonList(62L), sent.get(1).receivers);
    }

    @Test
    public void auditedAptitudeNotifiesInvitedEnabledUsersAndAdminsWithPermission() {
        DynamicObject org = store.add("bos_org", "number", "O1");
        store.add("bos_org", "number", "O2");
        DynamicObject s1 = supplier(501L, 61L);
        DynamicObject s2 = supplier(502L, 62L);
        DynamicObject s3 = supplier(503L, 63L);
        // Partner 501 has an enabled user 71 and a disabled user 72, and both are listed on the
        // invitation row below.
        DynamicObject u71 = store.add("pur_supuser", "user", 71L, "bizpartner", 501L, "enable", "1");
        DynamicObject u72 = store.add("pur_supuser", "user", 72L, "bizpartner", 501L, "enable", "0");
        DynamicObject invite = store.add("src_supplier_invite", "parentid", String.valueOf(project.getPkValue()));
        DynamicObject row = invite.getDynamicObjectCollection("entrysupplier").addNew();
        row.set("supplier", s1);
        row.getDynamicObjectCollection("supplieruser").addNew().set("fbasedataid", u71);
        row.getDynamicObjectCollection("supplieruser").addNew().set("fbasedataid", u72);
        // s2 is tied to the project only through the item-supplier list, with no users named.
        DynamicObject items = store.add("src_itemsupplier", "parentid", String.valueOf(project.getPkValue()));
        items.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectCollection("supplier").addNew().set("fbasedataid", s2);
        // The deny record is keyed by user, entity, permission item and org, and removes user 62's
        // permission in the org all three bills use.
        store.add("perm_deny", "user", 62L, "entity", "tnd_aptitude", "permitem", "47150e89000000ac", "org", org.getPkValue());
        DynamicObject a1 = store.add("tnd_aptitude", "project", project, "supplier", s1, "org", org);
        DynamicObject a2 = store.add("tnd_aptitude", "project", project, "supplier", s2, "org", org);
        DynamicObject a3 = store.add("tnd_aptitude", "project", project, "supplier", s3, "org", org);
        Operations.execute("audit", "tnd_aptitude", new DynamicObject[] {a1, a2, a3}, OperateOption.create());

        List<BizEvents.Message> sent = BizEvents.sent();
        // Three audited bills raise two messages in no fixed order, so m1 is picked by a1's id.
        assertEquals(2, sent.size());
        BizEvents.Message m1 = sent.get(0).billId.equals(ids(a1).get(0)) ? sent.get(0) : sent.get(1);
        BizEvents.Message m2 = m1 == sent.get(0) ? sent.get(1) : sent.get(0);
        // invited enabled user and the partner's admin; the supplier not on any list gets no message
        assertEquals(Arrays.asList(71L, 61L), m1.receivers);
        // item supplier: admin only, dropped for lack of permission in the bill's org
        assertEquals(ids(a2).get(0), m2.billId);
        // The message is still recorded even though its receiver list is empty.
        assertEquals(Collections.emptyList(), m2.receivers);
    }
}
