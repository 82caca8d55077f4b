// Stand-in for the sibling library: AttachmentUtils (temporary uploads made permanent; a quote bill's stored attachments shown on a panel).
package kd.scm.pds.common.attach;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AttachmentUtils {

    /** a temporary url (tempfile/...) becomes the permanent one (attachment/...) */
    public static void convertTempAttachments(List<Map<String, Object>> attachments) {
        for (Map<String, Object> att : attachments) {
            Object url = att.get("url");
            if (url != null) {
                att.put("url", url.toString().replace("tempfile/", "attachment/"));
            }
        }
    }

    /** the stored attachments (panel attachKey) of the quote bills under the filter, onto the view's panel */
    public static void setQuoteBillAttachment(IFormView view, QFilter filter, String attachKey, String panelKey) {
        AttachmentPanel panel = view.getControl(panelKey);
        for (DynamicObject bill : QueryServiceHelper.query("tnd_quotebill", "id", filter.toArray())) {
            QFilter attFilter = new QFilter("fbilltype", "=", "tnd_quotebill").and("finterid", "=", bill.getString("id"))
                    .and("fattachmentpanel", "=", attachKey);
            for (DynamicObject att : QueryServiceHelper.query("bos_attachment", "id,fattachmentname,furl", attFilter.toArray())) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", att.get("id"));
                map.put("name", att.get("fattachmentname"));
                map.put("url", att.get("furl"));
                panel.getAttachmentData().add(map);
            }
        }
    }
}
