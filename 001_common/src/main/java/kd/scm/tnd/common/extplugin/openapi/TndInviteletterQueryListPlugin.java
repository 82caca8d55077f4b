/*
 * Lists invitation letters sent to the logged-in supplier through the IQueryList hooks. getFilter
 * fixes the letter type and the approval and sent state, then restricts to the current user's
 * suppliers and supplier users before and-joining any request parameters built by
 * buildQfilterByParams. getSelectSet and getOrderBys give the fields and the newest-sent-first
 * order.
 */
package kd.scm.tnd.common.extplugin.openapi;

import java.util.Collections;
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

/**
 * 招投标-邀请函查询列表插件
 *
 */
public class TndInviteletterQueryListPlugin implements IQueryList {

	@Override
	public QFilter getFilter(QueryContext queryContext){
		//函件类型：4
		List<String> typeList = Collections.singletonList("4");
		// All later conditions are and-joined onto this one: approved, sent letters of type 4 for
		// the current user's suppliers. The supplier is checked through a field whose name depends
		// on the supplier type.
		QFilter filter = new QFilter("supletterstype",QCP.in,typeList);
		//状态 ：C-已审批
		filter.and("entrystatus",QCP.equals,"C");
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
			// Parameter conditions only narrow the base filter. When none apply, the base filter
			// is returned as it is.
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
		// project's number or name, and cfmstatus filters confirmation status. Other keys are
		// skipped, and * means no restriction.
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
				paramFilter = new QFilter("project.billno", "match", paramValStr);
				paramFilter.or("project.bidname", "match", paramValStr);
			}  else if ("cfmstatus".equals(param.getKey())) {
				// A list value becomes an in condition and anything else an equality; for example,
				// [A, B] gives cfmstatus in (A, B).
				if (paramVal instanceof List) {
					paramFilter = new QFilter("cfmstatus", QCP.in, paramVal);
				} else {
					paramFilter = new QFilter("cfmstatus", QCP.equals, paramVal);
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
		// The project.* entries read the linked project's number, name, id and stop-bid date.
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
