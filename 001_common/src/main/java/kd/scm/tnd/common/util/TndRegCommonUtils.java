package kd.scm.tnd.common.util;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @decription 注册登录共用方法
 */
public class TndRegCommonUtils {

    /**
     * 验证邮箱的格式是否正确
     * @param email 邮箱
     * @return 格式是否正确
     */
	public static boolean isEmail(String email) {
		// Uses the platform StringUtils check, so its format rules apply.
		return StringUtils.isEmail(email);
    }

}
