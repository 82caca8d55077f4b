/*
 * Shows a question to the current user when any of three conditions holds: the user is one of the
 * supplier users on the question, created it, or is recorded as its responder.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 
 * <p>Title: TndQuestionSupplierUserFilter</p>
 * <p>Description: 按供应商用户、创建人或答复人过滤问题</p>
 *
 */
public class TndQuestionSupplierUserFilter implements IExtFilterPlugin<ExtFilterContext>{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
		QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser", supplierUserIds);
		// Both ORs are added to the supplier-user filter, so any one of the three conditions is
		// enough for a question to match.
		userFilter.or(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
		userFilter.or(new QFilter("responder", "=", RequestContext.get().getCurrUserId()));
		return getQFilterMap(userFilter,null);
	}

}
