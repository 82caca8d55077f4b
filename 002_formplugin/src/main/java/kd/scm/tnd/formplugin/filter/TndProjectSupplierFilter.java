/*
 * Limits projects to those that invite one of the current user's suppliers and that are assigned
 * to one of the current supplier users. It reads src_supplierinvite rows matching both conditions
 * and collects their billid values as project ids. The field compared against those ids depends on
 * the calling form: "project" for tnd_question, "id" for every other form.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 
 * <p>Title: TndProjectSupplierFilter</p>
 * <p>Description: 按邀请供应商过滤项目</p>
 *
 */
public class TndProjectSupplierFilter implements IExtFilterPlugin<ExtFilterContext>{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		QFilter inviteFilter = new QFilter("isinvite", "=", "1");
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		// The supplier type parameter decides how the invite's supplier field is reached. With no
		// value or "bd_supplier" it uses supplier.id; any other type goes one level deeper through
		// supplier.supplier.id.
		Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
		if(supplierType == null || "".equals(supplierType) || "bd_supplier".equals(supplierType.toString())){
			inviteFilter.and("supplier.id", "in", supplierList);        	
        }else{
        	inviteFilter.and("supplier.supplier.id", "in", supplierList);
        }
		
		// 增加供应商用户筛选		
		Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
        // The supplier-user condition is ANDed onto the invite filter, so an invite only counts if
        // it also matches supplieruser.
        QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser", supplierUserIds); 
		inviteFilter.and(userFilter);
		
		DynamicObjectCollection projectObjs = QueryServiceHelper.query("src_supplierinvite", "billid", new QFilter[]{inviteFilter});
		List<Long> projectList = DynamicObjectUtil.col2ListId(projectObjs, "billid");
		Map<String, Object> paramMap =  context.getParamMap();

		QFilter projectFilter = null;
		// When the context has no parameter map, projectFilter stays null and the method returns
		// an empty map instead of a filter.
		if(!CollectionUtils.isEmpty(paramMap)) {
			Object number = paramMap.get("number");			
			// The tnd_question list stores the project in a "project" field, while other callers
			// filter their own id against the invited project ids.
			if(Objects.equals(number, "tnd_question")){
				projectFilter = new QFilter("project", "in", projectList);
		    } else {
		    	projectFilter = new QFilter("id", "in", projectList);
		    }
		}
		
		if(projectFilter == null) {
			return Collections.emptyMap();
		} 
		
		return getQFilterMap(projectFilter, new StringBuilder());
	}

}
