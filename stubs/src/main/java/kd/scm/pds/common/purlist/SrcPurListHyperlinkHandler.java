// Stand-in for the sibling library: the purchase-list hyperlink handler, opens the clicked entry line's src_purlist row as a child form.
package kd.scm.pds.common.purlist;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

public class SrcPurListHyperlinkHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        HyperLinkClickEvent evt = context.getHyperLinkClickEvent();
        DynamicObject row = view.getModel().getEntryRowEntity(((Control) evt.getSource()).getKey(), evt.getRowIndex());
        OpenFormUtils.openBillPage(view, "src_purlist", row.get("purlist.id"), BillOperationStatus.VIEW, ShowType.MainNewTabPage,
                null, null);
    }
}
