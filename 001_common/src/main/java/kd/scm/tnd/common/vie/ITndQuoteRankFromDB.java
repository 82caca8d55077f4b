package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 获取报价排名，放到内存中，而不是页面上
 */
public interface ITndQuoteRankFromDB extends IExtendPlugin {

}
