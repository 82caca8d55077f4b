/*
 * Enforces the bid tendency against each row's previous-round quote. When the tendency is set and
 * not "3", each selected row that is neither discarded nor a gift is checked. Its current price is
 * compared with the last-round price: price with lastprice when taxtype is "2", taxprice with
 * lasttaxprice otherwise. PdsVieHelper.verifyTendency does the comparison and returns the builder
 * with any violation appended. Rows whose last price is zero are skipped, and any collected text
 * fails verification.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * @Description : 报价趋势校验
 */
public class TndQuoteVerifyTendency implements ITndQuoteVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {

        String tendency = context.getVieBillObj().getString("tendency");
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
            // Precision comes from the row's currency object and is passed to the helper for the
            // comparison.
            int priceprecision = purlistObj.getInt("currency.priceprecision");
            // 报价单价
            BigDecimal price = BigDecimal.ZERO;
            //  上一轮报价
            BigDecimal hisPrice = BigDecimal.ZERO;
            // taxtype comes from the bill object, so the same price pair is used for every row.
            if ("2".equals(taxtype)){
                price = purlistObj.getBigDecimal("price");
                hisPrice = purlistObj.getBigDecimal("lastprice");
            } else {
                price = purlistObj.getBigDecimal("taxprice");
                hisPrice = purlistObj.getBigDecimal("lasttaxprice");
            }
            // 上一轮报价 为0 不校验
            if (hisPrice.compareTo(BigDecimal.ZERO) == 0){
                continue;
            }
            // 校验
            sb = PdsVieHelper.verifyTendency(sb,taxtype,tendency,purlistObj,hisPrice,price,priceprecision);
        }
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            // Tendency "1" selects the not-higher message; any other checked tendency selects the
            // not-lower one.
            if ("1".equals(tendency)) {
                context.setMessage(String.format(ResManager.loadKDString("本轮报价不能高于前一轮报价：%1$s",
                        "TndQuoteVerifyTendency_0", "scm-tnd-common"), sb.toString()));
            } else {
                context.setMessage(String.format(ResManager.loadKDString("本轮报价不能低于前一轮报价：%1$s",
                        "TndQuoteVerifyTendency_1", "scm-tnd-common"), sb.toString()));
            }
        }
        
        
    }
}
