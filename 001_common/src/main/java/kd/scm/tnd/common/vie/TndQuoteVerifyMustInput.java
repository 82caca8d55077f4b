/*
 * Checks that each selected, active quote row carries the mandatory values. Rows are checked only
 * if they are neither discarded nor a gift and their srcentryid is selected. Each such row needs a
 * positive amount when decision type is "2", or a positive unit price otherwise; the tax-exclusive
 * field is used when taxtype is "2" and the tax-inclusive one otherwise. Every checked row also
 * needs a tax item and a currency. Problems from all rows are concatenated into one message, each
 * prefixed with the row's materialnane value, and that message fails verification.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * @Description 必填校验（未税单价，含税单价，税率，报价币别，）
 */
public class TndQuoteVerifyMustInput implements ITndQuoteVerify {

    @Override
    public void verifyData(PdsVieContext context) {

        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");

        if ((purlistObjs == null) || (purlistObjs.size() == 0)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // 含税类型
        String taxType = context.getView().getModel().getDataEntity().getString("taxtype");
        String decisionType = context.getVieBillObj().getString("decisiontype");

        for (DynamicObject purlistObj : purlistObjs) {
            // 废弃或赠送的子项不校验
            if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
                continue;
            }

            // 仅判断该次操作选中报价子项
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                continue;
            }

            // Objects.equals tolerates a null decisiontype, which then falls to the unit-price
            // branch.
            if (Objects.equals(decisionType, "2")) {
                if ("2".equals(taxType)) {
                    // compareTo with <= 0 rejects zero as well as negatives, so an amount of 0.00
                    // is reported.
                    if (purlistObj.getBigDecimal("amount").compareTo(BigDecimal.ZERO) <= 0) {
                        sb.append(purlistObj.getString("materialnane")).append(
                                ResManager.loadKDString("未税金额必须大于0。", "TndQuoteVerifyMustInput_4", "scm-tnd-common"));
                    }

                } else {
                    if (purlistObj.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) <= 0) {
                        sb.append(purlistObj.getString("materialnane")).append(
                                ResManager.loadKDString("含税金额必须大于0;", "TndQuoteVerifyMustInput_5", "scm-tnd-common"));
                    }
                }

            } else {
                if ("2".equals(taxType)) {
                    if (purlistObj.getBigDecimal("price").compareTo(BigDecimal.ZERO) <= 0) {
                        sb.append(purlistObj.getString("materialnane")).append(
                                ResManager.loadKDString("未税单价必须大于0。", "TndQuoteVerifyMustInput_0", "scm-tnd-common"));
                    }
                } else {
                    if (purlistObj.getBigDecimal("taxprice").compareTo(BigDecimal.ZERO) <= 0) {
                        sb.append(purlistObj.getString("materialnane"))
                                .append(ResManager.loadKDString("含税单价必须大于0;", "TndQuoteVerifyMustInput_1", "scm-tnd-common"));
                    }
                }
            }

            // A pk of 0 counts as an unset tax item; this check and the currency check run
            // whatever the decision type or tax type.
            if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")) == 0) {
                sb.append(purlistObj.getString("materialnane"))
                        .append(ResManager.loadKDString(" 税率不能为空;", "TndQuoteVerifyMustInput_2", "scm-tnd-common"));
            }

            if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")) == 0) {
                sb.append(purlistObj.getString("materialnane"))
                        .append(ResManager.loadKDString(" 报价币别不能为空;", "TndQuoteVerifyMustInput_3", "scm-tnd-common"));
            }
        }

        // All row problems end up in a single string, so several failing rows produce one long
        // message.
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(sb.toString());
        }
    }

}
