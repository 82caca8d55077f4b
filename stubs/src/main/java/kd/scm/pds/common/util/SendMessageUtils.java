// Stand-in for the sibling library: SendMessageUtils.
package kd.scm.pds.common.util;

public class SendMessageUtils {
}
