/*
 * Lists result letters sent to the logged-in supplier, of the six types named below, through the
 * IQueryList hooks. getFilter fixes those types, the approval and sent state, and the current
 * user's suppliers and supplier users. It then and-joins request parameters from
 * buildQfilterByParams. getSelectSet and getOrderBys give the fields and the newest-sent-first
 * order.
 */
package kd.scm.tnd.common.extplugin.openapi;

import java.util.Arrays;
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

public class TndWinNoticeQueryListPlugin implements IQueryList {

    @Override
    public QFilter getFilter(QueryContext queryContext){
        //类型：定标通知书：1，未中标通知书：2，废标通知书：3,中标通知书 ：5,合同草案：6,中止通知书：9
        List<String> typeList = Arrays.asList("1","2","3","5","6","9");
        // Every later condition is and-joined here, so the letter_type parameter can only narrow
        // within these six types: letter_type 5 leaves type 5 only, while 4 matches nothing.
        QFilter filter = new QFilter("supletterstype", QCP.in,typeList);
        //状态 ：C-已审批
        filter.and("entrystatus", QCP.equals,"C");
        //是否已发送：是(1)
        filter.and("issend",QCP.equals,"1");
        //供应商过滤：查当前登录供应商的数据  获取供应商
        String supType = SupplierUtil.getSupType(null);
        //项目单供应商字段名称
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);
        //获取当前登录用户对应的供应商
        List<Long> supIdList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        //构建供应商过滤
        filter.and(new QFilter(filterSupPro + "." + "id", QCP.in, supIdList));
        //供应商用户过滤：查询当前供应商用户对应的数据
        Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
        // Built from the supplier-user ids tied to the current user and applied to the
        // supplieruser field.
        QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser", supplierUserIds);
        filter.and(userFilter);
        if (queryContext.isFilterByParams()) {
            // Null when no parameter applies, in which case only the base filter is returned.
            QFilter paramfilter = buildQfilterByParams(queryContext.getParamMap());
            if (Objects.nonNull(filter) && Objects.nonNull(paramfilter)) {
                filter.and(paramfilter);
            }
            BizLog.log("###TndInviteletterQueryListPlugin getFilter:" + paramfilter);
        }
        return filter;
    }

    @SuppressWarnings("unchecked")
    private QFilter buildQfilterByParams(Map<String, Object> paramMap) {
        QFilter qfilter = null;
        // Known keys: start_date and end_date bound senddate inclusively, search_text matches the
        // project's number or name, and cfmstatus and letter_type filter status and type. Other
        // keys are skipped, and * means no restriction.
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            Object paramVal = param.getValue();
            String paramValStr = String.valueOf(paramVal);
            if ("*".equals(paramValStr)) {
                continue;
            }
            QFilter paramFilter = null;
            if ("start_date".equals(param.getKey())) {
                // yyyy-MM-dd HH:mm:ss
                paramFilter = new QFilter("senddate", QCP.large_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("end_date".equals(param.getKey())) {
                // yyyy-MM-dd HH:mm:ss
                paramFilter = new QFilter("senddate", QCP.less_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("search_text".equals(param.getKey())) {
                // The two alternatives are grouped in this parameter's filter before it is
                // and-joined with the others.
                paramFilter = new QFilter("project.billno", "match", paramValStr);
                paramFilter.or("project.bidname", "match", paramValStr);
            }  else if ("cfmstatus".equals(param.getKey())) {
                if (paramVal instanceof List) {
                    paramFilter = new QFilter("cfmstatus", QCP.in, paramVal);
                } else {
                    paramFilter = new QFilter("cfmstatus", QCP.equals, paramVal);
                }
            } else if ("letter_type".equals(param.getKey())) {
                // A list value gives an in condition and anything else an equality, the same as
                // for cfmstatus.
                if (paramVal instanceof List) {
                    paramFilter = new QFilter("supletterstype", QCP.in, paramVal);
                } else {
                    paramFilter = new QFilter("supletterstype", QCP.equals, paramVal);
                }
            }

            if (null == paramFilter) {
                continue;
            }

            // First usable filter becomes the root; null is returned when no entry produced one.
            if (null == qfilter) {
                qfilter = paramFilter;
            } else {
                qfilter.and(paramFilter);
            }
        }
        return qfilter;
    }

    /**
     * 查询字段
     * @param queryContext
     * @return
     */
    @Override
    public Set<String> getSelectSet(QueryContext queryContext) {
        // The project.* entries read the linked project's number, name, id and stop-bid date; the
        // set drops any duplicates.
        String selectFields ="id,entrystatus,cfmstatus,cfmdate,suppliertype,senddate,replydate,issend,refusenote,billid,supletterstype,project.billno,project.bidname,project.id,org.id,project.stopbiddate";
        String[] selectArray = selectFields.split(",");
        Set<String> selectSet = new HashSet<>(selectArray.length);
        for(String field : selectArray) {
            selectSet.add(field.trim());
        }
        return selectSet;
    }

    /**
     * 排序
     * @param queryContext
     * @return
     */
    @Override
    public String getOrderBys(QueryContext queryContext) {
        //发送时间降序
        return "senddate desc";
    }
}
