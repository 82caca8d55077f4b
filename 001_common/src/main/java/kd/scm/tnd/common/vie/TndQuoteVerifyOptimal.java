/*
 * Checks selected quote rows that are neither discarded nor a gift against the best quote recorded
 * on each row, when a bid tendency other than "3" is set. For each such row it takes price and
 * optimalprice when taxtype is "2", otherwise taxprice and optimaltaxprice. It skips rows whose
 * optimal price is zero, and lets PdsVieHelper.verifyTendency accumulate violation text. Any
 * accumulated text fails verification with a message worded by tendency.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * @Description  最优报价校验 (低于最优报价 && 高于最优报价)
 */
public class TndQuoteVerifyOptimal implements ITndQuoteVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {

        String tendency = context.getVieBillObj().getString("tendency");
        // A null, empty or "3" tendency skips the check entirely.
        if (null == tendency || "".equals(tendency) || "3".equals(tendency)){
            // 报价趋势为空或为不限 则不需要校验
            return;
        }

        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");

        if ((purlistObjs == null) || (purlistObjs.size() == 0)) {
            return;
        }

        String taxtype = context.getVieBillObj().getString("taxtype");
        StringBuilder sb = new StringBuilder();
        for (DynamicObject purlistObj : purlistObjs) {
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                continue;
            }
            // 废弃或赠送的子项不校验
            if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
                continue;
            }
            // Precision is taken from the row's quoted currency through the
            // currency.priceprecision path.
            int priceprecision = purlistObj.getInt("currency.priceprecision");
            // 报价单价
            BigDecimal price = BigDecimal.ZERO;
            //  最优报价
            BigDecimal optimalPrice = BigDecimal.ZERO;
            if ("2".equals(taxtype)){
                price = purlistObj.getBigDecimal("price");
                optimalPrice = purlistObj.getBigDecimal("optimalprice");
            } else {
                price = purlistObj.getBigDecimal("taxprice");
                optimalPrice = purlistObj.getBigDecimal("optimaltaxprice");
            }
            // 最优报价 为0 不校验
            if (optimalPrice.compareTo(BigDecimal.ZERO) == 0){
                continue;
            }
            // 校验
            sb = PdsVieHelper.verifyTendency(sb,taxtype,tendency,purlistObj,optimalPrice,price,priceprecision);
        }
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            // Tendency "1" gets the not-higher wording; any other checked tendency, including "2",
            // gets the not-lower wording.
            if ("1".equals(tendency)) {
                context.setMessage(String.format(ResManager.loadKDString("本轮报价不能高于最优报价：%1$s",
                        "TndQuoteVerifyOptimal_0", "scm-tnd-common"), sb.toString()));
            } else {
                context.setMessage(String.format(ResManager.loadKDString("本轮报价不能低于最优报价：%1$s",
                        "TndQuoteVerifyOptimal_1", "scm-tnd-common"), sb.toString()));
            }
        }


    }
}
