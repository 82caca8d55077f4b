// Stand-in for the host platform: runs an operation on stored bills through the host's operation dispatcher.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entity, Object[] pks, OperateOption option) {
        return Operations.execute(opKey, entity, BusinessDataServiceHelper.load(pks, entity), option);
    }

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        return Operations.execute(opKey, entity, bills, option);
    }
}
