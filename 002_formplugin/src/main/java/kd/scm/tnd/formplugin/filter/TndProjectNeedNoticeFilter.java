/*
 * Limits projects to those a supplier may see according to sourcing notices. It first collects the
 * source bill ids of audited src_sourcenotice rows that are either not scope-restricted or list
 * one of the current suppliers. It then queries tnd_apply for projects with tendertype "2" that
 * either need no notice or appear in that id set, and filters the list by those ids.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * <p>Title: TndProjectNeedNoticeFilter</p>
 * <p>Description: 按寻源公告范围过滤项目</p>
 *
 */
public class TndProjectNeedNoticeFilter implements IExtFilterPlugin<ExtFilterContext>{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {	
		// 当前供应商可见的已审核寻源公告对应的项目
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		QFilter billFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		// A notice whose supscope is not "2" is treated as visible to all suppliers. A scope "2"
		// notice counts only when one of the current suppliers is in its entry rows.
		QFilter scopeFilter = new QFilter("supscope", "!=", "2");
		scopeFilter.or(new QFilter("entryentity.supplier", "in", supplierList));	
		DynamicObjectCollection rows = QueryServiceHelper.query("src_sourcenotice","srcbillid" ,billFilter.and(scopeFilter).toArray());
	    Set<Long> scopeProjectIds = rows.stream().map(e -> e.getLong("srcbillid")).collect(Collectors.toSet());
		
		// 无需公告或在公告范围内的项目
		QFilter tentypeFilter = new QFilter("tendertype", "=", "2");
		QFilter noticeFilter = new QFilter("srctype.isneednotice", "=", "0");
		// A project passes if its source type does not require a notice, or if an in-scope notice
		// points to it through srcbillid.
		noticeFilter.or(new QFilter("id", "in", scopeProjectIds));
		rows = QueryServiceHelper.query("tnd_apply","id", tentypeFilter.and(noticeFilter).toArray());			
	    Set<Long> projectIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		
		QFilter qfilter = new QFilter("id", "in", projectIds);
		return getQFilterMap(qfilter,null);
	}
}
