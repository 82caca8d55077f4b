/*
 * Plug-in contract for loading quotes, ranking them and writing the ranks to the page; the first
 * two steps return the plug-in so calls chain in order.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 从数据库获取报价排名并显示到页面上
 * 调用顺序：getData -> handleData -> refreshData
 */
public interface ITndQuoteRefreshFromDB extends IExtendPlugin {

	ITndQuoteRefreshFromDB getData(PdsVieContext context);

	ITndQuoteRefreshFromDB handleData(PdsVieContext context);

	void refreshData(PdsVieContext context);
}
