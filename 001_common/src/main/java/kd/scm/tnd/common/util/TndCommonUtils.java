/*
 * Decides whether a supplier's qualification result for a project counts as valid by reading
 * isaptitude from its bid-opening supplier rows.
 */
package kd.scm.tnd.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <p>招投标公共类
 */
public class TndCommonUtils {
    /**
     * <p>判断是否有有效供应商资质
     * <p>
     * @param projectId 招标项目ID
     * @param supplierId 供应商主数据ID
     * @return 供应商对应的投标开标表资质状态值 True-有效
     */
    public static boolean isAptitudeResultValid(long projectId, long supplierId) {
        QFilter qfilter = new QFilter("billid", "=", projectId);// 项目
        qfilter.and("supplier", "=", supplierId);
        DynamicObjectCollection rows =
                QueryServiceHelper.query("src_bidopensupplier", "isaptitude", qfilter.toArray());
        if (null == rows || rows.size() == 0) {
            // No bid-opening row means no recorded result, and that counts as valid.
            return true;
        }
        for (DynamicObject row : rows) {
            // 任一行资质非无效即视为有效
            if (!"2".equals(row.getString("isaptitude"))) {
                return true;
            }
        }
        // 全部资质无效
        return false;
    }
}
