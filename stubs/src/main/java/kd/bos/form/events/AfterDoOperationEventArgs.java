// Stand-in for the host platform: raised after a form or list operation ran, with its result.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.AbstractOperate;

public class AfterDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final OperationResult operationResult;
    private final ListSelectedRowCollection selected;

    public AfterDoOperationEventArgs(AbstractOperate source, OperationResult operationResult, ListSelectedRowCollection selected) {
        super(source);
        this.operationResult = operationResult;
        this.selected = selected;
    }

    public String getOperateKey() {
        return ((AbstractOperate) getSource()).getOperateKey();
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return selected;
    }
}
