// Stand-in for the sibling library: PdsMetadataUtil (the display names of an entity's properties as the metadata lists
// them: prop.<entity>=field:title,... for the head, prop.<entity>.<entry>=field:title,... for an entry's fields).
package kd.scm.pds.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Meta;

public class PdsMetadataUtil {

    /** property path (field, or entry.field) -> display name (title, or entry title.field title), in the listed order */
    public static Map<String, String> getProMap(String entity, boolean isOnlyHead) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String head : Meta.list("prop." + entity)) {
            String[] pn = head.split(":", 2);
            String title = pn.length > 1 ? pn[1] : pn[0];
            map.put(pn[0], title);
            for (String field : isOnlyHead ? new String[0] : Meta.list("prop." + entity + "." + pn[0]).toArray(new String[0])) {
                String[] fn = field.split(":", 2);
                map.put(pn[0] + "." + fn[0], title + "." + (fn.length > 1 ? fn[1] : fn[0]));
            }
        }
        return map;
    }
}
