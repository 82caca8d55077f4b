// Stand-in for the sibling library: FeatureCheckUtil, the tender licence check; it always answers that there is no licence.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

public class FeatureCheckUtil {

    /** hasLicense is always false here, with the message to show */
    public static Map<String, Object> checkTndFeature() {
        Map<String, Object> result = new HashMap<>();
        result.put("hasLicense", Boolean.FALSE);
        result.put("licenseMsg", "招投标功能未获得许可，请联系管理员。");
        return result;
    }
}
