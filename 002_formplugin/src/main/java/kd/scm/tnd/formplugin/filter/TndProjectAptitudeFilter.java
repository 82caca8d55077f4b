/*
 * Hides every tender project from a supplier user who already has a pre-qualification record. It
 * does this with an id-equals-0 filter that is meant to match nothing; otherwise it hands a null
 * filter to getQFilterMap and adds no restriction.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

/**
 * 
 * <p>Title: TndProjectAptitudeFilter</p>
 * <p>Description: 预审项目过滤</p>
 *
 */
public class TndProjectAptitudeFilter implements IExtFilterPlugin<ExtFilterContext>{

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		QFilter qfilter = null;
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		// The suppliers linked to the current user's business partner go into isSupplierAptitude;
		// any non-empty result triggers the blocking filter.
		if (TndApplyUtils.isSupplierAptitude(supplierList).size() > 0) {
			// 存在预审记录时不返回任何项目
			qfilter = new QFilter("id", "=", 0L);
		}
		return getQFilterMap(qfilter, null);
	}
	
}
