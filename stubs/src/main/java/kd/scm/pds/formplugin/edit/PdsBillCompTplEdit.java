// Stand-in for the sibling library: the bill form plug-in of component-template bills; it runs the comp-tpl service
// registered for the bill's entity (ext.PdsCompTplServiceImpl.<entity>=fq.Class, else the default service): shows the
// template's components it allows with their parameters, hands it each operation first, and carries a bill's
// save/submit/audit/unaudit on to the components' data it agrees to.
package kd.scm.pds.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.host.Meta;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * Resolves its service lazily on first use and keeps that instance for the plug-in's life,
 * initialised with a context that has no operation arguments, while each later operation gets a
 * fresh context. The cascade runs only when the operation result is present and successful, and it
 * skips any component whose data lookup gives null.
 */
public class PdsBillCompTplEdit extends AbstractBillPlugIn {

    private PdsCompTplServiceImpl service;

    private PdsCompTplServiceImpl service() {
        if (service == null) {
            List<Object> registered = Meta.instances("ext.PdsCompTplServiceImpl." + getView().getEntityId());
            service = registered.isEmpty() ? new PdsCompTplServiceImpl() : (PdsCompTplServiceImpl) registered.get(0);
            service.initParam(new PdsCompTplContext(getView(), null));
        }
        return service;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        for (String compKey : TemplateUtil.getCompKeyListByTplEntry(getModel().getDataEntity())) {
            boolean show = service().isShowComponent(compKey);
            getView().setVisible(show, compKey);
            if (show) {
                FormShowParameter comp = new FormShowParameter();
                comp.setFormId(compKey);
                comp.setCustomParams(service().getCompParams(compKey));
                getView().showForm(comp);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        service().beforeDoOperation(new PdsCompTplContext(getView(), args));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        boolean cascades = "save".equals(opKey) || "submit".equals(opKey) || "audit".equals(opKey) || "unaudit".equals(opKey);
        if (!cascades || args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        List<String> attachKeys = new ArrayList<>(service().getAttachCompKeyList());
        for (String compKey : TemplateUtil.getCompKeyListByTplEntry(getModel().getDataEntity())) {
            if (service().isDoCompOperation(opKey, compKey, attachKeys.contains(compKey))) {
                DynamicObject data = TemplateUtil.getCompData(getModel().getDataEntity(), compKey);
                if (data != null) {
                    OperationServiceHelper.executeOperate(opKey, compKey, new DynamicObject[] {data}, OperateOption.create());
                }
            }
        }
    }
}
