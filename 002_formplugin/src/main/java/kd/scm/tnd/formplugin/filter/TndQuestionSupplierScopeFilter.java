/*
 * Shows a supplier user only the questions whose supplierscope multi-value field contains one of
 * the suppliers linked to that user's business partner.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * <p>Title: TndQuestionSupplierScopeFilter</p>
 * <p>Description: 按供应商范围过滤问题</p>
 *
 */
public class TndQuestionSupplierScopeFilter implements IExtFilterPlugin<ExtFilterContext>{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner() ;
		// The supplier list is wrapped in a HashSet because getMultiBaseDataFilter takes a Set,
		// and duplicate ids are dropped on the way.
		QFilter supplierFilter = ExtFilterUtils.getMultiBaseDataFilter("supplierscope", new HashSet<>(supplierIds)) ;
		return getQFilterMap(supplierFilter,null);
	}
}
