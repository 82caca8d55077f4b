// Stand-in for the sibling library: what an enrollment/upload handler works on (the bill).
package kd.scm.pds.common.enroll;

import kd.bos.dataentity.entity.DynamicObject;

public class PdsEnrollContext {

    private DynamicObject billObj;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }
}
