/*
 * Controls the cost detail tab of an online bid page and forwards hyperlink clicks in its grid to
 * an extension handler. After data binding, the source business flow of viebill is used to read
 * isEnableCostDetail from pds_flowconfig, and the costdetail tab is hidden unless that value is
 * true. Hyperlink clicks in entryentity are wrapped in an ExtPluginContext and passed to the
 * SrcPurListHyperlinkHandler extension.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;

/**
 * @Description: 网上递标-费用详情
 */
public class TndVieOnlineCostDetail extends AbstractFormPlugin implements HyperLinkClickListener {
	/**
	 * 绑定数据触发事件
	 * @param evt
	 */
	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		this.setCostDetailVisible();
	}
	
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getView().getControl("entryentity");
        // This registration is what routes entryentity hyperlink clicks to hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

	/**
	 * 根据是否启用费用详情参数值来设置费用详情tab页签可见性
	 */
	public void setCostDetailVisible() {
		DynamicObject billObj = this.getView().getModel().getDataEntity().getDynamicObject("viebill");
		long sourceFlowId = billObj.getLong("srctype.id"); // 来源业务流程
		// 根据业务流程id取是否启用费用详情参数值
		Object isEnableObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isEnableCostDetail", Boolean.FALSE, billObj.getLong("id"));
		boolean isEnableCostDetail = ExtParameterUtils.convertToBoolen(isEnableObj);
		if (!isEnableCostDetail) {
			// 设置费用详情tab不可见
			this.getView().setVisible(Boolean.FALSE, new String[] { "costdetail" });
		}
	}

    /**
     * 单据体超链接事件
     * @param evt
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        // The view and the click event travel in the context so the handler can read the clicked
        // row and act on this view.
        context.setHyperLinkClickEvent(evt);
        ExtPluginFactory.executeExtplugin("SrcPurListHyperlinkHandler", context, true);
    }

}
