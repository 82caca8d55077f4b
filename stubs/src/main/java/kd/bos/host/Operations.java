// Host stand-in: the one operation dispatcher. Runs the validators, handlers and operation plug-ins registered for
// op.<entity>.<operation> in the metadata, then the operation's standard effect, then raises its business event.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

public final class Operations {

    private static final List<String> STANDARD = Arrays.asList("save", "submit", "audit", "unsubmit", "unaudit", "delete");

    private Operations() {
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        List<Object> registered = Meta.instances("op." + entity + "." + opKey);
        // with no bill, only an operation with nothing registered or standard to do (a list's new-page operation) succeeds
        if (bills.length == 0 && (!registered.isEmpty() || STANDARD.contains(opKey))) {
            result.setSuccess(false);
            result.addMessage("no bill found for " + entity);
        }
        for (DynamicObject bill : bills) {
            for (Object one : registered) {
                if (one instanceof ISrcValidator) {
                    SrcValidatorData data = new SrcValidatorData();
                    data.setBillObj(bill);
                    data.setOperation(opKey);
                    ((ISrcValidator) one).validate(data);
                    if (!data.isSucced()) {
                        result.setSuccess(false);
                        result.addMessage(data.getMessage());
                    }
                }
            }
        }
        if (result.isSuccess()) {
            List<ExtendedDataEntity> entities = new ArrayList<>();
            for (DynamicObject bill : bills) {
                entities.add(new ExtendedDataEntity(bill));
            }
            for (Object one : registered) {
                if (one instanceof AbstractOperationServicePlugIn) {
                    BeforeOperationArgs args = new BeforeOperationArgs(opKey, entities);
                    ((AbstractOperationServicePlugIn) one).beforeExecuteOperationTransaction(args);
                    if (args.isCancel()) {
                        result.setSuccess(false);
                        result.addMessage(args.getCancelMessage());
                    }
                }
            }
        }
        if (!result.isSuccess()) {
            Shown.print("operation " + opKey + " on " + entity + " failed: " + result.getMessage());
            return result;
        }
        // No transaction wraps this loop, so a bill already saved here stays saved if a later
        // bill's handler throws, whereas the platform rolls the whole operation back.
        for (DynamicObject bill : bills) {
            for (Object one : registered) {
                if (one instanceof ITndBillAuditHandler) {
                    ((ITndBillAuditHandler) one).process(new TndBillAuditContext(bill, "audit".equals(opKey)));
                } else if (one instanceof IExtPluginHandler) {
                    ExtPluginContext context = new ExtPluginContext();
                    context.setBillObj(bill);
                    context.setOperationKey(opKey);
                    ((IExtPluginHandler) one).process(context);
                }
            }
            standardEffect(opKey, entity, bill);
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        Shown.print("operation " + opKey + " on " + entity + " done");
        List<String> billIds = new ArrayList<>();
        for (Object pk : result.getSuccessPkIds()) {
            billIds.add(String.valueOf(pk));
        }
        BizEvents.raise(entity, opKey, billIds, eventVariables(option));
        return result;
    }

    /** the operation's variables as the event carries them: {"name":"value",...} */
    private static String eventVariables(OperateOption option) {
        StringBuilder sb = new StringBuilder("{");
        if (option != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(option.getVariables()).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            }
        }
        return sb.append('}').toString();
    }

    private static void standardEffect(String opKey, String entity, DynamicObject bill) {
        // the entity's bill-status field: status.<entity> in the metadata, else billstatus
        String status = Meta.value("status." + entity) == null ? "billstatus" : Meta.value("status." + entity);
        switch (opKey) {
        case "save":
            break;
        case "submit":
            bill.set(status, "B");
            break;
        case "audit":
            bill.set(status, "C");
            break;
        case "unsubmit":
        case "unaudit":
            bill.set(status, "A");
            break;
        case "delete":
            DataStore.get().delete(entity, bill.getPkValue());
            return;
        default:
            return;
        }
        // a bill saved for the first time gets the current user as its creator
        if (DynamicObject.toLong(bill.getPkValue()) == 0L && bill.get("creator") == null) {
            bill.set("creator", RequestContext.get().getCurrUserId());
        }
        DataStore.get().save(bill);
    }
}
