/*
 * Backs a form that edits the attachments of a quote bill whose id arrives in the "billid" custom
 * parameter. On new data, it locks editing when that tnd_quotebill record is audited, and it fills
 * "entryentity" from src_purlistf7 rows that match the project, supplier and turns parameters.
 * After binding, it loads the bill's attachments into "attachmentpanel". After a successful
 * "confirm", it uploads the panel files to the bill, writes the entry attachments back to the
 * purchase list rows and runs the class attachment handler, in that order. registerListener adds
 * this plugin to the panel so that removing a file reaches afterRemove, which deletes the matching
 * stored records.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enroll.IPdsEnrollHandler;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.formplugin.edit.PdsDetailBidDocUploadHandler;

public class TndVieAttachmentEdit extends AbstractFormPlugin implements UploadListener {

	@Override
	public void afterCreateNewData(EventObject e) {
		this.setAttachmentEnable();
		this.setEntryAttachment();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.setBillAttachment();

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEvt) {
		super.afterDoOperation(afterDoOperationEvt);

		if (afterDoOperationEvt.getOperateKey().equals("confirm")) {
			if (afterDoOperationEvt.getOperationResult().isSuccess()) {
				// The commit steps run only when confirm succeeded. An exception in any step skips
				// the later steps, shows the failure message and is rethrown as a KDBizException
				// carrying the stack trace text.
				try {
					this.commitBillAttachment();
					this.commitEntryAttachment();
					this.commitClassAttachment();
					this.getView().showMessage(ResManager.loadKDString("附件上传成功。", "TndVieAttachmentEdit_0", "scm-tnd-formplugin", new Object[0]));
				} catch (Exception e) {
					this.getView().showMessage(ResManager.loadKDString("附件上传失败，请稍候重试。", "TndVieAttachmentEdit_1", "scm-tnd-formplugin", new Object[0]));
					throw new KDBizException(ExceptionUtil.getStackTrace(e));
				}
			}
		}

	}

	@Override
	public void afterRemove(UploadEvent evt) {
		List<String> fileNames = new ArrayList<>(8);
		// 删除附件时同步删除数据库中的附件记录
		for (Object url : evt.getUrls()) {
			// Each removed url entry is read as a map, and its "name" value is used to match
			// stored records by file name.
			fileNames.add(((Map<String, String>) url).get("name"));
		}
		// Deletes the bos_attachment records of this bill's "attachmentpanel" on tnd_quotebill
		// whose name is in the removed list. Every stored record sharing a removed file's name is
		// deleted, not just one.
		QFilter qfilters = new QFilter("finterid", "=", String.valueOf(getBillId()));
		qfilters.and("fattachmentpanel", "=", "attachmentpanel");
		qfilters.and("fbilltype", "=", "tnd_quotebill");
		qfilters.and("fattachmentname", "in", fileNames);
		DeleteServiceHelper.delete("bos_attachment", qfilters.toArray());
	}

	protected void commitBillAttachment() {
		AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
		List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();
		// Null or empty panel data returns before anything is converted or uploaded.
		if (null == attachments || attachments.size() == 0) {
			return;
		}
		// 转存附件
		AttachmentUtils.convertTempAttachments(attachments);
		// Uploads to tnd_quotebill under the bill id and the panel key, which are the same values
		// the afterRemove filter matches on.
		AttachmentServiceHelper.upload("tnd_quotebill", getBillId(), "attachmentpanel", attachments);
	}

	protected void commitEntryAttachment() {
		// 回写供应商分录附件
		DynamicObjectCollection rows = this.getView().getModel().getEntryEntity("entryentity");
		if (rows == null || rows.size() == 0) {
			return;
		}
		// 分录单据体ID和对象map
		Map<Long, DynamicObject> entryMap = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("srcentryid"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

		// 已有的单据体ID
		Set<Long> idSet = rows.stream().map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
		QFilter qfilters = new QFilter("id", "in", idSet);
		// Loads only the purlistentry_supfj field of each matching src_purlistf7 object, which is
		// the only field copied and saved below.
		DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", "purlistentry_supfj",
				qfilters.toArray());
		for (DynamicObject purlistObj : purlistObjs) {
			// Each loaded id comes from idSet, which holds the same keys as entryMap, so the
			// lookup finds a row.
			DynamicObject attachObj = entryMap.get(purlistObj.getLong("id"));
			purlistObj.set("purlistentry_supfj", attachObj.get("purlistentry_supfj"));
		}
		PdsCommonUtils.saveDynamicObjects(purlistObjs);
	}

	protected void commitClassAttachment() {
		// 回写分类附件页签
		PdsEnrollContext context = new PdsEnrollContext();
		context.setBillObj(this.getModel().getDataEntity(true));
		// The handler instance is looked up through ExtPluginFactory by the class name of
		// PdsDetailBidDocUploadHandler and then run with the context that carries the bill object.
		IPdsEnrollHandler handler = (IPdsEnrollHandler) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(PdsDetailBidDocUploadHandler.class.getName());
		handler.process(context);
	}

	// 设置供应商分录附件
	private void setEntryAttachment() {
		Set<String> excFields = new HashSet<>();
		// The filter is built from the project, supplier and turns custom parameters.
		QFilter qfilter = getPurlistFilter();
		PdsCommonUtils.createEntryEntity(this.getView(), "src_purlistf7", qfilter, excFields, "entryentity");

	}

	// 设置投标单总附件
	private void setBillAttachment() {
		QFilter qfilter = new QFilter("id", "=", this.getBillId());
		AttachmentUtils.setQuoteBillAttachment(this.getView(), qfilter, "attachmentpanel", "attachmentpanel");
	}

	// 已经审核的控制
	private void setAttachmentEnable() {
		// Once the quote bill is audited, the panel, the entry attachment field and entryentity2
		// are disabled, and the confirm, new and delete buttons are hidden, so nothing can be
		// changed or committed.
		if (isQuoteBillAudit()) {
			this.getView().setEnable(false, "attachmentpanel");
			this.getView().setVisible(false, "bar_confirm");
			this.getView().setEnable(false, -1, "purlistentry_supfj");
			this.getView().setEnable(false, "entryentity2");
			this.getView().setVisible(false, new String[] { "newentry", "deleteentry" });
		}
	}

	private boolean isQuoteBillAudit() {
		QFilter qfilters = new QFilter("id", "=", this.getBillId());
		qfilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		// Queries the stored record rather than the form model, so the result reflects the bill's
		// saved status.
		if (QueryServiceHelper.exists("tnd_quotebill", qfilters.toArray())) {
			return true;
		}
		return false;
	}

	private long getBillId() {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// Every lookup by bill id in this class reads this parameter.
		return PdsCommonUtils.object2Long(params.get("billid"));
	}

	// 获取采购清单过滤查询条件
	private QFilter getPurlistFilter() {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		long projectId = PdsCommonUtils.object2Long(params.get("projectid"));
		long supplierId = PdsCommonUtils.object2Long(params.get("supplierid"));
		// turns falls back to "1" when the parameter yields no value.
		String turns = PdsCommonUtils.object2String(params.get("turns"), "1");
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("supplier", "=", supplierId);
		qfilter.and("turns", "=", turns);
		qfilter.and("billtype", "=", "2");
		return qfilter;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
		// Without this registration, afterRemove would not be called and stored attachment records
		// would remain after files are removed from the panel.
		attachmentPanel.addUploadListener(this);
	}
}
