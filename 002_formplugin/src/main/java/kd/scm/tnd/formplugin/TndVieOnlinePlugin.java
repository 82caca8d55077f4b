/*
 * Drives the online bidding-hall quote page for one supplier: it loads the bidding parameters and
 * quote rows when the form binds, refreshes ranks on a timer or on demand, and commits quotes.
 * When the page is created, it stores its page id in a shared pool under a key built from the
 * parent view, "tnd_quotebill" and projectId_vieturns, so the caller can find this tab again.
 * Entering, refreshing and closing each record the supplier's online status, and entering and
 * closing also go through an optional log extension. Toolbar operations are sent by operate key to
 * private helpers, and each helper builds a fresh PdsVieContext from the view.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.vie.TndEnterOrExitVieHallLog;
import kd.scm.tnd.common.vie.TndVieFacade;
import kd.scm.tnd.common.vie.TndVieFactory;

/// <summary>竞标大厅报价表单插件 - 主报价相关事件处理</summary>
@SuppressWarnings("deprecation")
public class TndVieOnlinePlugin extends AbstractFormPlugin implements CountDownListener {

    /**
     * Created once per plugin instance in the constructor and handed to
     * TndVieFacade.propertyChange on every field change.
     */
    private ICal cal;
	
	public TndVieOnlinePlugin(){
        cal = new SrcCalImpl();
    }
    
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //全局倒计时注册监听,用于超时处理
        CountDown countdown = this.getControl("countdownap");
        if(countdown != null){
        	countdown.addCountDownListener(this); 
        }

        //全局倒计时注册监听,用于自动刷新排名
        CountDown autorefreshCD = this.getControl("autorefresh_cd");
        if(autorefreshCD != null){
            autorefreshCD.addCountDownListener(this);
        }
    }
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String projectId = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "projectid"),"");
		String vieturns = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "vieturns"),"");
		// Key suffix joins the two params, e.g. projectid "100" and vieturns "2" give "100_2"; the
		// key is built from the parent view, which is the view that later looks this page id up.
		PdsObjectPools.putInstance(PdsCommonUtils.getPageIdKey(this.getView().getParentView(), "tnd_quotebill", projectId+'_'+vieturns), this.getView().getPageId());
		
		/*
		 * 更新供应商参与时间
		 */
		PdsVieContext context = TndVieFactory.createVieContext(this.getView());
		// Passes false here, while refreshData passes true, so entry and rank refreshes are
		// recorded separately.
		PdsVieHelper.setSupplierOnlineStatus(context, SrcDateUtils.getCurrentDateTime(), false);
		
	}
	
	@Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Loads parameters and data first, so that the tndrefreshtimes value read next is already
        // on the data entity.
        initializeData();
        
        // 设置交易大厅自动刷新的时间间隔
        PdsVieHelper.setAutoRefreshTimes(
                this.getView(), 
                this.getModel().getDataEntity().getInt("tndrefreshtimes")
        );


    }
	
	/**
	 * 绑定数据后，记录供应商进入竞价大厅
	 */
	@Override
	public void afterBindData(EventObject e) {
		PdsVieContext context = TndVieFactory.createVieContext(this.getView());
		
		// The extension may not be registered; when it is null, entry is simply not logged. The
		// "initial" handle type marks entry, and beforeClosed uses "exit".
		TndEnterOrExitVieHallLog handler = (TndEnterOrExitVieHallLog)ExtPluginFactory.getInstance().
				getExtPluginInstance(TndEnterOrExitVieHallLog.class.getSimpleName());
		if (null != handler) {
			context.setHandleType("initial");
			handler.process(context);
		}
		
	}
	
	/// <summary>刷新表单,1.读取参数,2.首次读取数据</summary>
    protected void initializeData() {
    	BizLog.log("### TndVieOnlinePlugin initializeData");
    	// 以项目单id作为竞标单id
        this.setVieBillId();
        //刷新竞标参数表单
        PdsVieHelper.setVieParameter(this.getView());

        //刷新表单数据
        this.refreshData();

    }

    protected void setVieBillId(){
    	Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // The project id from the custom params is used as the bidding bill id, so the viebill
        // field holds the project id.
        long vieBillId = PdsCommonUtils.object2Long(params.get("projectid"));

        this.getView().getModel().setValue("viebill", vieBillId);
        BizLog.log("### TndVieOnlinePlugin setVieBillId:"+vieBillId);
    }

    /// <summary>倒计时结束:自动刷新或超时处理</summary>
    /// <param name="countDownEvt"></param>
        public void onCountDownEnd(CountDownEvent countDownEvt) {
            CountDown countDown = (CountDown) countDownEvt.getSource();

            // Only the two registered countdown keys do anything: the auto-refresh timer reloads
            // ranks, and the global timer runs the timeout handling.
            switch(countDown.getKey()){
                case "autorefresh_cd":
                    TndVieFacade.refreshByCountDown(this.getView());
                    break;
                case "countdownap":
                    TndVieFacade.refreshByTimeOut(this.getView());
                    break;
                default:
                    break;
            }
        }

        /// <summary>菜单/按钮操作</summary>
        /// <param name="event"></param>
        @Override
        public void beforeDoOperation(BeforeDoOperationEventArgs event) {
            super.beforeDoOperation(event);

            // Unknown operate keys fall through to default and do nothing; the superclass handler
            // runs first in every case.
            String operateKey = ((AbstractOperate) event.getSource()).getOperateKey();
            switch(operateKey){
                case "commit": 			//提交报价
                    this.commitData();
                    break;
                case "attachment":
                	Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
                	// The attachment dialog receives this page's own custom params, so it sees the
                	// same projectid and vieturns.
                	OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_attachment",ShowType.Modal, paraMap, null);
                    break;
                case "analyse":			//交易分析
                    this.analyseQuote();
                    break;
                case "refresh": 		//刷新排行
                    this.refreshData();
                    break;
                case "close":
                	this.getView().close();
                	break;
                case "add":
                	// The add and sub operations share one facade call; only the final flag
                	// differs (false for add, true for sub).
                	TndVieFacade.calculatePrice(this.getView(), null, false);
                	break;
                case "sub":
                	TndVieFacade.calculatePrice(this.getView(), null, true);
                	break;
                case "logquery":
                	this.bizLogQuery();
                	break;
                default:
                    break;
            }
        }

        /// <summary>记录供应商退出时间</summary>
        /// <param name="evt"></param>
        public void beforeClosed(BeforeClosedEvent evt) {
          //记录供应商参与时间
        	PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        	// On close, "0" is written in place of a timestamp to mark the supplier as no longer
        	// online.
        	PdsVieHelper.setSupplierOnlineStatus(context, "0", false);
			
			TndEnterOrExitVieHallLog handler = (TndEnterOrExitVieHallLog)ExtPluginFactory.getInstance().
					getExtPluginInstance(TndEnterOrExitVieHallLog.class.getSimpleName());
			if (null != handler) {
				context.setHandleType("exit");
				handler.process(context);
			}
			
			// Refreshes the opener so it reflects the status just written.
			PdsCommonUtils.refreshParentView(this.getView());
        }

        /// <summary>提交报价</summary>
        protected void commitData(){
			PdsVieContext context = TndVieFactory.createVieContext(this.getView());
			// verifyQuote sets the context's verify flag; commit, rank refresh and dynamic reload
			// happen only when it passes.
			TndVieFacade.verifyQuote(context);
			if (context.isVerify()) {
				TndVieFacade.commitQuote(context);
				TndVieFacade.refreshRank(context);
				TndVieFacade.initVieDynamic(context);
			}
			
			// Runs whether or not the commit happened, so changed flags and row selection are
			// reset after every submit attempt.
			initChangeAndSelectStatus();
			
			// Any message the context collected, from a failed verification or from the commit, is
			// shown; nothing is shown when it is blank.
			if(!StringUtils.isBlank(context.getMessage())){
				this.getView().showMessage(
						ResManager.loadKDString("提交报价处理结果", "TndVieOnlinePlugin_0", "scm-tnd-formplugin", new Object[]{}),
						context.getMessage(), MessageTypes.Default);
	        }
        }
                
        protected void initChangeAndSelectStatus(){
        	//初始化ischanged 选中状态
        	for (int i = 0; i < this.getModel().getEntryRowCount("entryentity"); i++) {
        		// Clears the per-row changed marker on every quote row so that the next submit
        		// starts clean.
        		this.getModel().setValue("ischanged", false, i);
        	}
        	
        	//清空已选择行
        	EntryGrid entryGrid = this.getView().getControl("entryentity");
        	entryGrid.selectRows(-1);
        }
        
        /// <summary>交易分析</summary>
        protected void analyseQuote(){
        	PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        	QFilter qfilter = new QFilter("project", "=", context.getProjectId());
			// A positive supplier id on the context limits analysis to that supplier; otherwise
			// every supplier linked to the current user's business partner is included.
			if (context.getSupplierId() > 0) {
	        	qfilter.and("supplier", "=", context.getSupplierId());
			} else {
				qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
			}
			OpenFormUtils.openListPage(this.getView(), "tnd_vieanalyze", ShowType.MainNewTabPage, null, qfilter, null);
			
        }

        /// <summary>刷新排行</summary>
        protected void refreshData(){
        	BizLog.log("### TndVieOnlinePlugin refreshData");
        	PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        	// Order matters: static data, then dynamic quote data, then ranks computed on it,
        	// before the entry grid is redrawn.
        	TndVieFacade.initVieStatic(context);
        	TndVieFacade.initVieDynamic(context);
        	TndVieFacade.refreshRank(context);
        	
			this.getView().updateView("entryentity");
			
			/*
			 * 更新供应商刷新行情时间
			 */
			PdsVieHelper.setSupplierOnlineStatus(context, SrcDateUtils.getCurrentDateTime(), true);
			BizLog.log("### TndVieOnlinePlugin refreshData end truns=" + (null == context ? null : context.getTurns()));
        }

        /// <summary>值改变</summary>
        /// <param name="evt"></param>
        public void propertyChanged(PropertyChangedArgs evt) {
            TndVieFacade.propertyChange(this.getView(), evt , cal);
        }
        
        public void bizLogQuery(){
        	PdsVieContext context = TndVieFactory.createVieContext(this.getView());
			//获取业务日志
			QFilter qFilter = new QFilter("project", "=",  context.getProjectId());
			// Only log rows for the src_competebill entity in the context's current round are
			// listed.
			qFilter.and("entitykey", "=", "src_competebill");
			qFilter.and("turns", "=", context.getTurns());
			OpenFormUtils.openListPage(this.getView(), "tnd_bizoperatelog", ShowType.MainNewTabPage, null, qFilter, null);
        }
}
