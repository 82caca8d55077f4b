/*
 * Records a supplier's confirmation or refusal of a tender invitation letter and copies that
 * result onto the related supplier records, and also answers which projects the current user's
 * suppliers have confirmed. confirmInvite and refuseInvite follow the same path: load the letter
 * by id, stamp status, date and note, save it, then pass the project id and the letter's supplier
 * to rewriteToInviteSupplier. That method updates the supplier invite bill and then calls
 * updateInviteSupplier for the bid-open supplier rows. Last, updateNoticeSupplier updates the
 * notice bill named by the letter's billid. Each of these saves is a separate call, and each
 * update touches only the entries whose supplier pk equals the letter's supplier.
 */
package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 投标邀请函辅助类
 *
 */
public class TndInviteLetterUtil {

	/**
	 * 确认投标邀请
	 * 
	 * @param inviteLetterid
	 *            投标邀请函id
	 */
	public static void confirmInvite(Object inviteLetterid) {
		// 1.更新邀请函
		DynamicObject inviteLetter = BusinessDataServiceHelper.loadSingle(Long.parseLong(inviteLetterid.toString()),
				"tnd_inviteletter");
		// The letter is saved before any related record is touched, so the letter holds the new
		// status even if a later update fails.
		inviteLetter.set("cfmstatus", ConfirmStatusEnum.CONFIRM.getVal());
		inviteLetter.set("cfmdate", new java.util.Date());
		// Confirming clears any reason left from an earlier refusal, so a letter refused and then
		// confirmed keeps no stale note.
		inviteLetter.set("refusenote", "");
		SaveServiceHelper.save(new DynamicObject[] { inviteLetter });

		// 更新投标邀请供应商数据
		// 1.根据项目id更新投标邀请供应商表(src_supplier_invite)
		long projectId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("supplier"));
		// When the letter has no project with a positive pk, both the invite-supplier and bid-open
		// updates are skipped, but the notice-supplier update below still runs.
		if (projectId > 0) {
			// Confirm maps to isconfirm=true, isabandon=false and an empty abandon reason.
			rewriteToInviteSupplier(projectId, true, false, "", supplierId);
		}

		// 更新通知供应商表(pds_noticesupplier)
		updateNoticeSupplier(inviteLetter.getLong("billid"), ConfirmStatusEnum.CONFIRM.getVal(), supplierId);

	}

	/**
	 * 拒绝投标邀请
	 * 
	 * @param inviteLetterid
	 *            投标邀请函id
	 * @param refuseNote
	 *            拒绝原因
	 */
	public static void refuseInvite(Object inviteLetterid, String refuseNote) {
		// 1.更新邀请函
		DynamicObject inviteLetter = BusinessDataServiceHelper.loadSingle(Long.parseLong(inviteLetterid.toString()),
				"tnd_inviteletter");
		// Refusal sets REJECT and stores the caller's reason, which is also copied as the abandon
		// reason below.
		inviteLetter.set("cfmstatus", ConfirmStatusEnum.REJECT.getVal());
		inviteLetter.set("cfmdate", new java.util.Date());
		inviteLetter.set("refusenote", refuseNote);
		SaveServiceHelper.save(new DynamicObject[] { inviteLetter });

		// 更新投标邀请供应商数据
		// 1.根据项目id更新投标邀请供应商表(src_supplier_invite)
		long projectId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("supplier"));
		if (projectId > 0) {
			// Refuse maps to isconfirm=false, isabandon=true and the refuse note as the abandon
			// reason.
			rewriteToInviteSupplier(projectId, false, true, refuseNote, supplierId);
		}

		// 更新通知供应商表(pds_noticesupplier)
		updateNoticeSupplier(inviteLetter.getLong("billid"), ConfirmStatusEnum.REJECT.getVal(), supplierId);
	}

	/**
	 * Both callers pass the project id here; it is matched against
	 * parentid of the supplier invite bill and then passed on to the bid-open supplier update.
	 */
	private static void rewriteToInviteSupplier(long projectId, boolean isconfirm, boolean isabandon,
			String abandonreason, long supplierId) {
		// Only these fields are loaded, and the entry fields set below are among them.
		String selectFields = "entrysupplier.suppliertype,entrysupplier.supplier,isconfirm,isabandon,abandonreason";
		// The project id is matched in its string form.
		QFilter filter = new QFilter("parentid", QCP.equals, String.valueOf(projectId));
		DynamicObject inviteSupplier = BusinessDataServiceHelper.loadSingle("src_supplier_invite", selectFields,
				new QFilter[] { filter });

		// A project with no supplier invite bill goes on to the bid-open supplier update.
		if (inviteSupplier != null) {
			DynamicObjectCollection supplierEntryColl = inviteSupplier.getDynamicObjectCollection("entrysupplier");
			for (DynamicObject supplierEntry : supplierEntryColl) {
	            long entrySupplierId = SrmCommonUtil.getPkValue(supplierEntry.getDynamicObject("supplier"));
	            // Entries for other suppliers are left as they are; if the same supplier appears
	            // in several entries, every one of them is updated.
	            if(entrySupplierId == supplierId){
	                supplierEntry.set("isconfirm", isconfirm);
	                supplierEntry.set("isabandon", isabandon);
	                supplierEntry.set("abandonreason", abandonreason);
	            }
			}
			// The bill is saved whether or not any entry matched.
			SaveServiceHelper.save(new DynamicObject[] { inviteSupplier });
		}
		// 同步到竞争供应商表
        updateInviteSupplier(projectId, isconfirm, isabandon, abandonreason, supplierId);

	}

	/**
	 * 同步确认状态到通知供应商
	 * 
	 * @param noticeSupplierId
	 *            通知供应商单据id
	 * @param cfmstatus
	 *            确认状态
	 */
	private static void updateNoticeSupplier(long noticeSupplierId, String cfmstatus, long supplierId) {
		String selectFields = "supplierentry.suppliertype,supplierentry.supplier,supplierentry.cfmstatus";
		// The id passed in is the letter's billid, so the notice bill is found through the letter
		// and not through the project.
		QFilter filter = new QFilter("id", QCP.equals, noticeSupplierId);
		DynamicObject noticesup = BusinessDataServiceHelper.loadSingle("pds_noticesupplier", selectFields,
				new QFilter[] { filter });
		// If no notice bill has that id, nothing is updated or saved.
		if (noticesup != null) {
			DynamicObjectCollection supplierentryCols = noticesup.getDynamicObjectCollection("supplierentry");
			for (DynamicObject supplierentry : supplierentryCols) {
                long entrySupplierId = SrmCommonUtil.getPkValue(supplierentry.getDynamicObject("supplier"));
                if(entrySupplierId == supplierId){
                    supplierentry.set("cfmstatus", cfmstatus);
                }
			}
			SaveServiceHelper.save(new DynamicObject[] { noticesup });
		}
	}

	/**
	 * 同步数据到竞争供应商表
	 * 
	 * @param projectId
	 *            项目id
	 * @param isconfirm
	 *            是否确认参与
	 * @param isabandon
	 *            是否放弃参与
	 * @param abandonreason
	 *            放弃原因
	 */
	private static void updateInviteSupplier(long projectId, boolean isconfirm, boolean isabandon,
			String abandonreason, long supplierId) {
		String selectFields = "suppliertype,supplier,isconfirm,isabandon,abandonreason";
		// A row matches when its entryparentid equals the project id as text or its billid equals
		// the project id as a number.
		QFilter filter = new QFilter("entryparentid", QCP.equals, String.valueOf(projectId));
		filter.or("billid", QCP.equals, projectId);
		DynamicObject[] supplierCompDatas = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields,
				new QFilter[] { filter });
		if (supplierCompDatas != null && supplierCompDatas.length > 0) {
			List<DynamicObject> updateSupplier = new ArrayList<>();
			for (int i = 0; i < supplierCompDatas.length; i++) {
				DynamicObject supplierObject = supplierCompDatas[i];
                long entrySupplierId = SrmCommonUtil.getPkValue(supplierObject.getDynamicObject("supplier"));
                // Only rows for the letter's supplier are changed and collected for saving.
                if(entrySupplierId == supplierId){
                    supplierObject.set("isconfirm", isconfirm);
                    supplierObject.set("isabandon", isabandon);
                    supplierObject.set("abandonreason", abandonreason);
                    updateSupplier.add(supplierObject);
                }
			}
			// Unlike the other two updates, nothing is saved when no row matched.
			if (updateSupplier != null && updateSupplier.size() > 0) {
				SaveServiceHelper.save(updateSupplier.toArray(new DynamicObject[updateSupplier.size()]));
			}
		}
	}

	/**
	 * 确认了投标邀请函的项目列表
	 * 
	 * @return 项目id列表
	 */
	public static List<Long> getProjectByConfirmInviteLetter() {
		QFilter inviteFilter = new QFilter("cfmstatus", "=", ConfirmStatusEnum.CONFIRM.getVal());
		List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		// The supplier-type system parameter decides which field holds the current user's supplier
		// ids.
		Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");// 供应商类型，根据系统参数判断是不是供应商关联对象
		// For example, a parameter value of "bd_supplier", or an empty or missing value, filters
		// on supplier directly. Any other value filters on the supplier field of the linked
		// object.
		if(supplierType != null && !"".equals(supplierType) && !"bd_supplier".equals(supplierType.toString())) {
			inviteFilter.and("supplier.supplier", "in", supIdsList);
		} else {
			inviteFilter.and("supplier", "in", supIdsList);
		}
		// Only the project column is read, and it is turned into a list of project ids.
		DynamicObjectCollection cols = QueryServiceHelper.query("tnd_inviteletter", "project", new QFilter[]{ inviteFilter });
		return DynamicObjectUtil.col2ListId(cols, "project");
	}
	
	/**
	 * 是确认了投标邀请函确认
	 * @param projectId  项目id
	 * @return 是否已确认
	 */
	public static boolean isInviteLetterConfirm(long projectId) {
		// Checks for at least one confirmed letter on this project whose supplier belongs to the
		// current user. The supplier field is chosen by SupplierUtil, not by the parameter check
		// used above.
		QFilter inviteFilter = new QFilter("project", QCP.equals,projectId).and("cfmstatus", QCP.equals, ConfirmStatusEnum.CONFIRM.getVal());
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		String supType = SupplierUtil.getSupType(null);
		String supFilterPro = SupplierUtil.getSupProBySupType(supType);
		inviteFilter.and(supFilterPro, "in", supplierList);
		return QueryServiceHelper.exists("tnd_inviteletter", inviteFilter.toArray());
		
	}

}
