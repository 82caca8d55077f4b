/*
 * Plug-in contract that reads quotes, reshapes them and stores them in a shared cache; getData and
 * handleData return the plug-in so the steps chain.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 从数据库获取报价数据并更新到缓存
 * 调用顺序：getData -> handleData -> updateRedis
 */
public interface ITndRedisUpdateFromDB extends IExtendPlugin {

	ITndRedisUpdateFromDB getData(PdsVieContext context);

	ITndRedisUpdateFromDB handleData(PdsVieContext context);

	void updateRedis(PdsVieContext context);
}
