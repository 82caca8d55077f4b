/*
 * Runs the tender flow without a server: rows go straight into the DataStore, the win notice is
 * confirmed twice through TndWinNoticeController, and each quote bill is audited by operation name
 * through OperationServiceHelper. Every step prints its outcome along with the fields it should
 * change.
 */
package kd.scm.tnd.example;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.tnd.webapi.controller.TndWinNoticeController;

/**
 * Seeds a few rows in the host stand-in's store, confirms a win notice through the web API and audits two quote
 * bills through the operation dispatcher (one passes, one is stopped by its deadline validator).
 */
public class Example {

    public static void main(String[] args) {
        DataStore store = DataStore.get();
        DynamicObject project = store.add("src_project", "billno", "PRJ-001", "bidname", "Office chairs", "bizstatus", "B");
        DynamicObject supplier = store.add("srm_supplier", "name", "Acme Seating");

        DynamicObject notice = store.add("tnd_winnotice", "project", project, "supplier", supplier, "cfmstatus", "A");
        TndWinNoticeController controller = new TndWinNoticeController();
        System.out.println("confirm win notice: " + controller.confirm(notice.getLong("id"), supplier.getLong("id")));
        System.out.println("  cfmstatus=" + notice.getString("cfmstatus") + " cfmdate=" + notice.getDate("cfmdate"));
        // A notice already at cfmstatus B is refused as already answered, as
        // TndWinNoticeControllerTest checks.
        System.out.println("confirm it again: " + controller.confirm(notice.getLong("id"), supplier.getLong("id")));

        // 3600_000L milliseconds is one hour (60 × 60 × 1000), so Q-001's deadline lies ahead and
        // Q-002's lies behind.
        Date inOneHour = new Date(System.currentTimeMillis() + 3600_000L);
        Date anHourAgo = new Date(System.currentTimeMillis() - 3600_000L);
        // Both quote bills are otherwise the same (project, supplier, turns 1, status A), so only
        // the deadline tells the two audits apart.
        audit(store.add("tnd_quotebill", "billno", "Q-001", "project", project, "supplier", supplier, "turns", "1",
                "deadline", inOneHour, "billstatus", "A"));
        audit(store.add("tnd_quotebill", "billno", "Q-002", "project", project, "supplier", supplier, "turns", "1",
                "deadline", anHourAgo, "billstatus", "A"));
    }

    /**
     * Audits one bill by primary key with default options. It prints "passed" or the result's
     * message, followed by the status read afterwards from the same object.
     */
    private static void audit(DynamicObject quote) {
        OperationResult result = OperationServiceHelper.executeOperate("audit", "tnd_quotebill",
                new Object[] { quote.getPkValue() }, OperateOption.create());
        System.out.println("audit quote " + quote.getString("billno") + ": " + (result.isSuccess() ? "passed" : "stopped: " + result.getMessage())
                + " (billstatus " + quote.getString("billstatus") + ")");
    }
}
