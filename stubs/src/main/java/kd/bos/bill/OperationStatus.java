// Stand-in for the host platform: the operation status of a form.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
