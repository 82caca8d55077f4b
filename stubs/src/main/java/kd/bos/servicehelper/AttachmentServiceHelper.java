// Stand-in for the host platform: AttachmentServiceHelper (a bill's attachments are bos_attachment rows: fbilltype, finterid, fattachmentpanel, fattachmentname, furl).
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class AttachmentServiceHelper {

    /** stores the panel's files on the bill; files already stored (with an id) stay as they are */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> att : attachments) {
            if (att.get("id") == null) {
                DataStore.get().add("bos_attachment", "fbilltype", formId, "finterid", String.valueOf(pkId),
                        "fattachmentpanel", attachKey, "fattachmentname", att.get("name"), "furl", att.get("url"));
            }
        }
    }
}
