// Stand-in for the sibling library: ExceptionUtil, turns operation messages and exceptions into text.
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ExceptionUtil {

    /** the operation's error and validation messages, one a line */
    public static String getErrorInfoDetails(List<?> infos) {
        StringBuilder sb = new StringBuilder();
        if (infos != null) {
            for (Object info : infos) {
                if (info != null && info.toString().length() > 0) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(info);
                }
            }
        }
        return sb.toString();
    }

    public static String getStackTrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
