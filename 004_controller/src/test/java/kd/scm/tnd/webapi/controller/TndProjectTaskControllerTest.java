/*
 * Builds one project, 501, stored as both tnd_project and src_project over a flow config with
 * three nodes (invitation, payment and quote). It then checks the task list that
 * TndProjectTaskController.getTask returns for a supplier. setUp makes user 7 a supplier user of
 * business partner 1, the partner of supplier S1, confirms S1 on the project, and adds an
 * invitation letter and an open quote bill for it. The tests check the order and content of the
 * tasks, that a project without invitation leaves the stored flow whole, and the failure for an
 * unknown project id.
 */
package kd.scm.tnd.webapi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Shown;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scm.tnd.webapi.model.TndNodeStatusDataModel;

/** A4: the task list of a project as the node-status handlers build it */
public class TndProjectTaskControllerTest {

    private final DataStore ds = DataStore.get();
    /**
     * These dates sit one day (86400000 ms) either side of when the test object is built, so the
     * quote deadline is still ahead and the letter's send date behind.
     */
    private final Date past = new Date(System.currentTimeMillis() - 86400000L);
    private final Date future = new Date(System.currentTimeMillis() + 86400000L);
    private DynamicObject sup;
    private DynamicObject project;

    private DynamicObject node(String name, String bizObject) {
        DynamicObject node = new DynamicObject("entrynode");
        // The given form id becomes the number of the bos_entityobject that the business node
        // points at.
        node.set("biznode", ds.add("pds_biznode", "name", name, "bizobject", ds.add("bos_entityobject", "number", bizObject)));
        return node;
    }

    @Before
    public void setUp() {
        ds.clear();
        Shown.clear();
        RequestContext.get().setCurrUserId(7L);
        // User 7 becomes an enabled supplier user of partner 1, the same partner S1 has.
        ds.add("pur_supuser", "user", 7L, "bizpartner", 1L, "enable", "1");
        sup = ds.add("srm_supplier", "name", "S1", "bizpartner", 1L);
        DynamicObject flow = ds.add("pds_flowconfig", "issupplier", "1", "tendertype", "1", "isneedinvite", "1");
        DynamicObjectCollection nodes = flow.getDynamicObjectCollection("entrynode");
        nodes.add(node("投标邀请", "tnd_inviteletter"));
        nodes.add(node("缴费", "tnd_payment"));
        nodes.add(node("报价", "tnd_quotebill"));
        // One values array serves both entities, so tnd_project and src_project share id 501 and
        // the same flow.
        Object[] values = {"id", 501L, "billno", "P-1", "bidname", "Road", "bizstatus", "B", "stopbiddate", future, "srctype", flow};
        ds.add("tnd_project", values);
        project = ds.add("src_project", values);
        ds.add("src_bidopensupplier", "billid", 501L, "isconfirm", Boolean.TRUE, "supplier", sup);
        ds.add("tnd_inviteletter", "project", project, "supplier", sup, "supletterstype", "4", "entrystatus", "C", "senddate", past,
            "cfmstatus", "B");
        ds.add("tnd_quotebill", "project", project, "supplier", sup, "billno", "Q-1", "billdate", past, "deadline", future,
            "billstatus", "A", "iscompete", "0", "turns", "R1");
    }

    @Test
    public void nodeListOfTheProjectForTheSupplierLatestNodeFirst() {
        CustomApiResult<List<TndNodeStatusDataModel>> result = new TndProjectTaskController().getTask(501L,
            Collections.singletonList(sup.getLong("id")));
        assertTrue(result.isStatus());
        List<TndNodeStatusDataModel> tasks = result.getData();
        // There are three nodes but only two tasks: the quote bill first, then the invitation
        // confirmation; no tnd_payment row exists here.
        assertEquals(2, tasks.size());
        assertEquals("tnd_quotebill", tasks.get(0).getEntityName());
        assertEquals("Q-1", tasks.get(0).getBillNo());
        assertEquals("B", tasks.get(0).getBizStatus());
        // The quote task's end date is the bill's deadline.
        assertEquals(future, tasks.get(0).getEndDate());
        assertEquals("邀请函确认", tasks.get(1).getNodeName());
        assertEquals("C", tasks.get(1).getBizStatus());
        assertEquals("Road", tasks.get(1).getBillName());

        // A second supplier, S2, whose bid-open row is not confirmed, gets an empty list;
        // rows("srm_supplier").get(1) relies on S2 being the second supplier added.
        ds.add("src_bidopensupplier", "billid", 501L, "isconfirm", Boolean.FALSE, "supplier", ds.add("srm_supplier", "name", "S2"));
        List<TndNodeStatusDataModel> other = new TndProjectTaskController().getTask(501L,
            Collections.singletonList(ds.rows("srm_supplier").get(1).getLong("id"))).getData();
        assertTrue(other.isEmpty());
    }

    @Test
    public void aProjectWithoutInvitationLeavesTheSharedFlowWhole() {
        DynamicObject flow = project.getDynamicObject("srctype");
        flow.getDynamicObjectCollection("entrynode").get(0).getDynamicObject("biznode").set("number", "34");
        // With invitation switched off and the first node's business node numbered 34, getTask
        // must still leave all three nodes in the stored flow config.
        flow.set("isneedinvite", "0");
        new TndProjectTaskController().getTask(501L, Collections.singletonList(sup.getLong("id")));
        assertEquals(3, ds.row("pds_flowconfig", flow.getPkValue()).getDynamicObjectCollection("entrynode").size());
    }

    @Test
    public void anUnknownProjectFailsWithTheCodesMessage() {
        // Project 999 has no row, so the result carries status false, code 400 and the lookup
        // message.
        CustomApiResult<List<TndNodeStatusDataModel>> result = new TndProjectTaskController().getTask(999L, null);
        assertFalse(result.isStatus());
        assertEquals("400", result.getErrorCode());
        assertEquals("取不到单据信息,请确认参数是否正确", result.getMessage());
    }
}
