/*
 * Runs after an early warning is raised and sets a new message info on the context that carries
 * only a content link. It does nothing when the warning has no bill. Which key goes into the link
 * depends on whether the warning's data source is src_project. The link is built as the domain
 * context URL followed by the formId and pkId query parameters.
 */
package kd.scm.tnd.common.warn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.url.UrlService;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/***
 * 寻源预警生成后，完善预警消息信息
 *
 */
public class TndEarlyWarnMessageURLHandler implements IPdsEarlyWarnHandler {

	@Override
	public void process(PdsEarlyWarnContext context) {
		if (context.getDynamicObject() == null) {
			return;
		}
		
		EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();
		// The link opens tnd_project for the warned project itself, or for the bill's project, e.g.
		// domain?formId=tnd_project&pkId=42. Web and mobile use the same URL.
		DynamicObject billObj = context.getDynamicObject();
		boolean isProject = "src_project".equals(context.getEarlyWarnContext().getEarlyWarn().getDataSourceId());
		long pkValue = SrmCommonUtil.getPkValue(isProject ? billObj : billObj.getDynamicObject("project"));
		String clientUrl = UrlService.getDomainContextUrl();
		StringBuilder url = new StringBuilder();
		url.append(clientUrl);
		url.append("?formId=");
		url.append("tnd_project");
		url.append("&pkId=");
		url.append(pkValue);
		messageInfo.setContentUrl(url.toString());
		messageInfo.setMobContentUrl(url.toString());
		context.setMessageInfo(messageInfo);
	}

}
