/*
 * Runs quote bill audit and unaudit through OperationServiceHelper against the in-memory DataStore
 * and checks which validator message stops each case. setUp clears the store and builds one
 * project whose flow config lists src_paymanage and whose fee way is numbered C020702, plus
 * supplier S1. quote() adds a bill for them with billstatus A, and payManage() stores the
 * pay-management row under the project's own id. Each test sets up a pay, deadline, opening or
 * round condition, runs the operation and reads back billstatus, bizstatus or supplierip. The
 * aptitude test audits tnd_aptitude instead, and the package test calls TndPayStatusValidator
 * directly.
 */
package kd.scm.tnd.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.validator.TndPayStatusValidator;

/** The quote bill's audit and unaudit through the dispatcher: validators I3-I6 and the status handler I1. */
public class TndQuoteBillAuditTest {

    private DynamicObject project;
    private DynamicObject supplier;

    @Before
    public void setUp() {
        // Clearing first keeps rows from earlier tests out of the lookups by project and supplier.
        DataStore.get().clear();
        DynamicObject flow = DataStore.get().add("pds_flowconfig", "isautopublish", Boolean.TRUE);
        flow.getDynamicObjectCollection("entryentity").addNew().set("bizobject", "src_paymanage");
        DynamicObject feeway = DataStore.get().add("bd_feeway", "number", "C020702");
        project = DataStore.get().add("src_project", "srctype", flow, "feeway", feeway);
        supplier = DataStore.get().add("srm_supplier", "name", "S1");
    }

    private DynamicObject quote(String turns, Date deadline) {
        return DataStore.get().add("tnd_quotebill", "project", project, "supplier", supplier, "turns", turns,
                "deadline", deadline, "billstatus", "A");
    }

    private OperationResult run(String op, DynamicObject bill) {
        return OperationServiceHelper.executeOperate(op, "tnd_quotebill", new Object[] { bill.getPkValue() }, OperateOption.create());
    }

    private void payManage(String billStatus) {
        // Uses save with an explicit id rather than add, so the pay-management row's id equals the
        // project id; newRow exists to build such a row.
        DataStore.get().save(newRow("src_paymanage", project.getLong("id"), "billstatus", billStatus));
    }

    private static DynamicObject newRow(String entity, long id, String key, Object value) {
        DynamicObject row = new DynamicObject(entity);
        row.set("id", id);
        row.set(key, value);
        return row;
    }

    @Test
    public void auditPassesAndSetsStatusThenUnauditResets() {
        payManage("C");
        // The deadline is one hour ahead, so the deadline check passes.
        DynamicObject bill = quote("1", new Date(System.currentTimeMillis() + 3600_000L));
        assertTrue(run("audit", bill).isSuccess());
        DynamicObject saved = DataStore.get().row("tnd_quotebill", bill.getPkValue());
        assertEquals("C", saved.getString("billstatus"));
        assertEquals(ProcessStatusEnums.PROCESSED.getValue(), saved.getString("bizstatus"));
        // Audit writes the supplier IP and a bill date; unaudit later clears the IP.
        assertEquals("127.0.0.1", saved.getString("supplierip"));
        assertTrue(saved.getDate("billdate") != null);

        assertTrue(run("unaudit", bill).isSuccess());
        // Reads the same saved reference again without fetching, so these checks expect the stored
        // row to have been changed in place.
        assertEquals("A", saved.getString("billstatus"));
        assertEquals(ProcessStatusEnums.PROCESSING.getValue(), saved.getString("bizstatus"));
        assertEquals(null, saved.get("supplierip"));
    }

    @Test
    public void unauditedPayManageStopsAudit() {
        // The pay-management row is left at A instead of C, which blocks the audit with the
        // pay-management message and leaves the bill at A.
        payManage("A");
        DynamicObject bill = quote("1", null);
        OperationResult result = run("audit", bill);
        assertFalse(result.isSuccess());
        assertTrue(result.getAllErrorOrValidateInfo().contains("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。"));
        assertEquals("A", DataStore.get().row("tnd_quotebill", bill.getPkValue()).getString("billstatus"));
    }

    @Test
    public void unpaidFeeStopsAuditAndPaidFeePasses() {
        payManage("C");
        DynamicObject bill = quote("1", null);
        // A payment of this project and supplier still at paystatus A blocks audit with exactly
        // one message. Setting it to C on the same object, without saving, lets the next audit
        // pass.
        DynamicObject payment = DataStore.get().add("tnd_payment", "project", project, "supplier", supplier, "paystatus", "A");
        OperationResult result = run("audit", bill);
        assertEquals(Collections.singletonList("当前项目未完成缴费，请先缴费后再操作。"), result.getAllErrorOrValidateInfo());
        payment.set("paystatus", "C");
        assertTrue(run("audit", bill).isSuccess());
    }

    @Test
    public void packageFeeWayHandsOnTheUnpaidPackages() {
        // After the fee way number on the project changes, the validator collects the package of
        // the payment at paystatus B, and that package id is what getPackageIds returns.
        project.getDynamicObject("feeway").set("number", "C020703");
        DynamicObject pack = DataStore.get().add("src_package", "name", "P1");
        DataStore.get().add("tnd_payment", "project", project, "supplier", supplier, "paystatus", "B", "package", pack);
        SrcValidatorData data = new SrcValidatorData();
        data.setBillObj(quote("1", null));
        data.setOperation("audit");
        new TndPayStatusValidator().validate(data);
        assertFalse(data.isSucced());
        assertEquals(Collections.singleton(pack.getLong("id")), data.getPackageIds());
    }

    @Test
    public void deadlinePassedStopsAuditExceptInReplenishRounds() {
        payManage("C");
        // The deadline is one minute in the past. Turns 1 gets the single deadline message, while
        // turns R2 with the same deadline passes.
        Date past = new Date(System.currentTimeMillis() - 60_000L);
        assertEquals(Collections.singletonList("报价截止时间已过，不允许报价。"), run("audit", quote("1", past)).getAllErrorOrValidateInfo());
        assertTrue(run("audit", quote("R2", past)).isSuccess());
    }

    @Test
    public void bidOpeningStopsNegotiationAuditAndUnaudit() {
        payManage("C");
        // An src_projectf7 row keyed by the project id with openstatus 2 blocks both audit and
        // unaudit for the N0 round, each with its own message, but a bill with turns 1 still
        // audits.
        DataStore.get().save(newRow("src_projectf7", project.getLong("id"), "openstatus", "2"));
        DynamicObject negotiation = quote("N0", null);
        assertEquals(Collections.singletonList("该项目已开标，不允许报价。"), run("audit", negotiation).getAllErrorOrValidateInfo());
        assertEquals(Collections.singletonList("该项目已开标，不允许撤回。"), run("unaudit", negotiation).getAllErrorOrValidateInfo());
        assertTrue(run("audit", quote("1", null)).isSuccess());
    }

    @Test
    public void aptitudeReplyMarksTheSupplierRowsOfThePackage() {
        project.set("managetype", "2");
        DynamicObject pack = DataStore.get().add("src_package", "name", "P1");
        // The enroll row carrying the aptitude's package gets isaptitudereply 1 on audit and 0 on
        // unaudit, while the bid-open row bound to package id 7 stays an empty string.
        DynamicObject mine = DataStore.get().add("src_enrollsupplier", "billid", project.getLong("id"), "supplier", supplier, "package", pack);
        DynamicObject otherPackage = DataStore.get().add("src_bidopensupplier", "billid", project.getLong("id"), "supplier", supplier, "package", 7L);
        DynamicObject aptitude = DataStore.get().add("tnd_aptitude", "project", project, "supplier", supplier, "package", pack);
        // A null option is passed here, unlike run(); audit stamps supplierip on the aptitude and
        // unaudit clears it.
        assertTrue(OperationServiceHelper.executeOperate("audit", "tnd_aptitude", new Object[] { aptitude.getPkValue() }, null).isSuccess());
        assertEquals("1", mine.getString("isaptitudereply"));
        assertEquals("", otherPackage.getString("isaptitudereply"));
        assertEquals("127.0.0.1", DataStore.get().row("tnd_aptitude", aptitude.getPkValue()).getString("supplierip"));
        OperationServiceHelper.executeOperate("unaudit", "tnd_aptitude", new Object[] { aptitude.getPkValue() }, null);
        assertEquals("0", mine.getString("isaptitudereply"));
        assertEquals(null, DataStore.get().row("tnd_aptitude", aptitude.getPkValue()).get("supplierip"));
    }

}
