/*
 * Decides whether the supplier's selected quote rows should be submitted, and stamps those rows
 * for the submit. verifyData reads the form's entry rows and looks up the flow-config flag
 * isviesubmitunchange for the bill's source type. When the flag is true, every selected row is
 * stamped; when it is false, a selected row is stamped only if isDataChanged finds a difference
 * from its last-round fields. Stamping writes local-currency prices and amounts, the quote date
 * and ischanged into the model at that row's index. If no selected row was stamped, verification
 * fails. isDataChanged is protected, so a subclass can override what counts as a change.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndQuoteVerifyDataChange implements ITndQuoteVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {

        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");

        // With no rows the method returns without setting verify to false, so an empty grid passes
        // this check.
        if ((purlistObjs == null) || (purlistObjs.size() == 0)) {
            return;
        }

        // The pk of the bill's srctype and the bill's own pk pick the flow-config record that
        // supplies isviesubmitunchange.
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        // 提交报价时该参数为“否”才进行校验（不存在历史报价数据），其他情况正常提交即可（参数为“是”也是提交整个报价单）
        boolean isviesubmitunchange = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isviesubmitunchange", false, SrmCommonUtil.getPkValue(context.getVieBillObj())));
        boolean isDataChanged = Boolean.FALSE;
        // index is the row's position in the whole entry collection, not among selected rows,
        // because setValue addresses grid rows by position; it is incremented for every row.
        int index = 0;
        for (DynamicObject purlistObj : purlistObjs) {
            // Only rows whose srcentryid is in the context's selected set are stamped; the others
            // keep their values.
            if (context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                if (isviesubmitunchange) {
                    // 提交整个报价单
                    context.getView().getModel().setValue("locprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), index);
                    context.getView().getModel().setValue("loctaxprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), index);
                    context.getView().getModel().setValue("locamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), index);
                    context.getView().getModel().setValue("loctaxamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), index);
                    context.getView().getModel().setValue("quotedate", TimeServiceHelper.now(), index);
                    isDataChanged = true;
                    // With the flag true, every selected row is marked changed, even one that is
                    // identical to its last-round values.
                    context.getView().getModel().setValue("ischanged", Boolean.TRUE, index);
                } else if (isDataChanged(purlistObj)) {
                    context.getView().getModel().setValue("locprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), index);
                    context.getView().getModel().setValue("loctaxprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), index);
                    context.getView().getModel().setValue("locamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), index);
                    context.getView().getModel().setValue("loctaxamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), index);
                    context.getView().getModel().setValue("quotedate", TimeServiceHelper.now(), index);
                    // 数据已更新
                    isDataChanged = true;
                    context.getView().getModel().setValue("ischanged", Boolean.TRUE, index);
                }
            }
            index++;
        }

        // Still false when nothing was selected, or when the flag is false and no selected row
        // differed; for example, two selected rows that both equal their last values block the
        // submit.
        if (!isDataChanged) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("您没有选中报价数据，或选中的报价数据无变化，不需要提交。", "TndQuoteVerifyDataChange_1",
                    "scm-tnd-common"));
        }
    }

    /**
     * 判断选中行数据是否变化
     * @param purlistObj 标书报价子项
     */
    protected boolean isDataChanged(DynamicObject purlistObj) {
        
        // Each current field is compared with its last-round counterpart, returning at the first
        // difference; BigDecimal compareTo ignores scale, so 1.0 and 1.00 count as unchanged.
        if (purlistObj.getBigDecimal("vieratio").compareTo(purlistObj.getBigDecimal("lastvieratio")) != 0) {
            return Boolean.TRUE;
        }
        if (purlistObj.getBigDecimal("viediffer").compareTo(purlistObj.getBigDecimal("lastviediffer")) != 0) {
            return Boolean.TRUE;
        }
        // 未税单价
        if (purlistObj.getBigDecimal("price").compareTo(purlistObj.getBigDecimal("lastprice")) != 0) {
            return Boolean.TRUE;
        }
        // 含税单价
        if (purlistObj.getBigDecimal("taxprice").compareTo(purlistObj.getBigDecimal("lasttaxprice")) != 0) {
            return Boolean.TRUE;
        }
        // 税率
        if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")) != SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("lasttaxitem"))) {
            return Boolean.TRUE;
        }
        // 报价币别
        if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")) != SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("lastcurrency"))) {
            return Boolean.TRUE;
        }
        // 是否赠送
        if (purlistObj.getBoolean("ispresent") != purlistObj.getBoolean("lastispresent")) {
            return Boolean.TRUE;
        }
        // 是否废弃
        if (purlistObj.getBoolean("isdiscarded") != purlistObj.getBoolean("lastisdiscarded")) {
            return Boolean.TRUE;
        }

        // Reached only when all eight field pairs match their last-round values, leaving the row
        // unstamped.
        return Boolean.FALSE;
    }

}
