/*
 * Limits the tender project list to projects whose bid deadline has not passed yet, using the
 * server time from TimeServiceHelper.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * <p>Title: TndProjectBidTimeFilter</p>
 * <p>Description: 投标截止时间过滤</p>
 *
 */
public class TndProjectBidTimeFilter implements IExtFilterPlugin<ExtFilterContext>{

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
	    //投标截止时间 时间未到的
		QFilter qfilter = new QFilter("stopbiddate", ">=", TimeServiceHelper.now()).or("stopbiddate", "is null", TimeServiceHelper.now());
		return getQFilterMap(qfilter, null);
	}
}
