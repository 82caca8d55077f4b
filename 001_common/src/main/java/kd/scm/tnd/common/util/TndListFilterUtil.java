/*
 * Builds project-id lists and yes/no answers about whether the current user's suppliers confirmed
 * taking part in bidding. Every query filters on isconfirm together with the supplier ids linked
 * to the user, and the supplier field used comes from SupplierUtil according to the supplier type.
 * The workflow overload first checks the flow's manual-selection setting and only then uses the
 * per-project check.
 */
package kd.scm.tnd.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

public class TndListFilterUtil {
	
	
	/**
	 * 获取当前供应商已确认参与投标的项目
	 * @return 项目id列表
	 */
	public static List<Long> getProjectByIsConfirm() {
		return getProjectByInviteSup(Boolean.TRUE);
	}
	
	/**
	 * 获取当前供应商未确认参与投标的项目
	 * @return 项目id列表
	 */
	public static List<Long> getProjectByUnConfirm() {
		return getProjectByInviteSup(Boolean.FALSE);
	}
	
	/**
	 * Passing TRUE gives confirmed projects and FALSE gives unconfirmed ones; both wrappers above
	 * delegate here.
	 */
	public static List<Long> getProjectByInviteSup(Boolean isConfirm) {
		QFilter qfilter = new QFilter("isconfirm", "=", isConfirm);
		List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		String supType = SupplierUtil.getSupType(null);
		String filterSupPro = SupplierUtil.getSupProBySupType(supType);
		// The and() call extends qfilter in place, and both queries below rely on that.
		qfilter.and(filterSupPro, "in", supIdsList);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "billid", qfilter.toArray());
		
		//补充供应商邀请表中手动选择（ismanualselect）的供应商
		qfilter.and("ismanualselect", "=", Boolean.TRUE);
		DynamicObjectCollection inviteRows = QueryServiceHelper.query("src_supplierinvite", "billid", qfilter.toArray());
		
		rows.addAll(inviteRows);
		
		// The union is de-duplicated, so a project found in both tables appears once.
		return rows.stream().map(e-> e.getLong("billid")).distinct().collect(Collectors.toList());
	}
	
	public static DynamicObjectCollection getDynamicObjectByIsConfirm() {
		// Unlike the id lists above, this returns the raw rows with both billid and package, so
		// callers can tell which packages were confirmed.
		QFilter filter = new QFilter("isconfirm", "=", Boolean.TRUE);
		List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		String supType = SupplierUtil.getSupType(null);
		String filterSupPro = SupplierUtil.getSupProBySupType(supType);
		filter.and(filterSupPro, "in", supIdsList);
		//查询项目及标包
		return QueryServiceHelper.query("src_bidopensupplier", "billid,package", new QFilter[]{ filter });
	}
	
	/**
	 * 是否确认了参与投标
	 * @param projectId 项目id
	 * @return 是否已确认
	 */
	public static boolean isConfirm(long projectId) {
		QFilter filter = new QFilter("billid", QCP.equals, projectId).and("isconfirm", QCP.equals, true);
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		String supType = SupplierUtil.getSupType(null);
		String filterSupPro = SupplierUtil.getSupProBySupType(supType);
		filter.and(filterSupPro, "in", supplierList);
		return QueryServiceHelper.exists("src_bidopensupplier", filter.toArray());
	}
	
	/**
	 * 工作流是否确认了参与投标
	 * @param projectObj 项目
	 * @param context 节点状态上下文
	 */
	public static void  isConfirm(DynamicObject projectObj , SrcNodeStatusContext context) {
		//根据流程配置的扩展参数判断是否手动选择供应商
		long sourceFlowId = projectObj.getLong("srctypeid.id");
		// Reads isManualSelectSupplier for the project's source flow from the flow config,
		// defaulting to false when it is not set.
		Object extParamVal = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isManualSelectSupplier", Boolean.FALSE, projectObj.getLong("id"));
		boolean isManualSelectSupplier = ExtParameterUtils.convertToBoolen(extParamVal);
		
		// With manual supplier selection the node counts as confirmed without any query; otherwise
		// the bid-open confirmation check decides.
		if(isManualSelectSupplier) {//程序中的手动选择供应商
			context.setConfirm(true);
		}else {
			context.setConfirm(isConfirm(projectObj.getLong("id") ));
		}
	}
}
