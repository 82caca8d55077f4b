// Stand-in for the sibling library: the confirm operation of the enrollment form (tnd_bidenroll) writes the supplier's
// src_enrollsupplier rows of the project, one per chosen package, in place of the earlier ones.
package kd.scm.pds.common.enroll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class PdsBidEnrollConfirmHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObject form = context.getBillObj();
        long projectId = DynamicObject.toLong(form.get("project"));
        long supplierId = DynamicObject.toLong(form.get("supplier"));
        DeleteServiceHelper.delete("src_enrollsupplier",
                new QFilter("billid", "=", projectId).and("supplier", "=", supplierId).toArray());
        List<Object> packages = new ArrayList<>();
        for (DynamicObject row : form.getDynamicObjectCollection("enrollpackage")) {
            packages.add(row.get("fbasedataid"));
        }
        if (packages.isEmpty()) {
            packages.add(null);
        }
        Date now = new Date();
        for (Object onePackage : packages) {
            DynamicObject enroll = new DynamicObject("src_enrollsupplier");
            enroll.set("billid", projectId);
            enroll.set("supplier", form.get("supplier"));
            enroll.set("package", onePackage);
            for (String key : new String[] { "linkman", "duty", "phone", "email", "address", "remark" }) {
                enroll.set(key, form.getString(key));
            }
            DynamicObjectCollection attachments = new DynamicObjectCollection();
            attachments.addAll(form.getDynamicObjectCollection("enrollbidattach"));
            enroll.set("bidattach", attachments);
            enroll.set("applytime", now);
            SaveServiceHelper.save(new DynamicObject[] { enroll });
        }
    }
}
