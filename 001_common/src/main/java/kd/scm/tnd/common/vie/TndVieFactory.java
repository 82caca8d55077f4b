/*
 * Resolves bidding components through ExtPluginFactory, keyed by interface simple name and passing
 * an implementation class name as the second argument where one is given. The list getters that
 * pass null return whatever plugins are registered for that key. createVieContext delegates to the
 * resolved ITndVieInitContext, which is the only getter that uses getExtPluginInstance instead of
 * a Single variant.
 */
package kd.scm.tnd.common.vie;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 创建竞价 中用到的各种对象
 * 0. 初始化竞价的上下文
 * 1. 初始化报价的信息
 *  1.1 手动初始化数据，按钮点击
 *  1.2 自动初始化数据，自动线程任务
 * 2. 获取最新的报价排名 
 * 3. 提交新的报价信息
 * 4. 把报价排名写入到缓存中
 */
public class TndVieFactory {

	/**
	 * 竞价相关的上下文信息
	 * @return
	 */
	public static PdsVieContext createVieContext(IFormView view) {
		return getTndVieInitContext().createVieContext(view);
	}
	
	/**
	 *  获取报价后提交数据
	 * 提交报价排名
	 * @return
	 */
	public static ITndQuoteCommitToDB getTndQuoteCommitToDB() {
		// The single-instance lookup result is cast to the interface, with TndQuoteCommitToDB's
		// class name passed alongside the key.
		return (ITndQuoteCommitToDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
				ITndQuoteCommitToDB.class.getSimpleName(), TndQuoteCommitToDB.class.getName());
	}
	
	/**
	 * 获取竞价 接口
	 * 获取报价排名
	 * 获取到数据直接放到内存中，而不是页面上
	 * @return
	 */
	public static ITndQuoteRankFromDB getTndQuoteRankFromDB() {
		// This getter is not called from TndVieFacade, which ranks through
		// getTndQuoteRefreshFromDB.
		return (ITndQuoteRankFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
				ITndQuoteRankFromDB.class.getSimpleName(), TndQuoteRankFromDB.class.getName());
	}

	/**
	 * 刷新竞价 接口
	 * 获取报价排名并显示到页面上
	 * @return
	 */
	public static ITndQuoteRefreshFromDB getTndQuoteRefreshFromDB() {
		return (ITndQuoteRefreshFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
				ITndQuoteRefreshFromDB.class.getSimpleName(), TndQuoteRefreshFromDB.class.getName());
	}

	/**
	 * 校验报价组件 接口
	 * @return
	 */
	public static List<ITndQuoteVerify> getTndQuoteVerifys() {
		// A null second argument means the verifier list is exactly the plugins registered under
		// ITndQuoteVerify.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuoteVerify.class.getSimpleName(), null);
	}
	

	/**
	 * redis获取数据接口
	 * @return
	 */
	public static ITndRedisUpdateFromDB getTndRedisUpdateFromDB() {
		return (ITndRedisUpdateFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndRedisUpdateFromDB.class.getSimpleName(), TndRedisUpdateFromDB.class.getName());
	}

	/**
	 * 倒计时刷新竞价大厅信息
	 * @return
	 */
	public static List<ITndVieCDByRefresh> getTndVieCDByRefresh() {
		// Unlike the other list getters, this one passes TndVieCDByRefresh's class name with its
		// key.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndVieCDByRefresh.class.getSimpleName(), TndVieCDByRefresh.class.getName());
	}

	/**
	 * 倒计时下面的刷新
	 * @return
	 */
	public static ITndVieCDByTimeOut getTndVieCDByTimeOut() {
		return (ITndVieCDByTimeOut)ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndVieCDByTimeOut.class.getSimpleName(), TndVieCDByTimeOut.class.getName());
	}
	
	/**
	 * 初始化竞价接口
	 * @return
	 */
	public static ITndVieInitContext getTndVieInitContext() {
		// A new context-creating plugin is resolved on every createVieContext call.
		return (ITndVieInitContext) ExtPluginFactory.getInstance().getExtPluginInstance(
				ITndVieInitContext.class.getSimpleName(), TndVieInitContext.class.getName());
	}

	/**
	 * 初始竞价大厅动态信息
	 * @return
	 */
	public static List<ITndVieInitDynamic> getTndVieInitDynamics() {
		// Passing null here too means the dynamic-init list holds only the registered plugins, in
		// the order the factory returns them.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndVieInitDynamic.class.getSimpleName(), null);
	}

	/**
	 * 获取初始竞价大厅静态信息
	 * @return
	 */
	public static List<ITndVieInitStatic> getTndVieInitStatics() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndVieInitStatic.class.getSimpleName(), null);
	}

}
