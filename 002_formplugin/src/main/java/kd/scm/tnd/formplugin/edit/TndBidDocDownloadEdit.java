/*
 * When the form is shown as tnd_biddoc_query, it fills the form's entries from src_biddoctplf7
 * rows of the chosen project whose packfiletype is the SYN_DOC value. The id and seq fields are
 * not copied, and the dirty flag is cleared afterwards.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.util.TemplateUtil;

public class TndBidDocDownloadEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String entityId = this.getView().getEntityId();
        if (entityId.equals("tnd_biddoc_query")) {
            Set<String> excFields = new HashSet<>();
            excFields.add("id");
            excFields.add("seq");
            QFilter qfilter = new QFilter("project", "=", getModel().getDataEntity().getLong("projectf7.id"))
                    .and("packfiletype", "=", BidDocTypeEnums.SYN_DOC.getValue());
            TemplateUtil.loadCompEntryData(this.getView(), "src_biddoctplf7", qfilter, excFields, "");
            // Loading the entries changes the model, so the flag is reset to keep the loaded form
            // from counting as edited.
            this.getModel().setDataChanged(false);
        }
    }
}
