// Stand-in for the sibling library: writes back the class-attachment tab of an upload page (the page's bill is stored).
package kd.scm.pds.formplugin.edit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enroll.IPdsEnrollHandler;
import kd.scm.pds.common.enroll.PdsEnrollContext;

public class PdsDetailBidDocUploadHandler implements IPdsEnrollHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsEnrollContext context) {
        SaveServiceHelper.save(new DynamicObject[] { context.getBillObj() });
    }
}
