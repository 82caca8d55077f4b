// Stand-in for the sibling library: SrcCalImpl, the hall's ICal (price <-> taxprice by the tax rate %, then amounts by qty; a typed amount gives the unit prices and the other amount), at the currency's precisions.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.cal.ICal;

/**
 * Recomputes a row's prices and amounts after one field changes: a typed amount gives the unit
 * prices through qty, otherwise price and taxprice convert by 1 + taxrate/100, and the amounts
 * then follow from qty.
 */
public class SrcCalImpl implements ICal {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    @Override
    public void calByChange(DynamicObject row, String changedField) {
        if ("taxitem".equals(changedField) && row.getDynamicObject("taxitem") != null) {
            row.set("taxrate", row.getDynamicObject("taxitem").getBigDecimal("taxrate"));
        }
        DynamicObject currency = row.getDynamicObject("currency");
        int pricePrecision = currency == null || currency.getInt("priceprecision") <= 0 ? 4 : currency.getInt("priceprecision");
        int amtPrecision = currency == null || currency.getInt("amtprecision") <= 0 ? 2 : currency.getInt("amtprecision");
        BigDecimal rate = BigDecimal.ONE.add(row.getBigDecimal("taxrate").divide(HUNDRED));
        BigDecimal qty = row.getBigDecimal("qty");
        BigDecimal price = row.getBigDecimal("price");
        BigDecimal taxPrice = row.getBigDecimal("taxprice");
        BigDecimal amount = row.getBigDecimal("amount");
        BigDecimal taxAmount = row.getBigDecimal("taxamount");
        if ("amount".equals(changedField)) {
            price = amount.divide(qty, pricePrecision, RoundingMode.HALF_UP);
            taxPrice = price.multiply(rate).setScale(pricePrecision, RoundingMode.HALF_UP);
            taxAmount = amount.multiply(rate).setScale(amtPrecision, RoundingMode.HALF_UP);
        } else if ("taxamount".equals(changedField)) {
            taxPrice = taxAmount.divide(qty, pricePrecision, RoundingMode.HALF_UP);
            price = taxPrice.divide(rate, pricePrecision, RoundingMode.HALF_UP);
            amount = taxAmount.divide(rate, amtPrecision, RoundingMode.HALF_UP);
        } else {
            // With no currency, a changed price of 10 at taxrate 13 and qty 3 gives taxprice
            // 11.3000, amount 30.00 and taxamount 33.90.
            if ("price".equals(changedField) || !"taxprice".equals(changedField) && taxPrice.signum() == 0) {
                taxPrice = price.multiply(rate).setScale(pricePrecision, RoundingMode.HALF_UP);
            } else {
                price = taxPrice.divide(rate, pricePrecision, RoundingMode.HALF_UP);
            }
            amount = price.multiply(qty).setScale(amtPrecision, RoundingMode.HALF_UP);
            taxAmount = taxPrice.multiply(qty).setScale(amtPrecision, RoundingMode.HALF_UP);
        }
        row.set("price", price);
        row.set("taxprice", taxPrice);
        row.set("amount", amount);
        row.set("taxamount", taxAmount);
    }
}
