// Stand-in for the sibling library: Cal4DynamicObj, recomputes entry amounts from quantity, price and tax rate.
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

public class Cal4DynamicObj {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** per entry row: the missing one of price / taxprice from the other and taxrate (%), then amount, taxamount, tax by qty */
    public static void calByQty(DynamicObject bill, String entryKey) {
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            BigDecimal qty = row.getBigDecimal("qty");
            BigDecimal price = row.getBigDecimal("price");
            BigDecimal taxPrice = row.getBigDecimal("taxprice");
            BigDecimal rate = BigDecimal.ONE.add(row.getBigDecimal("taxrate").divide(HUNDRED));
            if (taxPrice.signum() == 0 && price.signum() != 0) {
                taxPrice = price.multiply(rate).setScale(4, RoundingMode.HALF_UP);
                row.set("taxprice", taxPrice);
            } else if (price.signum() == 0 && taxPrice.signum() != 0) {
                price = taxPrice.divide(rate, 4, RoundingMode.HALF_UP);
                row.set("price", price);
            }
            BigDecimal amount = qty.multiply(price).setScale(2, RoundingMode.HALF_UP);
            BigDecimal taxAmount = qty.multiply(taxPrice).setScale(2, RoundingMode.HALF_UP);
            row.set("amount", amount);
            row.set("taxamount", taxAmount);
            row.set("tax", taxAmount.subtract(amount));
        }
    }
}
