/*
 * Loads the supplier's purchase-list lines for the current project and turns into the entry grid.
 * A single QFilter is built up step by step. Terminated lists are excluded first. When the bill
 * has been published, lines are restricted to the published snapshot. When the bill's managetype
 * is "2", packages the supplier has discarded are excluded. Finally billtype "2" is required, and
 * the filter, with a set of excluded fields, goes to PdsVieHelper.loadVieEntryData for
 * entryentity.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 拟采购清单
 *
 */
public class TndVieInitPurlist implements ITndVieInitStatic {

    private static final long serialVersionUID = 1L;

    public TndVieInitPurlist() {
        super();
    }

    @Override
    public void process(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("supplier", "=", context.getSupplierId());
        qfilter.and("turns", "=", context.getTurns());
        // 过滤已终止的清单
        Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(context.getProjectId());
        // The not-in condition is added only when terminated lists exist, so an empty set never
        // reaches the filter.
        if (purListEndIds.size() > 0) {
            qfilter.and("purlist", "not in", purListEndIds);
        }
        // 从发布的快照中取清单，不从原清单
        if (context.getVieBillObj().getBoolean("isviepublish")) {
            // The quote-bill query uses the filter as built so far (project, supplier, turns and
            // the terminated-list exclusion). Conditions added later, such as package and
            // billtype, do not affect it.
            DynamicObjectCollection billRows = QueryServiceHelper.query("tnd_quotebill", "id",
                qfilter.toArray());
            // Quote bill ids are collected as strings to match against parentid on the snapshot
            // template rows. Those rows' ids then restrict billid on the main filter.
            Set<String> parentIds = billRows.stream()
                .map(e -> e.getString("id"))
                .collect(Collectors.toSet());
            QFilter compFilter = new QFilter("parentid", "in", parentIds);
            DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistcomptpl", "id",
                compFilter.toArray());
            Set<Long> billIds = rows.stream()
                .map(e -> e.getLong("id"))
                .collect(Collectors.toSet());
            qfilter.and("billid", "in", billIds);
        }
        //分包竞价时，过滤该供应商已作废的包的物料
        if (Objects.equals("2", context.getVieBillObj().getString("managetype"))) {
            QFilter supFilter = new QFilter("billid", "=", context.getProjectId());
            supFilter.and("supplier", "=", context.getSupplierId());
            supFilter.and("isdiscard", "=", true);
            // Packages the supplier has discarded for this project are collected, and their lines
            // are excluded only when at least one exists.
            DynamicObjectCollection cols = QueryServiceHelper.query("src_bidopensupplier", "package",
                supFilter.toArray());
            Set<Long> packageIds = cols.stream()
                .map(e -> e.getLong("package"))
                .collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(packageIds)) {
                qfilter.and("package", "not in", packageIds);
            }
        }
        qfilter.and("billtype", "=", "2");
        BizLog.log("###TndVieInitPurlist builderFilter:" + qfilter.toString());
        PdsVieHelper.loadVieEntryData(context, context.getView(), "src_purlistf7", qfilter, this.setExcFields(),
                "entryentity");

    }

    /**
     * Field names handed to loadVieEntryData as its exclusion set. Many are last-prefixed and
     * local-currency fields that TndVieInitLastQuote fills later from the previous quote.
     */
    protected Set<String> setExcFields() {
        Set<String> excFields = new HashSet<String>(16);
        excFields.add("rank");
        excFields.add("optimalprice");
        excFields.add("optimaltaxprice");
        excFields.add("optimalsupplier");
        excFields.add("lastvieratio");
        excFields.add("lastviediffer");
        excFields.add("lastprice");
        excFields.add("lasttaxprice");
        excFields.add("lasttaxitem");
        excFields.add("lastcurrency");
        excFields.add("lastispresent");
        excFields.add("lastisdiscarded");
        excFields.add("locprice");
        excFields.add("loctaxprice");
        excFields.add("locamount");
        excFields.add("loctaxamount");
        excFields.add("note");
        excFields.add("quotedate");
        excFields.add("packagename");
        return excFields;
    }

}
