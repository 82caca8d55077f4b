/*
 * Fills a message form from a pds_bizoperatelog record whose id comes from the view's "billid"
 * custom parameter. process delegates to showMessage, which loads the record and then calls
 * setTitle and setContent. setTitle shows at most one action button, chosen by the record's opkey.
 * setContent writes the reason, any remark and the create time into the "content" field.
 */
package kd.scm.tnd.formplugin.edit;

import java.text.SimpleDateFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndVieMessageShowHandler implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	/** 处理扩展插件
	 * @param context 扩展插件上下文
	 */
	@Override
	public void process(ExtPluginContext context) {
		showMessage(context);
	}
	
    public void showMessage(ExtPluginContext context) {
    	long billId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(context.getView(), "billid"));
		// A zero id stops before any load, so no button or content is changed.
		if (billId == 0) {
			return;
		}
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, "pds_bizoperatelog");
		setTitle(context, billObj);
		setContent(context, billObj);
    }

    public void setContent(ExtPluginContext context, DynamicObject billObj) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(ResManager.loadKDString("处理原因：", "TndVieMessageShowHandler_0", "scm-tnd-formplugin", new Object[0])).append(billObj.getString("reason")).append('\n');
    	// A blank remark adds no line, so the text then holds only the reason and the time.
    	if(!StringUtils.isBlank(billObj.getString("remark"))) {
    		sb.append(billObj.getString("remark")).append('\n');
    	}
    	// The default text begins with a line break, so a blank line separates the time from the
    	// lines above it.
    	sb.append(ResManager.loadKDString("\n处理时间：", "TndVieMessageShowHandler_1", "scm-tnd-formplugin", new Object[0]));
    	// Formats the create time with a 24-hour clock, down to the second.
    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	sb.append(sf.format(billObj.getDate("createtime")));	
		context.getView().getModel().setValue("content", sb.toString());
    }
    
    public void setTitle(ExtPluginContext context, DynamicObject billObj) {
		// All four buttons are hidden first, so at most one is shown and an unmatched opkey leaves
		// them all hidden.
		context.getView().setVisible(false, new String[] { "restart", "pause", "finish", "delaytime" });
		switch (billObj.getString("opkey")) {
		case "E":
			context.getView().setVisible(true, new String[] { "restart" });
			break;
		case "A":
			context.getView().setVisible(true, new String[] { "pause" });
			break;
		case "B":
			context.getView().setVisible(true, new String[] { "finish" });
			break;
		case "F":
			context.getView().setVisible(true, new String[] { "delaytime" });
			break;
		default:
			break;
		}
    	
    }
}
