// Stand-in for the sibling library: a handler run when a supplier bill is audited or unaudited.
package kd.scm.pds.common.tndaudit;

import java.io.Serializable;

public interface ITndBillAuditHandler extends Serializable {

    void process(TndBillAuditContext context);
}
