/*
 * Blocks the quote when selected rows break the purchaser's price limit for the bid tendency. When
 * a tendency other than "3" is set, it first looks up exchange rates for every selected row using
 * a shared cache, and fails with the collected currency text if any rate is reported. Otherwise,
 * for each selected row that is neither discarded nor a gift, it writes local-currency values back
 * to the model. It then passes the local unit price and the row's maximum price to
 * PdsVieHelper.verifyLimitPrice, which accumulates problem text. Any accumulated text fails
 * verification with a message chosen by tendency.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * @Description 非法报价校验（低于最低限价，高于最高限价）
 */
public class TndQuoteVerifyLimitPrice implements ITndQuoteVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {

        String tendency = context.getVieBillObj().getString("tendency");
        // A null, empty or "3" tendency skips the whole check before any rows are read.
        if ((null == tendency) || "".equals(tendency) || "3".equals(tendency)) {
            // 报价趋势为空或为不限 则不需要校验
            return;
        }

        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");

        if ((purlistObjs == null) || (purlistObjs.size() == 0)) {
            return;
        }

        StringBuilder currMsgSb = new StringBuilder();
        // 范围内预加载汇率数据
        Map<String, Object> cacheMap = new HashMap<>(8);
        for (DynamicObject purlistObj : purlistObjs) {
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                continue;
            }
            SrcExchangeRateUtils.getExchangeRate(purlistObj, currMsgSb, cacheMap);
        }

        // Reported rate problems return here, so no local values are written for any row in that
        // case.
        if (currMsgSb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(String.format(ResManager.loadKDString("请联系采购方维护汇率: %1$s", "TndQuoteVerifyLimitPrice_2",
                    "scm-tnd-common"), currMsgSb.toString()));
            return;
        }

        String taxtype = context.getVieBillObj().getString("taxtype");
        // rowIndex counts every row, including skipped ones, so setValue targets the grid row that
        // purlistObj came from.
        int rowIndex = 0;
        StringBuilder sb = new StringBuilder();
        for (DynamicObject purlistObj : purlistObjs) {
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                rowIndex++;
                continue;
            }

            // 废弃或赠送的子项不校验
            if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
                rowIndex++;
                continue;
            }

            // 按原币金额计算并回写本位币金额
            context.getView().getModel().setValue("locprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), rowIndex);
            context.getView().getModel().setValue("loctaxprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), rowIndex);
            context.getView().getModel().setValue("locamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), rowIndex);
            context.getView().getModel().setValue("loctaxamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), rowIndex);
            BigDecimal locprice;
            BigDecimal maxprice;
            // With taxtype "2" the tax-exclusive price is checked against maxprice; any other
            // value uses taxprice against maxtaxprice.
            if ("2".equals(taxtype)) {
                locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision");
                maxprice = purlistObj.getBigDecimal("maxprice");
            } else {
                locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision");
                maxprice = purlistObj.getBigDecimal("maxtaxprice");
            }

            DynamicObject locCurr = purlistObj.getDynamicObject("loccurr");
            // The comparison precision comes from the row's local currency, defaulting to 4 places
            // when loccurr is null.
            int precision = null == locCurr ? 4 : locCurr.getInt("priceprecision");

            // 高于最高限价 && 低于最低限价
            sb = PdsVieHelper.verifyLimitPrice(sb, taxtype, tendency, purlistObj, locprice, maxprice, precision);
            rowIndex++;
        }
        // Only tendencies "1" and "2" set a message; any other tendency other than "3" fails
        // verification without setting a new one.
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            if ("1".equals(tendency)) {
                context.setMessage(String.format(ResManager.loadKDString("当前报价趋势为只允许降价，报价不能高于最高限价：%1$s", "TndQuoteVerifyLimitPrice_0",
                        "scm-tnd-common"), sb.toString()));
            }
            if ("2".equals(tendency)) {
                context.setMessage(String.format(ResManager.loadKDString("当前报价趋势为只允许加价，报价不能低于最低限价：%1$s",
                        "TndQuoteVerifyLimitPrice_1", "scm-tnd-common"), sb.toString()));
            }
        }
    }
}
