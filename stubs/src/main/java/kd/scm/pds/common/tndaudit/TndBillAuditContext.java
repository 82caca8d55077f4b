// Stand-in for the sibling library: the bill of an audit or unaudit handed to the audit handlers.
package kd.scm.pds.common.tndaudit;

import kd.bos.dataentity.entity.DynamicObject;

public class TndBillAuditContext {

    private final DynamicObject billObj;
    private final boolean audit;

    public TndBillAuditContext(DynamicObject billObj, boolean audit) {
        this.billObj = billObj;
        this.audit = audit;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public boolean isAudit() {
        return audit;
    }
}
