/*
 * Restricts the project list to projects that are waiting for quotes in a category the current
 * user's suppliers are approved for. getQFilter chains two lookups: getCategorySet reads audited
 * supplier categories from srm_supcategory, and getProjectSet turns those categories into project
 * ids through src_purlistf7 rows in TOQUOTE status. Both helpers are protected, so subclasses can
 * change how either set is built.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * <p>Title: TndProjectCategoryFilter</p>
 * <p>Description: 按供应商品类过滤待报价项目</p>
 *
 */
public class TndProjectCategoryFilter implements IExtFilterPlugin<ExtFilterContext>{
	
	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		Set<Long> categorySet = getCategorySet();
		Set<Long> projectSet = getProjectSet(categorySet);
		// If either lookup found nothing, projectSet is null and is passed into the "in" condition
		// as it is.
		QFilter qfilter = new QFilter("id","in",projectSet);
		return getQFilterMap(qfilter, null);
	}
	
	/**
	 * Returns null rather than an empty set when no audited category row exists, and getProjectSet
	 * checks for that.
	 */
	protected Set<Long> getCategorySet(){
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		QFilter categoryFilter = new QFilter("supplier.supplier.id", "in", supplierList);
        // Only categories with auditstatus "1" count, so categories still waiting for approval do
        // not open any projects.
        categoryFilter.and("auditstatus", "=", "1");
        String selectFields = "category.id";
        DynamicObjectCollection rows = QueryServiceHelper.query("srm_supcategory", selectFields, categoryFilter.toArray());
        if(rows == null || rows.size() == 0){
        	return null;
        }
        return rows.stream().map(e->e.getLong("category.id")).collect(Collectors.toSet());
	}
	
	protected Set<Long> getProjectSet(Set<Long> categorySet){
		// Covers both the null that getCategorySet returns and an empty set, and skips the query.
		if(categorySet == null || categorySet.size() == 0){
			return null;
		}
		QFilter projectFilter = new QFilter("category.id","in",categorySet);
		// Only purchase-list entries in TOQUOTE status are kept. A category match on an entry in
		// any other status does not expose the project.
		projectFilter.and("entrystatus", "=", ProjectStatusEnums.TOQUOTE.getValue());
		String selectFields = "project.id";
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, projectFilter.toArray());
        if(rows == null || rows.size() == 0){
        	return null;
        }
        return rows.stream().map(e->e.getLong("project.id")).collect(Collectors.toSet());
		
	}

}
