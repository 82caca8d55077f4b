// Stand-in for the sibling library: the bill and operation a validator checks, and its verdict.
package kd.scm.pds.common.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class SrcValidatorData {

    private DynamicObject billObj;
    private String operation;
    private boolean succed = true;
    private String message;
    private Set<Long> packageIds;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Set<Long> getPackageIds() {
        return packageIds;
    }

    public void setPackageIds(Set<Long> packageIds) {
        this.packageIds = packageIds;
    }
}
