// Stand-in for the sibling library: SrcExchangeRateUtils (a quote row's values between its currency and the local currency loccurr, by the row's exrate or a seeded exrate row: currency, loccurr, rate).
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcExchangeRateUtils {

    /** the local value of the row's field: value x rate, at the local currency's precision */
    public static BigDecimal calcLocalValue(DynamicObject row, String field, String precisionField) {
        BigDecimal value = row.getBigDecimal(field).multiply(rate(row));
        return scale(value, row.getDynamicObject("loccurr") != null ? row.getDynamicObject("loccurr") : row.getDynamicObject("currency"), precisionField);
    }

    /** the row's field, held in local currency, in the row's currency: value / rate */
    public static BigDecimal calcValue(DynamicObject row, String field, String precisionField) {
        BigDecimal value = row.getBigDecimal(field).divide(rate(row), 10, RoundingMode.HALF_UP);
        return scale(value, row.getDynamicObject("currency"), precisionField);
    }

    /** puts the seeded rate into the row's exrate; a missing one is told in msg */
    public static BigDecimal getExchangeRate(DynamicObject row, StringBuilder msg, Map<String, Object> cache) {
        DynamicObject cur = row.getDynamicObject("currency");
        DynamicObject loc = row.getDynamicObject("loccurr");
        if (cur == null || loc == null || cur.getLong("id") == loc.getLong("id")) {
            row.set("exrate", BigDecimal.ONE);
            return BigDecimal.ONE;
        }
        String key = cur.getLong("id") + "_" + loc.getLong("id");
        if (!cache.containsKey(key)) {
            QFilter filter = new QFilter("currency", "=", cur.getLong("id")).and("loccurr", "=", loc.getLong("id"));
            DynamicObject rate = QueryServiceHelper.queryOne("exrate", "rate", filter.toArray());
            cache.put(key, rate == null ? null : rate.getBigDecimal("rate"));
        }
        BigDecimal rate = (BigDecimal) cache.get(key);
        if (rate == null) {
            msg.append(cur.getString("name")).append(" -> ").append(loc.getString("name")).append('\n');
            return null;
        }
        row.set("exrate", rate);
        return rate;
    }

    private static BigDecimal rate(DynamicObject row) {
        BigDecimal rate = row.getBigDecimal("exrate");
        return rate.signum() > 0 ? rate : BigDecimal.ONE;
    }

    private static BigDecimal scale(BigDecimal value, DynamicObject currency, String precisionField) {
        int precision = currency == null ? 0 : currency.getInt(precisionField);
        return value.setScale(precision > 0 ? precision : 4, RoundingMode.HALF_UP);
    }
}
