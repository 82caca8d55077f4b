/*
 * Serves the tender-application list through the IQueryList hooks: getFilter builds the query
 * condition, getSelectSet and getOrderBys give the fields and the sort, and handleQueryData
 * post-processes the fetched rows. The condition starts from the extension filter configured for
 * tnd_apply. When the context asks for it, request parameters are added as and-joined conditions.
 * Enrollment status is not part of the query: handleQueryData works it out per row from enrollment
 * and invitation sets looked up once for the whole page, writes it into enrollstatus and, if
 * requested, drops rows whose status is not in the given list.
 */
package kd.scm.tnd.common.extplugin.openapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.openapi.IQueryList;
import kd.scm.pds.common.extplugin.openapi.QueryContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

public class TndApplyQueryListPlugin implements IQueryList {

    @Override
    public QFilter getFilter(QueryContext queryContext) {
    	// Extension filter configured for tnd_apply; it may be null, and the merge below allows
    	// for that.
    	QFilter qFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", null , null);
    	if (queryContext.isFilterByParams()) {
    		QFilter paramfilter = buildQfilterByParams(queryContext.getParamMap());
    		// Parameter conditions are added onto the extension filter, or stand alone when no
    		// extension filter is configured.
    		if (Objects.isNull(qFilter)) {
    			qFilter = paramfilter;
    		} else if (Objects.nonNull(paramfilter)) {
    			qFilter.and(paramfilter);
    		}
    		BizLog.log("###TndApplyQueryListPlugin getFilter:" + paramfilter);
    	}
        return qFilter;
    }

	@SuppressWarnings("unchecked")
	private QFilter buildQfilterByParams(Map<String, Object> paramMap) {
		QFilter qfilter = null;
		// Each entry with a known key yields one filter, and other keys are skipped, enrollstatus
		// among them, since it is applied in handleQueryData. For example, start_date plus
		// search_text gives billdate >= that time and (billno match text or bidname match text).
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
				paramFilter = new QFilter("billdate", QCP.large_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
			} else if ("end_date".equals(param.getKey())) {
				// yyyy-MM-dd HH:mm:ss
				paramFilter = new QFilter("billdate", QCP.less_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
			} else if ("search_text".equals(param.getKey())) {
				// The or alternative is attached to this parameter's own filter before it joins
				// the others, so both stay one unit under the and.
				paramFilter = new QFilter("billno", "match", paramValStr);
				paramFilter.or("bidname", "match", paramValStr);
			} else if ("start_stopbiddate".equals(param.getKey())) {
				// yyyy-MM-dd HH:mm:ss
				paramFilter = new QFilter("stopbiddate", QCP.large_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
			} else if ("end_stopbiddate".equals(param.getKey())) {
				// yyyy-MM-dd HH:mm:ss
				paramFilter = new QFilter("stopbiddate", QCP.less_equals, DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
			}

			if (null == paramFilter) {
				continue;
			}
			
			// The first usable parameter filter becomes the root. Null is returned when no entry
			// produced a filter.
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
        // replydate and stopbiddate must stay in this list because handleQueryData reads them to
        // compute each row's status.
        String selectFields = "id,billno,billstatus,auditdate,modifytime,createtime,parentid,lastupdatetime,billdate,bizstatus,"
            		+ "suppliertype,bidname,replydate,tendertype,purdecision,enrollstatus,stopbiddate,ismultipackage,tieredtype,applytime,org.name";
        String[] selectArray = selectFields.split(",");
        Set<String> selectSet = new HashSet<>(selectArray.length);
        for(String field : selectArray) {
            // Each name is trimmed in case it carries spaces, and the set drops duplicates.
            selectSet.add(field.trim());
        }
        return selectSet;
    }
   
    @Override
    public String getOrderBys(QueryContext queryContext) {

        return "billdate desc, createtime desc";
    }
    
    @Override
	public DynamicObject[] handleQueryData(QueryContext queryContext, DynamicObject[] rows){
		// Supplier ids of the current user's business partner; enrollment and invitation are
		// checked against these for every row.
		List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
		
		List<Long> projectIds = new ArrayList<>(rows.length);
		
		for(DynamicObject obj : rows) {
			projectIds.add(obj.getLong("id"));
		}
		//已报名
        Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);
        //已邀请
        Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);
        
        List<DynamicObject> handleObjs = new ArrayList<>(rows.length);
        
        Object paramVal = queryContext.getParamMap().get("enrollstatus");
        String paramValStr = String.valueOf(paramVal);
        List<String> enrollStatus = new ArrayList<>();
        
        boolean filterEnrollStatus = false;
        // Filtering happens only when the enrollstatus parameter is a list. A * or a single
        // non-list value leaves every row in, still with its status set.
        if(!"*".equals(paramValStr) && (paramVal instanceof List)) {
        	filterEnrollStatus = true;
        	enrollStatus = (List<String>) paramVal;
        }
        for(DynamicObject obj : rows) {
        	String rowEnrollStatus = TndApplyUtils.getEnrollStatus(obj, enrollIds, inviteIds, obj.getDate("replydate"), obj.getDate("stopbiddate"));
        	if(filterEnrollStatus) {
        		// Rows are removed after the query, so the returned array can be shorter than the
        		// page that was fetched.
        		if(enrollStatus.contains(rowEnrollStatus)) {
        			obj.set("enrollstatus", rowEnrollStatus);
        			handleObjs.add(obj);
        		}
        	} else {
        		obj.set("enrollstatus", rowEnrollStatus);
        		handleObjs.add(obj);
        	}
		}
        
        return	handleObjs.toArray(new DynamicObject[0]);
	}
	
}
