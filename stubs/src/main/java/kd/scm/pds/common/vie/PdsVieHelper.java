// Stand-in for the sibling library: PdsVieHelper, the bidding hall over the store (src_competebill with its round rows
// turnsentry, the supplier's lines src_purlistf7, saved quotes src_vie_detailf7, the supplier's hall state src_viesupplier).
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsVieHelper {

    private static final Map<Long, String> REDIS_INIT = new HashMap<>();

    public static PdsVieContext getContextInstance() {
        return new PdsVieContext();
    }

    /** the auction bill; it shares the project's id */
    public static DynamicObject getVieBillObj(long projectId) {
        return BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
    }

    /** the last round row of the bill for the quote turns, or null */
    public static DynamicObject getLastVieTurnsObj(DynamicObject vieBill, String turns) {
        DynamicObject last = null;
        for (DynamicObject row : vieBill.getDynamicObjectCollection("turnsentry")) {
            if (row.getString("turns").equals(turns)) {
                last = row;
            }
        }
        return last;
    }

    /** the quote bill's hall parameters, or null when it is no competitive quote bill */
    public static Map<String, Object> getQuoteBillMap(long quoteBillId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(quoteBillId, "tnd_quotebill");
        if (bill == null || !bill.getBoolean("iscompete")) {
            return null;
        }
        DynamicObject vieBill = getVieBillObj(bill.getLong("project.id"));
        DynamicObject round = vieBill == null ? null : getLastVieTurnsObj(vieBill, bill.getString("turns"));
        Map<String, Object> map = new HashMap<>();
        map.put("projectid", bill.getLong("project.id"));
        map.put("billid", quoteBillId);
        map.put("supplierid", bill.getLong("supplier.id"));
        map.put("suppliername", bill.getString("supplier.name"));
        map.put("turns", bill.getString("turns"));
        map.put("vieturns", round == null ? VieTurnsEnums.VIE01.getValue() : round.getString("vieturns"));
        return map;
    }

    /** copies the bill's hall parameters onto the hall's head */
    public static void setVieParameter(IFormView view) {
        Object projectId = view.getFormShowParameter().getCustomParams().get("projectid");
        DynamicObject vieBill = getVieBillObj(DynamicObject.toLong(projectId));
        for (String key : new String[] { "srcrefreshtimes", "tndrefreshtimes", "autosavetimes", "submittype" }) {
            view.getModel().setValue(key, vieBill.get(key));
        }
    }

    /** the supplier's lines into the hall's entry (see PdsCommonUtils.createEntryEntity), with a new row's ischanged false */
    public static void loadVieEntryData(PdsVieContext context, IFormView view, String entity, QFilter filter,
            Set<String> excFields, String entryKey) {
        PdsCommonUtils.createEntryEntity(view, entity, filter, excFields, entryKey);
        for (DynamicObject row : view.getModel().getEntryEntity(entryKey)) {
            row.values().putIfAbsent("ischanged", Boolean.FALSE);
        }
    }

    private static List<DynamicObject> quotes(PdsVieContext context) {
        QFilter filter = new QFilter("project", "=", context.getProjectId());
        if (context.isBidCountByTurns()) {
            filter.and("turns", "=", context.getTurns()).and("vieturns", "=", context.getVieturns());
        }
        return new ArrayList<>(QueryServiceHelper.query("src_vie_detailf7", "supplier, purlist, purlist.package packageid", filter.toArray()));
    }

    private static Map<String, Integer> count(PdsVieContext context, String field) {
        Map<String, Integer> map = new HashMap<>();
        for (DynamicObject quote : quotes(context)) {
            String x = field == null ? String.valueOf(context.getProjectId()) : quote.getString(field);
            map.merge(quote.getString("supplier") + "_" + x, 1, Integer::sum);
        }
        return map;
    }

    /** saved quote rows per supplierId_projectId */
    public static Map<String, Integer> getHasBidCountMapByProject(PdsVieContext context) {
        return count(context, null);
    }

    /** saved quote rows per supplierId_packageId */
    public static Map<String, Integer> getHasBidCountMapByPackage(PdsVieContext context) {
        return count(context, "packageid");
    }

    /** saved quote rows per supplierId_purlistId */
    public static Map<String, Integer> getHasBidCountMapByPurlist(PdsVieContext context) {
        return count(context, "purlist");
    }

    private static int rest(PdsVieContext context, Integer has) {
        return Math.max(context.getVieBillObj().getInt("bidcount") - (has == null ? 0 : has), 0);
    }

    /** each line's remaining bids: the bill's bid count less the line's saved quotes */
    public static void setRestBidCountByPurlist(PdsVieContext context, Map<String, Integer> hasBidCountMap) {
        IDataModel model = context.getView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            String key = rows.get(i).getString("supplier.id") + "_" + rows.get(i).getString("purlist.id");
            model.setValue("restofbidcount2", rest(context, hasBidCountMap.get(key)), i);
        }
    }

    /** the head's remaining bids in the project */
    public static void setRestofBidCount(PdsVieContext context) {
        String key = context.getSupplierId() + "_" + context.getProjectId();
        context.getView().getModel().setValue("restofbidcount", rest(context, getHasBidCountMapByProject(context).get(key)));
    }

    /** the head's allowed bid count */
    public static void setBidCount(PdsVieContext context) {
        context.getView().getModel().setValue("bidcount", context.getVieBillObj().getInt("bidcount"));
    }

    /** the supplier's saved quotes per purlist id, newest first */
    public static Map<String, List<DynamicObject>> getSupplierQuoteMap(PdsVieContext context) {
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("supplier", "=", context.getSupplierId());
        List<DynamicObject> quotes = new ArrayList<>();
        for (DynamicObject quote : BusinessDataServiceHelper.load("src_vie_detailf7", "*", filter.toArray())) {
            quotes.add(0, quote);
        }
        Map<String, List<DynamicObject>> map = new LinkedHashMap<>();
        for (DynamicObject quote : quotes) {
            map.computeIfAbsent(quote.getString("purlist.id"), k -> new ArrayList<>()).add(quote);
        }
        return map;
    }

    /** the supplier's hall state row (src_viesupplier), new when none */
    private static DynamicObject supplierState(PdsVieContext context, long supplierId) {
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("supplier", "=", supplierId);
        DynamicObject state = BusinessDataServiceHelper.loadSingle("src_viesupplier", "*", filter.toArray());
        if (state == null) {
            state = BusinessDataServiceHelper.newDynamicObject("src_viesupplier");
            state.set("project", context.getProjectId());
            state.set("supplier", supplierId);
        }
        return state;
    }

    private static void save(DynamicObject state, String key, Object value) {
        state.set(key, value);
        SaveServiceHelper.save(new DynamicObject[] { state });
    }

    public static void setSupplierCommitData(PdsVieContext context, String flag) {
        save(supplierState(context, context.getSupplierId()), "iscommit", flag);
    }

    /** the supplier's time of joining (isRefresh false; "0" on leaving) or of the last refresh */
    public static void setSupplierOnlineStatus(PdsVieContext context, String time, boolean isRefresh) {
        save(supplierState(context, context.getSupplierId()), isRefresh ? "refreshtime" : "jointime", time);
    }

    /** the newest buyer notice (pause A, finish B, restart E, delay F) not yet shown to the supplier, else null */
    public static Object getSupplierVieMessage(PdsVieContext context, long supplierId) {
        DynamicObject state = supplierState(context, supplierId);
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("opkey", "in", new String[] { "A", "B", "E", "F" })
                .and("id", ">", state.getLong("lastmsgid"));
        DynamicObjectCollection logs = QueryServiceHelper.query("pds_bizoperatelog", "id", filter.toArray(), "id desc");
        if (logs.isEmpty()) {
            return null;
        }
        save(state, "lastmsgid", logs.get(0).getLong("id"));
        return logs.get(0).getLong("id");
    }

    /** the count-down of the hall's automatic refresh starts from the given seconds */
    public static void setAutoRefreshTimes(IFormView view, int seconds) {
        CountDown countDown = view.getControl("autorefresh_cd");
        if (countDown != null) {
            countDown.setDuration(seconds);
        }
    }

    /** appends the row when the local price breaks the limit: above it with tendency 1, below it with 2 */
    public static StringBuilder verifyLimitPrice(StringBuilder sb, String taxtype, String tendency, DynamicObject row,
            BigDecimal locPrice, BigDecimal limitPrice, int precision) {
        if (limitPrice.signum() > 0 && breaks(tendency, locPrice, limitPrice)) {
            sb.append(row.getString("materialnane")).append('(').append(locPrice.setScale(precision, RoundingMode.HALF_UP))
                    .append(" / ").append(limitPrice.setScale(precision, RoundingMode.HALF_UP)).append(")\n");
        }
        return sb;
    }

    /** appends the row when the price goes against the tendency: up with 1, down with 2 */
    public static StringBuilder verifyTendency(StringBuilder sb, String taxtype, String tendency, DynamicObject row,
            BigDecimal refPrice, BigDecimal price, int precision) {
        if (breaks(tendency, price, refPrice)) {
            sb.append(row.getString("materialnane")).append('(').append(price.setScale(precision, RoundingMode.HALF_UP))
                    .append(" / ").append(refPrice.setScale(precision, RoundingMode.HALF_UP)).append(")\n");
        }
        return sb;
    }

    private static boolean breaks(String tendency, BigDecimal price, BigDecimal ref) {
        return "1".equals(tendency) ? price.compareTo(ref) > 0 : "2".equals(tendency) && price.compareTo(ref) < 0;
    }

    public static boolean isInitializeRedisCache(PdsVieContext context) {
        return !"0".equals(REDIS_INIT.get(context.getProjectId()));
    }

    public static void allowInitializeRedisCache(PdsVieContext context, String flag) {
        REDIS_INIT.put(context.getProjectId(), flag);
    }

    /** the titles of the auction pattern (1 unit price, 2 ratio, 3 difference) and of its range columns */
    public static Map<String, String> getViePatternTitle(String viePattern, String taxtype) {
        Map<String, String> map = new HashMap<>();
        String name;
        String field;
        if ("2".equals(viePattern)) {
            name = "比率竞价";
            field = "比率(%)";
        } else if ("3".equals(viePattern)) {
            name = "差价竞价";
            field = "价差";
        } else {
            name = "单价竞价";
            field = "2".equals(taxtype) ? "未税单价" : "含税单价";
        }
        map.put("viepattern", name);
        map.put("viefrom", field + "从");
        map.put("vieto", field + "至");
        return map;
    }

    public static String getTaxType(DynamicObject vieBill) {
        return vieBill.getString("taxtype");
    }
}
