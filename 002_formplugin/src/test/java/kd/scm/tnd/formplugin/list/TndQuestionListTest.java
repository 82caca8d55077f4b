/*
 * seed() clears the store and builds supplier S1 with user 10, invited to P-001 but not P-002,
 * with packages K1 and K2 and six questions, three of which should reach user 10; other test
 * classes call it too. The list test checks those three in order. The reply test selects rows that
 * trigger each rejection message before a valid row opens tnd_reply. The link test shows the
 * project number link opens the reply only for a row that may be replied. The last test opens the
 * price clarify, clarify and query forms and saves the last two.
 */
package kd.scm.tnd.formplugin.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;

/** E1: the supplier's question list (filters of tnd_question), the reply check and the pages its operations open */
public class TndQuestionListTest {

    /**
     * Public and static so other test classes can reuse the seeded rows.
     */
    public static DynamicObject supplier;
    public static DynamicObject supUser;
    public static DynamicObject flow;
    public static DynamicObject project;
    public static DynamicObject otherProject;
    public static DynamicObject pack;
    public static DynamicObject emptyPack;
    public static DynamicObject question;

    /**
     * Each given row becomes one entry whose fbasedataid points at it, the shape of a multi-select
     * base data field.
     */
    static DynamicObjectCollection multi(DynamicObject... rows) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        for (DynamicObject r : rows) {
            c.addNew().set("fbasedataid", r);
        }
        return c;
    }

    /** user 10 of supplier S1, invited to P-001 (packages K1 with quoted lines, K2 without) but not to P-002 */
    public static void seed() {
        DataStore ds = DataStore.get();
        ds.clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(10L);
        // bizpartner 500 links this user to S1; S2 has 501.
        supUser = ds.add("pur_supuser", "user", 10L, "bizpartner", 500L, "enable", "1");
        supplier = ds.add("srm_supplier", "bizpartner", 500L, "name", "S1");
        DynamicObject other = ds.add("srm_supplier", "bizpartner", 501L, "name", "S2");
        // isPriceClarifyAfterBidOpen is on for the flow both projects use.
        flow = ds.add("pds_flowconfig", "isPriceClarifyAfterBidOpen", "1");
        // P-001 has openstatus "4" and P-002 has "1".
        project = ds.add("src_project", "billno", "P-001", "srctype", flow, "openstatus", "4");
        otherProject = ds.add("src_project", "billno", "P-002", "srctype", flow, "openstatus", "1");
        ds.add("src_supplierinvite", "billid", project.getPkValue(), "isinvite", "1", "supplier", supplier, "supplieruser", multi(supUser));
        pack = ds.add("src_package", "project", project, "name", "K1");
        emptyPack = ds.add("src_package", "project", project, "name", "K2");
        // K1 holds S1 lines at statuses B, C and A plus one S2 line; K2 stays empty.
        ds.add("src_purlistf7", "project", project, "package", pack, "supplier", supplier, "entrystatus", "B", "material", "M1", "price", 10, "seq", 1);
        ds.add("src_purlistf7", "project", project, "package", pack, "supplier", supplier, "entrystatus", "C", "material", "M2", "price", 20, "seq", 2);
        ds.add("src_purlistf7", "project", project, "package", pack, "supplier", supplier, "entrystatus", "A", "material", "M3", "price", 30, "seq", 3);
        ds.add("src_purlistf7", "project", project, "package", pack, "supplier", other, "entrystatus", "B", "material", "M1", "price", 11, "seq", 4);
        // Visible through its supplieruser list, even though no creator is set.
        question = ds.add("tnd_question", "project", project, "supplierscope", multi(supplier), "supplieruser", multi(supUser),
            "publishtype", "1", "billstatus", "C", "content", "to my supplier user");
        // Visible because user 10 created it; the reply check below rejects it as needing no
        // reply.
        ds.add("tnd_question", "project", project, "supplierscope", multi(supplier), "creator", 10L, "publishtype", "2", "content", "mine");
        // Visible because user 10 answered it, so it counts as already replied.
        ds.add("tnd_question", "project", project, "supplierscope", multi(supplier), "responder", 10L, "publishtype", "1",
            "replycontent", "ok", "content", "replied by me");
        // Hidden because P-002 has no invitation for S1.
        ds.add("tnd_question", "project", otherProject, "supplierscope", multi(supplier), "creator", 10L, "content", "not invited");
        // Hidden because its scope is S2 only.
        ds.add("tnd_question", "project", project, "supplierscope", multi(other), "creator", 10L, "content", "other supplier");
        // Hidden because user 99 created it and it lists no supplier user.
        ds.add("tnd_question", "project", project, "supplierscope", multi(supplier), "creator", 99L, "content", "someone else's");
    }

    @Before
    public void setUp() {
        seed();
    }

    private static List<String> contents(View list) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            out.add(row.getString("content"));
        }
        return out;
    }

    @Test
    public void supplierSeesQuestionsOfInvitedProjectsInScopeForItsUserCreatorOrResponder() {
        View list = Driver.openList("tnd_question", null);
        // Rows follow seed order.
        assertEquals("[to my supplier user, mine, replied by me]", contents(list).toString());
    }

    @Test
    public void replyIsCheckedThenOpensTheReplyPage() {
        View list = Driver.openList("tnd_question", null);
        // Row 1 is "mine", which needs no reply.
        Driver.selectRows(list, 1);
        assertFalse(Driver.runOperation(list, "reply").isSuccess());
        assertTrue(list.getShown().contains("[tnd_question] message: 该问题无需答复。"));
        // Row 2 already has a reply.
        Driver.selectRows(list, 2);
        Driver.runOperation(list, "reply");
        assertTrue(list.getShown().contains("[tnd_question] message: 该问题已答复。"));
        // Selecting two rows is refused as well.
        Driver.selectRows(list, 0, 1);
        Driver.runOperation(list, "reply");
        assertTrue(list.getShown().contains("[tnd_question] message: 请选择一条问题进行答复。"));
        // None of the three rejected attempts opened a form.
        assertTrue(list.getOpenedForms().isEmpty());

        Driver.selectRows(list, 0);
        assertTrue(Driver.runOperation(list, "reply").isSuccess());
        View reply = Driver.lastOpened(list);
        assertEquals("tnd_reply", reply.getFormShowParameter().getFormId());
        // The reply form is a bill form opened on the selected question's primary key.
        assertEquals(question.getPkValue(), ((BillShowParameter) reply.getFormShowParameter()).getPkId());
        assertEquals("to my supplier user", reply.getModel().getDataEntity().getString("content"));
    }

    @Test
    public void projectNumberLinkOpensTheReplyOnlyWhenTheQuestionMayBeReplied() {
        View list = Driver.openList("tnd_question", null);
        // Row 1 cannot be replied, so the link is left to the list.
        assertFalse(Driver.listHyperLink(list, "project_billno", 1).isCancel());
        assertTrue(list.getOpenedForms().isEmpty());
        // Row 0 may be replied, so the event is cancelled and tnd_reply opens instead.
        assertTrue(Driver.listHyperLink(list, "project_billno", 0).isCancel());
        assertEquals("tnd_reply", Driver.lastOpened(list).getFormShowParameter().getFormId());
    }

    @Test
    public void queryClarifyAndPriceClarifyOpenNewBillsWithNoRowSelectedAndTheSavedOnesShowAfterTheRefresh() {
        View list = Driver.openList("tnd_question", null);
        // No row is selected, and each operation still succeeds.
        for (String op : new String[] { "priceclarify", "clarify", "query" }) {
            assertTrue(Driver.runOperation(list, op).isSuccess());
            View opened = Driver.lastOpened(list);
            assertEquals(op.equals("query") ? "tnd_query" : "tnd_" + op, opened.getFormShowParameter().getFormId());
            // The price clarify form is only opened, not saved.
            if (!op.equals("priceclarify")) {
                Driver.setValue(opened, "project", project.getPkValue());
                Driver.setValue(opened, "supplierscope", multi(supplier));
                Driver.setValue(opened, "content", op);
                assertTrue(Driver.runOperation(opened, "save").isSuccess());
                Driver.close(opened);
            }
        }
        // The two saved bills join the list after the original three, clarify before query.
        assertEquals("[to my supplier user, mine, replied by me, clarify, query]", contents(list).toString());
    }
}
