/*
 * Lists tender bills for the logged-in supplier through the IQueryList hooks. getFilter excludes
 * the projects returned by TndListFilterUtil.getProjectByUnConfirm and restricts to the current
 * user's supplier users and suppliers. It then and-joins request parameters built by
 * buildQfilterByParams. getSelectSet and getOrderBys give the fields and the newest-created-first
 * order.
 */
package kd.scm.tnd.common.extplugin.openapi;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.logging.BizLog;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.openapi.IQueryList;
import kd.scm.pds.common.extplugin.openapi.QueryContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.tnd.common.util.TndListFilterUtil;

public class TndTenderBillQueryListPlugin implements IQueryList {

    @Override
    public QFilter getFilter(QueryContext queryContext) {
        List<Long> projectIds = TndListFilterUtil.getProjectByUnConfirm();
        // Base condition: the project must not be in that list. The supplier-user and supplier
        // conditions below are added to it.
        QFilter qFilter = new QFilter("project", QCP.not_in, projectIds);
        Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
        QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser", supplierUserIds);
        qFilter.and(userFilter);

        String supType = SupplierUtil.getSupType(null);
        // The field holding the supplier depends on the supplier type, so the id condition is
        // built on that field name.
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);
        //构建供应商过滤
        qFilter.and(new QFilter(filterSupPro + "." + "id", QCP.in, PdsCommonUtils.getSupplierByUserOfBizPartner()));

        if (queryContext.isFilterByParams()) {
            // Null when no parameter applies, in which case only the base filter is returned.
            QFilter paramfilter = buildQfilterByParams(queryContext.getParamMap());
            if (Objects.nonNull(qFilter) && Objects.nonNull(paramfilter)) {
                qFilter.and(paramfilter);
            }
            BizLog.log("###TndTenderQueryListPlugin getFilter:" + paramfilter);
        }

        return qFilter;

    }

    @SuppressWarnings("unchecked")
    private QFilter buildQfilterByParams(Map<String, Object> paramMap) {
        QFilter qfilter = null;

        // Known keys: start_date and end_date bound createtime, and start_stopbiddate and
        // end_stopbiddate bound deadline, all inclusively. search_text, project_openstatus and
        // billstatus are also handled; other keys are skipped.
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            Object paramVal = param.getValue();
            String paramValStr = String.valueOf(paramVal);
            // A value of * means no restriction for that key.
            if ("*".equals(paramValStr)) {
                continue;
            }

            QFilter paramFilter = null;
            if ("start_date".equals(param.getKey())) {
                // yyyy-MM-dd HH:mm:ss
                paramFilter = new QFilter("createtime", QCP.large_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("end_date".equals(param.getKey())) {
                // yyyy-MM-dd HH:mm:ss
                paramFilter = new QFilter("createtime", QCP.less_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("search_text".equals(param.getKey())) {
                // Text matches the bill number or the linked project's name or number. The three
                // alternatives are grouped in this one filter before the and.
                paramFilter = new QFilter("billno", "match", paramValStr);
                paramFilter.or("project.bidname", "match", paramValStr);
                paramFilter.or("project.billno", "match", paramValStr);
            } else if ("start_stopbiddate".equals(param.getKey())) {
                // yyyy-MM-dd HH:mm:ss
                paramFilter = new QFilter("deadline", QCP.large_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("end_stopbiddate".equals(param.getKey())) {
                // yyyy-MM-dd HH:mm:ss
                paramFilter = new QFilter("deadline", QCP.less_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("project_openstatus".equals(param.getKey())) {
                // A list gives an in condition and a single value an equality; for example, a list
                // of two statuses keeps bills whose project has either one.
                if (paramVal instanceof List) {
                    paramFilter = new QFilter("project.openstatus", QCP.in, paramVal);
                } else {
                    paramFilter = new QFilter("project.openstatus", QCP.equals, paramVal);
                }
            } else if ("billstatus".equals(param.getKey())) {
                if (paramVal instanceof List) {
                    paramFilter = new QFilter("billstatus", QCP.in, paramVal);
                } else {
                    paramFilter = new QFilter("billstatus", QCP.equals, paramVal);
                }
            }

            if (null == paramFilter) {
                continue;
            }

            // First usable filter becomes the root and the rest are and-joined; null is returned
            // if nothing applied.
            if (null == qfilter) {
                qfilter = paramFilter;
            } else {
                qfilter.and(paramFilter);
            }
        }
        return qfilter;

    }

    @Override
    public Set<String> getSelectSet(QueryContext queryContext) {
        StringBuilder selectFieldsSb = new StringBuilder();
        // Built in pieces, each ending with a comma so the split yields whole names; a missing
        // comma would merge two names into one.
        selectFieldsSb.append("id,billno,billstatus,auditdate,modifytime,createtime,parentid,lastupdatetime,");
        selectFieldsSb.append("billdate,issplitdoc,bizstatus,isadd,deadline,isneedbiddoc,suppliertype,remark,turns,sumamount,sumtaxamount,");
        selectFieldsSb.append("supplierip,isnotice,ispuragent,isquote,istender,number,supplier.id,supplier.number,supplier.name,");
        selectFieldsSb.append("bizpartner.id,bizpartner.number,bizpartner.name,");
        // project.openstatus and project.bidname are the same fields the parameter filters use.
        selectFieldsSb.append("project.billno,project.openstatus,project.bidname,");
        selectFieldsSb.append("currency.id,org.id");
        String[] selectArray = selectFieldsSb.toString().split(",");
        Set<String> selectSet = new HashSet<>(selectArray.length);
        for (String field : selectArray) {
            selectSet.add(field.trim());
        }
        return selectSet;
    }

    @Override
    public String getOrderBys(QueryContext queryContext) {
        return "createtime desc";
    }

}
