/*
 * Checks a component data package against its mandatory-field configuration and appends any
 * failure text to the caller's StringBuilder. The configuration is looked up from the parent bill
 * and the component's entity name. Its id then selects both the required-field map and the
 * validator.
 */
package kd.scm.tnd.common.util;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.PdsMustInputValidatorData;
import kd.scm.pds.common.validator.PdsMustInputValidatorFactory;

/**
 * <p>
 * 采购标准公共类
 * </p>
 */
public class TndCompConfigUtil {

    /**
     * 校验必填配置
     * @param billObj 采购标准的上级单据数据包
     * @param compObj 采购标准数据包
     * @param validateMsg 校验提示信息
     */
    public static void validateCompConfig(DynamicObject billObj, DynamicObject compObj, StringBuilder validateMsg) {
        String compKey = compObj.getDynamicObjectType().getName();
        DynamicObject compConfig =
                PdsCompConfigUtil.getCompConfig(billObj, compKey, PdsCompConfigUtil.getGroupKeys(), PdsCompConfigUtil
                        .getFunction(PdsCompConfigUtil.getSpecialFields(), PdsCompConfigUtil.getSpecialBills()));
        // With no matching configuration nothing is checked, and validateMsg is left unchanged.
        if (Objects.isNull(compConfig)) {
            return;
        }

        Long compConfigId = compConfig.getLong("id");
        // 必填字段配置
        Map<String, String> mustInputProMap = PdsCompConfigUtil.getMustInputValByCompConfig(compConfigId);
        ISrcValidator validator = PdsMustInputValidatorFactory.getService(compConfigId);
        // When no validator is found for the configuration id, the check is skipped without a
        // message.
        if (null != validator) {
            PdsMustInputValidatorData validatorData = new PdsMustInputValidatorData();
            validatorData.setBillObj(compObj);
            validatorData.setMustInputProMap(mustInputProMap);
            validatorData.setBizObject(compKey);
            validator.validate(validatorData);
            if (!validatorData.isSucced()) {
                // On failure the validator's message is appended, followed by a localized hint
                // about the PC client. Nothing is thrown, so the caller learns of the failure only
                // through validateMsg.
                validateMsg.append(validatorData.getMessage());
                validateMsg.append(ResManager.loadKDString("如果提示字段不存在，请到PC端操作。", "TndCompConfigUtil_0", "scm-tnd-common", new Object[0]));
                return;
            }
        }
    }
}
