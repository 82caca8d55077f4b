/*
 * Fills the read-only rule panel of a bidding view from the bid bill held in the context. Each
 * step reads one or a few bill fields and writes matching text into a label. Some steps also copy
 * the value into the view model or rename grid column headers. process runs the steps in a fixed
 * order and also stores the bid duration in seconds back into the context. Every step reaches the
 * view and the bill through the same PdsVieContext, so the context must already carry both before
 * process is called.
 */
package kd.scm.tnd.common.vie;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.logging.BizLog;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieInitVieRule implements ITndVieInitStatic{
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		BizLog.log("###Statrt TndVieInitVieRule process");
		this.setOpendate(context);
		this.setBidtime(context);
		this.setDelaytime(context);
		this.setOpenRank(context);
		this.setTendency(context);
		this.setViePattern(context);
		this.setVieType(context);
		this.setVieTurns(context);
		this.setVieTaxType(context);
		// Runs after setBidtime, so the context already holds the bid duration in seconds when
		// this helper is called.
		PdsVieHelper.setRestofBidCount(context);
		this.setOtherRule(context);
	}
	
	/**
	 * 设置开始时间
	 * @param context
	 */
	protected void setOpendate(PdsVieContext context) {
		// 标的物开标时间
		Date openDate = context.getVieBillObj().getDate("opendate");
		String openDateStr = DateUtil.date2str(openDate,null);
		Label opendateLabel = context.getView().getControl("opendate");
		opendateLabel.setText(openDateStr);
	}
	
	/**
	 * 设置竞价时长(分钟)
	 * @param context
	 */
	protected void setBidtime(PdsVieContext context) {
		// 竞价时长(分钟)，上下文中按秒保存
		int bidTime = context.getVieBillObj().getInt("bidtime");
		// The bill stores minutes but the context keeps seconds, so 15 minutes becomes 900; the
		// label below still shows the minute value.
		context.setBidtimes(bidTime*60);
		Label bidtimeLabel = context.getView().getControl("bidtime");
		// MessageFormat fills {0} with the minute count using locale grouping, so 1200 minutes
		// would show as 1,200 before the unit.
		bidtimeLabel.setText(MessageFormat.format(ResManager.loadKDString("{0}分钟","TndVieInitVieRule_0","scm-tnd-common"),bidTime));
	}
	
	/**
	 * 设置延时设置(秒)
	 * @param context
	 */
	protected void setDelaytime(PdsVieContext context) {
		// 延时设置(秒)
		int delaytime = context.getVieBillObj().getInt("delaytime");
		Label delaytimeLabel = context.getView().getControl("delaytime");
		delaytimeLabel.setText(MessageFormat.format(ResManager.loadKDString("{0}秒","TndVieInitVieRule_1","scm-tnd-common"),delaytime));
	}
	
	/**
	 * 设置开标排名
	 * @param context
	 */
	protected void setOpenRank(PdsVieContext context) {
		//开标排名
		Label open2Label = context.getView().getControl("open2");
		// The flag picks the label text and is also copied into the model field isopenrank, whose
		// name differs from the bill field open2.
		boolean isOpenRank = context.getVieBillObj().getBoolean("open2");
		if(isOpenRank) {
			open2Label.setText(ResManager.loadKDString("公开排名","TndVieInitVieRule_2","scm-tnd-common"));
		}else {
			open2Label.setText(ResManager.loadKDString("不公开排名","TndVieInitVieRule_3","scm-tnd-common"));
		}
		context.getView().getModel().setValue("isopenrank", isOpenRank);
	}
	
	/**
	 * 设置报价倾向
	 * @param context
	 */
	protected void setTendency(PdsVieContext context) {
		// 报价倾向 
		Label tendencyLabel = context.getView().getControl("tendency");
		String tendency = context.getVieBillObj().getString("tendency");
		// Only codes 1, 2 and 3 set text; any other value leaves the label as it was.
		if(tendency.equals("1")) {
			tendencyLabel.setText(ResManager.loadKDString("只允许降价","TndVieInitVieRule_4","scm-tnd-common"));
		}else if(tendency.equals("2")) {
			tendencyLabel.setText(ResManager.loadKDString("只允许加价","TndVieInitVieRule_5","scm-tnd-common"));
		}else if(tendency.equals("3")) {
			tendencyLabel.setText(ResManager.loadKDString("允许加价或降价","TndVieInitVieRule_6","scm-tnd-common"));
		}
	}
	
	/**
	 * 设置竞卖模式
	 * @param context
	 */
	protected void setViePattern(PdsVieContext context) {
		// 竞卖模式
		String viePattern = context.getViePattern();
		// The map is read under the keys viepattern, viefrom and vieto; a key absent from it gives
		// a null label text or header.
		Map<String,String> viePatternTitleMap = PdsVieHelper.getViePatternTitle(viePattern,
				context.getVieBillObj().getString("taxtype"));
		Label viePatternLabel = context.getView().getControl("labviepattern");
		viePatternLabel.setText(viePatternTitleMap.get("viepattern"));
		context.getView().getModel().setValue("viepattern", viePattern);
		EntryGrid entryGrid = context.getView().getControl("entryentity");
		// Column headers are set per locale through a map from locale code to text; only zh_CN is
		// given, and a fresh map is built for each column.
		Map<String, Object> map = new HashMap<String, Object>();
	    map.put("zh_CN", viePatternTitleMap.get("viefrom"));
		entryGrid.setColumnProperty("viefrom", "header", map);
		map = new HashMap<String, Object>();
	    map.put("zh_CN", viePatternTitleMap.get("vieto"));
		entryGrid.setColumnProperty("vieto", "header", map);
		
		
		String isRegionControl = context.getVieBillObj().getString("isregioncontrol");
		// The bill holds the region-control flag as the string 1, while the model field takes a
		// boolean; any other value, null included, becomes false.
		if("1".equals(isRegionControl)) {
			context.getView().getModel().setValue("isregioncontrol", true);
		}else {
			context.getView().getModel().setValue("isregioncontrol", false);
		}
	}
	
	/**
	 * 显示竞卖类型
	 * @param context
	 */
	protected void setVieType(PdsVieContext context) {
		Label vieTypeLabel = context.getView().getControl("vietype");
		String vieType = context.getVieBillObj().getString("vietype");
		String vieratio = "";
		String viediffer = "";
		// Type A gets reverse-auction wording and type B forward-auction wording; for any other
		// type the label is left untouched and both column headers are set to empty strings.
		if(vieType.equals("A")) {
			vieTypeLabel.setText(ResManager.loadKDString("降价(反向拍卖)","TndVieInitVieRule_7","scm-tnd-common"));
			vieratio = ResManager.loadKDString("↓ 下调比率(%)","TndVieInitVieRule_17","scm-tnd-common");
			viediffer = ResManager.loadKDString("↓ 下调价差","TndVieInitVieRule_18","scm-tnd-common");
		}else if(vieType.equals("B")) {
			vieTypeLabel.setText(ResManager.loadKDString("加价(正向拍卖)","TndVieInitVieRule_8","scm-tnd-common"));
			vieratio = ResManager.loadKDString("↑ 上浮比率(%)","TndVieInitVieRule_19","scm-tnd-common");
			viediffer = ResManager.loadKDString("↑ 上浮价差","TndVieInitVieRule_20","scm-tnd-common");
		}
		
		EntryGrid entryGrid = context.getView().getControl("entryentity");
		Map<String, Object> map = new HashMap<String, Object>();
	    map.put("zh_CN", vieratio);
	    entryGrid.setColumnProperty("vieratio", "header", map);
	    map = new HashMap<String, Object>();
		map.put("zh_CN", viediffer);
	    entryGrid.setColumnProperty("viediffer", "header", map);
	}
	
	/**
	 * 设置竞卖轮次
	 * @param context
	 */
	protected void setVieTurns(PdsVieContext context) {
		// Two separate rounds are shown: the quote round from getTurns and the bidding round from
		// getVieturns. Each is turned into a display name by its own enum and also stored in the
		// model under turns and vieturns.
		String turns = context.getTurns();
		String turnsName = QuoteTurnsEnums.getTurnsName(turns);
		Label turnsLabel = context.getView().getControl("labturns");
		turnsLabel.setText(turnsName);
		context.getView().getModel().setValue("turns", turns);
		
		String vieturns = context.getVieturns();
		String vieTurnsName = VieTurnsEnums.getTurnsName(vieturns);
		Label vieTurnsLabel = context.getView().getControl("labvieturns");
		vieTurnsLabel.setText(vieTurnsName);
		context.getView().getModel().setValue("vieturns", vieturns);
		BizLog.log("###Statrt TndVieInitVieRule setVieTurns:" + turns);
	}
	
	/**
	 * 设置含税类型
	 * @param context
	 */
	protected void setVieTaxType(PdsVieContext context) {
		// The tax type comes from PdsVieHelper rather than straight from a bill field; codes 1 and
		// 2 get their own labels, and every other value, null included, falls to the
		// price-inclusive tax text.
		String taxType = PdsVieHelper.getTaxType(context.getVieBillObj());
		String decisionType = context.getVieBillObj().getString("decisiontype");
		context.getView().getModel().setValue("taxtype", taxType);
		Label taxTypeLabel = context.getView().getControl("labtaxtype");
		if("1".equals(taxType)) {
			taxTypeLabel.setText(ResManager.loadKDString("录入含税价","TndVieInitVieRule_9","scm-tnd-common"));
		}else if("2".equals(taxType)){
			taxTypeLabel.setText(ResManager.loadKDString("录入未税价","TndVieInitVieRule_10","scm-tnd-common"));
		}else {
			taxTypeLabel.setText(ResManager.loadKDString("价内税(含税)","TndVieInitVieRule_11","scm-tnd-common"));
		}
		// The shared helper adjusts the view's price fields from the tax type and the bill's
		// decision type; currency and tax item are then made required on the grid whatever the tax
		// type.
		PdsCommonUtils.setPriceProByTaxType(taxType, decisionType, context.getView(), true,false);
		EntryGrid entry = context.getView().getControl("entryentity");
		entry.setMustInput("currency", Boolean.TRUE);
		entry.setMustInput("taxitem", Boolean.TRUE);
	}
	
	/**
	 * 设置提交方式
	 * @param context
	 */
	protected void setOtherRule(PdsVieContext context) {
		// Code 1 means all rows are submitted together and code 2 means selected rows with
		// multi-select; any other value, null included, shows single-select.
		String submitType = context.getVieBillObj().getString("submittype");
		Label labSubminType = context.getView().getControl("labsubmintype");
        if("1".equals(submitType)) {
        	labSubminType.setText(ResManager.loadKDString("所有分录一起提交","TndVieInitVieRule_21","scm-tnd-common"));
        }else if("2".equals(submitType)) {
        	labSubminType.setText(ResManager.loadKDString("提交选中分录(多选)","TndVieInitVieRule_22","scm-tnd-common"));
        }else {
        	labSubminType.setText(ResManager.loadKDString("提交选中分录(单选)","TndVieInitVieRule_23","scm-tnd-common"));
        }
	}
}
