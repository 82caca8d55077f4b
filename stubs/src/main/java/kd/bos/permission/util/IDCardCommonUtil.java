// Stand-in for the host platform: IDCardCommonUtil.
package kd.bos.permission.util;

public class IDCardCommonUtil {
}
