// Stand-in for the sibling library: the must-input validator of a component configuration; it fails on each
// configured field left blank on the bill or on any of its entry rows.
package kd.scm.pds.common.validator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;

public class PdsMustInputValidatorFactory {

    public static ISrcValidator getService(Long compConfigId) {
        return data -> {
            PdsMustInputValidatorData mustData = (PdsMustInputValidatorData) data;
            StringBuilder msg = new StringBuilder();
            for (Map.Entry<String, String> field : mustData.getMustInputProMap().entrySet()) {
                if (isBlank(mustData.getBillObj(), field.getKey())) {
                    msg.append(field.getValue()).append("不能为空。");
                }
            }
            data.setSucced(msg.length() == 0);
            data.setMessage(msg.toString());
        };
    }

    private static boolean isBlank(DynamicObject obj, String key) {
        if (obj.containsProperty(key)) {
            return StringUtils.isBlank(obj.get(key));
        }
        for (Object value : obj.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.containsProperty(key) && StringUtils.isBlank(row.get(key))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
