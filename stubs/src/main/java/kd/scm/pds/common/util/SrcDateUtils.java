// Stand-in for the sibling library: SrcDateUtils (the host's current time as text).
package kd.scm.pds.common.util;

import java.text.SimpleDateFormat;

import kd.bos.servicehelper.TimeServiceHelper;

public class SrcDateUtils {

    /** now, as yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeServiceHelper.now());
    }
}
