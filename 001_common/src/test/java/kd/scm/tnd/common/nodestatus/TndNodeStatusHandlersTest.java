/*
 * Runs the node-status handler that SrcNodeStatusHandlerFactory picks for a node's business object
 * against one shared context. It checks the status left on the context and the task rows added to
 * its node list. setUp creates a project whose stop-bid, aptitude and bill dates are a day past, a
 * supplier bound to current user 7, and two encryption records, one encrypted and one not. The
 * node list grows across run calls within a test, so task indexes point at rows added by earlier
 * runs.
 */
package kd.scm.tnd.common.nodestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;

/** D3: the node-status handlers as the factory picks them by the node's business object; their status rules */
public class TndNodeStatusHandlersTest {

    private final DataStore ds = DataStore.get();
    /**
     * past and future lie one day either side of the moment the test object is created.
     */
    private final Date past = new Date(System.currentTimeMillis() - 86400000L);
    private final Date future = new Date(System.currentTimeMillis() + 86400000L);
    private DynamicObject sup;
    private DynamicObject project;
    private SrcNodeStatusContext ctx;

    @Before
    public void setUp() {
        ds.clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(7L);
        DynamicObject supUser = ds.add("pur_supuser", "user", 7L, "bizpartner", 1L, "enable", "1");
        sup = ds.add("srm_supplier", "name", "S1", "bizpartner", 1L);
        project = ds.add("src_project", "billno", "P-1", "bidname", "Road", "bizstatus", "B", "openstatus", "1", "stopbiddate", past,
            "aptitudedate", past, "billdate", past, "managetype", "1");
        ctx = new SrcNodeStatusContext();
        ctx.setProjectId(project.getLong("id"));
        ctx.setSupplierList(Collections.singletonList(sup.getLong("id")));
        ctx.setSupplierType("bd_supplier");
        // Confirm is on by default, and two tests switch it off to see the unconfirmed result.
        ctx.setConfirm(true);
        ctx.setNodeList(new ArrayList<SrcNodeStatusData>());
        // One row holds the supplier user and is added to both encryption records.
        DynamicObject users = new DynamicObject("x");
        users.set("fbasedataid", supUser);
        // Only this first record is encrypted; both records are undecrypted and not terminated.
        ds.add("tnd_supencryptdetail", "project", project, "supplier", sup, "isencrypt", "1", "isdecrypt", "0", "isterminate", "0",
            "opentype", "1").getDynamicObjectCollection("supplieruser").add(users);
        ds.add("tnd_supencryptdetail", "project", project, "supplier", sup, "isencrypt", "0", "isdecrypt", "0", "isterminate", "0",
            "opentype", "1").getDynamicObjectCollection("supplieruser").add(users);
    }

    /** runs the handler registered for the business object on the shared context; the status it leaves */
    private String run(String bizObject, String nodeName) {
        DynamicObject bizNode = new DynamicObject("pds_biznode");
        bizNode.set("name", nodeName);
        bizNode.set("bizobject", ds.add("bos_entityobject", "number", bizObject));
        DynamicObject node = new DynamicObject("entrynode");
        node.set("biznode", bizNode);
        ctx.setNodeObj(node);
        // The factory selects the handler from the business object number set on the biz node just
        // above.
        SrcNodeStatusHandler handler = SrcNodeStatusHandlerFactory.getStrategyInstance(ctx);
        handler.nodeStatusHandle(ctx);
        return ctx.getBizStatus();
    }

    private SrcNodeStatusData task(int i) {
        return ctx.getNodeList().get(i);
    }

    @Test
    public void closedAfterTheEndDateWhileStatusesCAndDAreKept() {
        // Q-1 is past its deadline in status A. Q-2 below has a future bill date and status D.
        ds.add("tnd_quotebill", "project", project, "supplier", sup, "billno", "Q-1", "billdate", past, "deadline", past, "billstatus", "A",
            "iscompete", "0", "turns", "R1");
        ds.add("tnd_quotebill", "project", project, "supplier", sup, "billno", "Q-2", "billdate", future, "deadline", past, "billstatus", "D",
            "iscompete", "0", "turns", "R2");
        // The node reports D from Q-2, while Q-1's row is E and named as the first supplementary
        // quote.
        assertEquals("D", run("tnd_quotebill", "报价"));
        assertEquals("E", task(0).getBizStatus());
        assertEquals("补充报价1", task(0).getNodeName());
        ds.add("tnd_aptitude", "project", project, "supplier", sup, "billno", "A-1", "createtime", past, "cfmstatus", "A");
        // A-1 in cfmstatus A is older and A-2 in C is newer; the node reports C.
        ds.add("tnd_aptitude", "project", project, "supplier", sup, "billno", "A-2", "createtime", future, "cfmstatus", "C");
        assertEquals("C", run("tnd_aptitude", "资格预审"));
        // The indexes 0, 2, 4 and 6 assume each run adds two rows, so index 2 is the first row of
        // the aptitude run.
        assertEquals("E", task(2).getBizStatus());
        assertEquals("资格预审", task(2).getNodeName());
        ds.add("tnd_question", "project", project, "supplier", sup, "createtime", past, "publishtype", "1", "replycontent", "", "questype", "2");
        // The older question has questype 2 and no reply, while the newer one has a reply.
        ds.add("tnd_question", "project", project, "supplier", sup, "createtime", future, "publishtype", "4", "replycontent", "ok", "questype", "1");
        assertEquals("C", run("tnd_question", "答疑"));
        assertEquals("E", task(4).getBizStatus());
        assertEquals("答疑(商务)", task(4).getNodeName());
        ds.add("tnd_payment", "project", project, "supplier", sup, "paystatus", "A");
        // A payment in paystatus A leaves the node at B, with its row remarked as closed.
        assertEquals("B", run("tnd_payment", "缴费"));
        assertEquals("已关闭", task(6).getRemark());
        project.set("openstatus", "4");
        // Clearing the list keeps the next run's rows from piling onto the earlier ones before
        // openstatus 4 turns the node to E.
        ctx.getNodeList().clear();
        assertEquals("E", run("tnd_payment", "缴费"));
    }

    @Test
    public void lettersConfirmedRefusedAndTheEncryptStepLeftToDo() {
        ds.add("tnd_inviteletter", "project", project, "supplier", sup, "supletterstype", "4", "entrystatus", "C", "senddate", past,
            "cfmstatus", "C");
        // A sent invitation letter with entrystatus C and cfmstatus C reports D and adds an
        // invitation-confirmation row.
        assertEquals("D", run("tnd_inviteletter", "投标邀请"));
        assertEquals("邀请函确认", task(0).getNodeName());
        // The encryption node reports B and adds one row after the letter's row, named for the
        // encryption step.
        assertEquals("B", run("tnd_supencryptdetail", "开标"));
        assertEquals(2, ctx.getNodeList().size());
        assertEquals("开标加密", task(1).getNodeName());
        ctx.setConfirm(false);
        // With confirm off and no quote bill, the quote node reports A.
        assertEquals("A", run("tnd_quotebill", "报价"));
    }

    @Test
    public void anEmptyLetterNodeShowsNoRowsOfTheNodeBefore() {
        ds.add("tnd_quotebill", "project", project, "supplier", sup, "billno", "Q-1", "billdate", past, "deadline", future, "billstatus", "A",
            "iscompete", "0", "turns", "R1");
        // One quote bill with a future deadline keeps the quote node at B.
        assertEquals("B", run("tnd_quotebill", "报价"));
        assertEquals("A", run("tnd_winnotice", "中标通知"));
        // The win-notice node with no letters reports A and adds no row, so only the quote row
        // remains.
        assertEquals(1, ctx.getNodeList().size());
        assertEquals("tnd_quotebill", task(0).getEntityName());
        ctx.setConfirm(false);
        assertEquals("A", run("tnd_candidate", "候选通知"));
        // A candidate node run with confirm off reports A and leaves no rows on the context.
        assertNull(ctx.getRows());
    }
}
