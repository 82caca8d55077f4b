/*
 * Static entry points that drive the bidding page. Each method either runs every handler from a
 * plugin list taken from TndVieFactory on one shared PdsVieContext, or calls the chained get,
 * handle and write steps of a single plugin. Database commit and ranking run only for tech scheme
 * "1", and the Redis reload runs only for schemes "2" or "3". verifyQuote relies on
 * initSelectSrcentryIds filling the selected ids before the verifiers read them.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞价引擎实现类
 * 
 */
public class TndVieFacade {

	/**
	 * 报价提交到数据库
	 * 报价提交前会持久化到数据库 ，然后再获取排名
	 * @param context
	 */
	public static void commitQuote(PdsVieContext context) {
		//1.如果是采用数据库模式的提交到数据库
		if (context.getVieTechScheme().equals("1")) {
			// The chain prepares the data with handleData before writing it with commitData; any
			// scheme other than "1" commits nothing here.
			TndVieFactory.getTndQuoteCommitToDB().
					handleData(context).
					commitData(context);
		}
	}
	
	/**
	 * 1.供应商第一次参与竞价，获取本轮竞价供应商的组合排名和本人排名显示到我的排名控件
	 * 2.供应商倒计时倒数时，获取本轮竞价供应商的组合排名和本人排名显示到我的排名控件
	 * @param context
	 */
	public static void initVieDynamic(PdsVieContext context) {
		// Handlers run in list order on the same context, so each one sees what earlier ones
		// changed.
		List<ITndVieInitDynamic> tndVieInitDynamics = TndVieFactory.getTndVieInitDynamics();
		for (ITndVieInitDynamic tndVieInitDynamic : tndVieInitDynamics) {
			tndVieInitDynamic.process(context);
		}
	}
	
	/**
	 * 1.初始化竞价单基本信息，包括表头上的信息，倒计时器
	 * 2.获取竞价单标的明细，用户提前开始获取下轮报价。
	 * @param context
	 */
	public static void initVieStatic(PdsVieContext context) {
		List<ITndVieInitStatic> tndVieInitStatics = TndVieFactory.getTndVieInitStatics();
		for (ITndVieInitStatic tndVieInitStatic : tndVieInitStatics) {
			tndVieInitStatic.process(context);
		}
	}

	/**
	 *   根据时间间隔刷新,前台计时器回调该接口
	 *   录入的刷新间隔时间开启自动刷新 ,会根据时间来自动刷新,刷新到时间为0结束
	 * @param view
	 */
	public static void refreshByCountDown(IFormView view) {
		// A new context is built on every timer callback, so each tick works from the current view
		// state.
		PdsVieContext context = TndVieFactory.createVieContext(view);
		List<ITndVieCDByRefresh> handlers = TndVieFactory.getTndVieCDByRefresh();
		for (ITndVieCDByRefresh handler : handlers) {
			handler.process(context);
		}
	}

	/**
	 * 根据时间阈值刷新 ,计时为0之前，会以一定的频率来获取竞价状态，当变为结果状态时自动刷新
	 * 结果上传完成，也需要自动刷新
	 * @param view
	 */
	public static void refreshByTimeOut(IFormView view) {
		TndVieFactory.getTndVieCDByTimeOut().process(TndVieFactory.createVieContext(view));
	}

	/**
	 * 刷新排名
	 * 获取单据的报价排名信息
	 * @param context
	 */
	public static void refreshRank(PdsVieContext context) {
		// Any tech scheme other than "1" leaves the ranking untouched here.
		if (context.getVieTechScheme().equals("1")) {
			TndVieFactory.getTndQuoteRefreshFromDB()
					.getData(context)
					.handleData(context)
					.refreshData(context);
		}
	}

	/**
	 * 检验报价信息
	 * 1.找出要提交的分录信息
	 * 2.执行校验规则
	 * @param context
	 */
	public static void verifyQuote(PdsVieContext context) {
		initSelectSrcentryIds(context);

		// Verification starts as passed and any verifier may set it to false; the loop does not
		// stop at a failure, so later verifiers still run.
		context.setVerify(Boolean.TRUE);
		List<ITndQuoteVerify> tndQuoteVerifys = TndVieFactory.getTndQuoteVerifys();
		for (ITndQuoteVerify tndQuoteVerify : tndQuoteVerifys) {
			tndQuoteVerify.verifyData(context);
		}

	}
	
	/**
	 * 初始化redis的值
	 * 1.只有采用数据库模式的只能从数据库中获取
	 * 2. 采用redis的是可以选只去dbcache 或者是否每次启动都去数据库中获取
	 * 
	 * @param context
	 */
	public static void initRedisCache(PdsVieContext context) {
		if( (context.getVieTechScheme().equals("2") || context.getVieTechScheme().equals("3")) 
				&& PdsVieHelper.isInitializeRedisCache(context)) {
			TndVieFactory.getTndRedisUpdateFromDB()
				.getData(context)
				.handleData(context)
				.updateRedis(context);
			// After the reload the flag is set to "0" through allowInitializeRedisCache.
			PdsVieHelper.allowInitializeRedisCache(context,"0");
		}
	}

	/**
	 * 相关参数发生变化
	 * @param currView
	 * @param proChgArgs
	 * @param cal
	 */
	public static void propertyChange(IFormView currView, PropertyChangedArgs proChgArgs, ICal cal) {
		List<TndQuotePropertyChange> handlers = ExtPluginFactory.getInstance()
				.getExtPluginInstancesSingle(TndQuotePropertyChange.class.getSimpleName(), TndQuotePropertyChange.class.getName());
		for (TndQuotePropertyChange handler : handlers) {
			handler.process(currView, proChgArgs, cal);
		}
	}
	
	/**
	 * 计算单价
	 * @param view
	 * @param viePattern
	 * @param isSubtract
	 */
	public static void calculatePrice(IFormView view, String viePattern, boolean isSubtract) {
		List<TndQuoteCalculatePrice> handlers = ExtPluginFactory.getInstance()
				.getExtPluginInstancesSingle(TndQuoteCalculatePrice.class.getSimpleName(), TndQuoteCalculatePrice.class.getName());
		for (TndQuoteCalculatePrice handler : handlers) {
			handler.process(view, viePattern, isSubtract);
		}
	}

	/**
	 * 找出要提交的分录信息存放到上下文中
	 * @param context
	 */
	public static void initSelectSrcentryIds(PdsVieContext context) {
		// 提交报价：当前表体中所有未弃标的当轮标的
		// 提交免标：选中的未弃标行，且只取第一个
		// 提交弃标：选中的未弃标行
		Set<Long> selectSrcentryIds = new HashSet<>(16);
		// a.提交报价
		if ("1".equals(context.getSubmitType())) {
			DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
			// A quote takes every row not flagged isdiscarded2, whatever is selected in the grid.
			selectSrcentryIds = rows.stream().filter(e -> !e.getBoolean("isdiscarded2"))
					.map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
			context.setSelectSrcentryIds(selectSrcentryIds);
			return;
		}

		EntryGrid grid = context.getView().getControl("entryentity");
		// b.提交弃标 / 免标
		int[] indexs = grid.getSelectRows();
		for (int index : indexs) {
			DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity", index);
			if (row.getBoolean("isdiscarded2")) {
				continue;
			}

			selectSrcentryIds.add(row.getLong("srcentryid"));
			// An exemption keeps only the first eligible index in the selection; for example,
			// selecting rows 2 and 5, both eligible, stores only row 2's srcentryid.
			if ("3".equals(context.getSubmitType())) {// 免标
				context.setSelectSrcentryIds(selectSrcentryIds);
				return;
			}
		}
		// With no eligible selection the set stays empty, so verifiers that test membership skip
		// every row.
		context.setSelectSrcentryIds(selectSrcentryIds);
	}

}
