// Stand-in for the sibling library: PdsQuestionFacade, the question pages' logic over the store (page defaults, F7
// filters, the question handlers registered as ext.IPdsQuestionHandler.<facade method>, audit after save, the question
// list, reply check, withdrawing a reply, button visibility).
package kd.scm.pds.common.question;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsQuestionFacade {

    public static void clarifyPageInit(IFormView view) {
        pageInit(view, true);
    }

    public static void queryPageInit(IFormView view) {
        pageInit(view, false);
    }

    /** a new bill is marked a clarification or not, and takes the current user's first supplier */
    private static void pageInit(IFormView view, boolean clarify) {
        IDataModel model = view.getModel();
        if (DynamicObject.toLong(model.getDataEntity().getPkValue()) != 0L) {
            return;
        }
        model.beginInit();
        model.setValue("isclarify", clarify);
        List<Long> suppliers = PdsCommonUtils.getSupplierByUserOfBizPartner();
        if (!suppliers.isEmpty()) {
            model.setValue("supplier", suppliers.get(0));
        }
        model.endInit();
    }

    public static void clarifyFilter(IFormView view, BeforeF7SelectEvent evt) {
        f7Filter(view, evt);
    }

    public static void queryFilter(IFormView view, BeforeF7SelectEvent evt) {
        f7Filter(view, evt);
    }

    /** project: the projects the filter extensions of tnd_project allow; package: those of the chosen project; supplierscope: my suppliers */
    private static void f7Filter(IFormView view, BeforeF7SelectEvent evt) {
        QFilter filter;
        switch (evt.getProperty().getName()) {
        case "project":
            filter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_project", view, null);
            break;
        case "package":
            filter = new QFilter("project", "=", view.getModel().getDataEntity().getLong("project.id"));
            break;
        case "supplierscope":
            filter = new QFilter("id", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
            break;
        default:
            return;
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(filter);
    }

    public static void clarifyPrgChg(IFormView view, PropertyChangedArgs evt) {
        runHandlers("clarifyPrgChg", view, evt);
    }

    public static void queryPrgChg(IFormView view, PropertyChangedArgs evt) {
        runHandlers("queryPrgChg", view, evt);
    }

    public static void clarifyHandle(IFormView view, BeforeDoOperationEventArgs evt) {
        cancelOnFailure(runHandlers("clarifyHandle", view, null), evt);
    }

    public static void queryHandle(IFormView view, BeforeDoOperationEventArgs evt) {
        cancelOnFailure(runHandlers("queryHandle", view, null), evt);
    }

    private static void cancelOnFailure(PdsQuestionContext context, BeforeDoOperationEventArgs evt) {
        if (!context.isSucced()) {
            evt.setCancel(true);
            evt.setCancelMessage(context.getMessage().toString());
        }
    }

    /** runs the question handlers registered as ext.IPdsQuestionHandler.<name>, in order, on one context */
    private static PdsQuestionContext runHandlers(String name, IFormView view, PropertyChangedArgs args) {
        PdsQuestionContext context = new PdsQuestionContext();
        context.setView(view);
        context.setProChgArgs(args);
        List<IPdsQuestionHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle("IPdsQuestionHandler." + name, null);
        for (IPdsQuestionHandler handler : handlers) {
            handler.process(context);
        }
        return context;
    }

    /** after a successful save or submit the bill is audited, which publishes it */
    public static void auditAfterSave(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        Object pk = view.getModel().getDataEntity().getPkValue();
        OperationResult result = OperationServiceHelper.executeOperate("audit", view.getEntityId(), new Object[] { pk }, OperateOption.create());
        if (result.isSuccess()) {
            view.getModel().getDataEntity().set("billstatus", "C");
            view.showSuccessNotification("提交成功。");
        } else {
            view.showErrorNotification(result.getMessage());
        }
    }

    /** opens the question list, limited to the bill's project when a model is given */
    public static void openQuestionList(IFormView view, IDataModel model, String entity, boolean isModal) {
        QFilter filter = null;
        if (model != null) {
            filter = new QFilter("project", "=", model.getDataEntity().getLong("project.id"));
        }
        OpenFormUtils.openListPage(view, entity, isModal ? ShowType.Modal : ShowType.MainNewTabPage, null, filter, null);
    }

    /** a question may be replied when exactly one is selected, it asks for a reply (publish type 1 or 4) and has none yet */
    public static PdsQuestionContext replySelectVerify(String entity, Map<String, Object> paramMap) {
        PdsQuestionContext context = new PdsQuestionContext();
        Object ids = paramMap == null ? null : paramMap.get("billid");
        if (!(ids instanceof List) || ((List<?>) ids).size() != 1) {
            context.fail("请选择一条问题进行答复。");
            return context;
        }
        DynamicObject question = QueryServiceHelper.queryOne(entity, "id,publishtype,replycontent",
                new QFilter[] { new QFilter("id", "=", ((List<?>) ids).get(0)) });
        if (question == null) {
            context.fail("问题不存在。");
        } else if (!"1".equals(question.getString("publishtype")) && !"4".equals(question.getString("publishtype"))) {
            context.fail("该问题无需答复。");
        } else if (!question.getString("replycontent").isEmpty()) {
            context.fail("该问题已答复。");
        }
        return context;
    }

    /** withdraws the reply of a question: clears the reply and its responder and stores the bill */
    public static PdsQuestionContext questionUnReply(DynamicObject bill) {
        PdsQuestionContext context = new PdsQuestionContext();
        if (bill.getString("replycontent").isEmpty()) {
            context.fail("问题尚未答复，无需撤销答复。");
            return context;
        }
        bill.set("replycontent", null);
        bill.set("responder", null);
        SaveServiceHelper.save(new DynamicObject[] { bill });
        return context;
    }

    /** submit while the question is saved, unsubmit while submitted, unreply once it has a reply */
    public static void setQuestionButtonVisible(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        String status = bill.getString("billstatus");
        view.setVisible("A".equals(status) || status.isEmpty(), "bar_submit");
        view.setVisible("B".equals(status), "bar_unsubmit");
        view.setVisible(!bill.getString("replycontent").isEmpty(), "bar_unreply");
    }
}
