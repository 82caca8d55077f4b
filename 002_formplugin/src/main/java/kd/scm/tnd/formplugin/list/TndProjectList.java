package kd.scm.tnd.formplugin.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.scm.common.plugin.AbstractTndListPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndProjectTaskUtils;

public class TndProjectList  extends AbstractTndListPlugin {
	
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// Swapping in this provider is what lets loaded rows gain their task columns before they
		// are displayed.
		args.setListDataProvider(new MyListDataProvider());
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		openProjectTask(args);
	}
	
	/*
	 * 打开待办单据，处理的业务单据
	 */
	private void openProjectTask(AfterDoOperationEventArgs args) {
		String taskOpKey = args.getOperateKey();
		
		// Any operation key outside the project task set is ignored here.
		if(!TndProjectTaskUtils.getProjetTaskOpSet().contains(taskOpKey)) 
		{
			return;
		}
		
		BillList list = this.getView().getControl("billlistap");
		
		// 当前选中的项目
		ListSelectedRow row = list.getCurrentSelectedRowInfo();
		long projectId = PdsCommonUtils.object2Long(row.getPrimaryKeyValue());
		// Stops when the selected key converts to 0, so nothing opens without a usable project id.
		if(projectId == 0L) {
			return;
		}
		// 获取缓存的待办任务
		Object todoTaskStr = this.getView().getPageCache().get(String.valueOf(row.getPrimaryKeyValue()));
		if(null == todoTaskStr) {
			return;
		}
		Map<String,Long> todoTaskMap = TndProjectTaskUtils.getTodoTaskMap(todoTaskStr.toString());
		TndProjectTaskUtils.openProjectTask(this.getView(), this.getPluginName(), taskOpKey, todoTaskMap.get(taskOpKey), "billno");
	}
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		
		List<QFilter> qFilters = e.getQFilters();
		
		QFilter inviteFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_project", this.getView(), null);
		
		QFilter openFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", this.getView(), null);
		
		// The two filters are joined with or, so a row that passes either one is shown.
		QFilter qfilter = inviteFilter.or(openFilter);
		qFilters.add(qfilter);
	}
	
	@Override
	public void packageData(PackageDataEvent e) {
		// 得到待办任务按钮
		if(e.getSource() instanceof ListOperationColumnDesc) {
			if("taskhandleop".equals(((ListOperationColumnDesc)e.getSource()).getKey())) {
				Map<String,String> taskMap = new HashMap<String,String>();
				taskMap.put(String.valueOf(e.getRowData().getLong("id")), e.getRowData().getString("todotask"));
				this.getView().getPageCache().put(taskMap);
				
				Map<String,Long> todoTaskMap = TndProjectTaskUtils.getTodoTaskMap(e.getRowData().getString("todotask"));
				List<OperationColItem> operationColItems = (List<OperationColItem>)e.getFormatValue();
				for(OperationColItem operationColItem : operationColItems) {
					if(null != todoTaskMap.get(operationColItem.getOperationKey())) {
						operationColItem.setVisible(true);
					}else {
						operationColItem.setVisible(false);
					}
				}
			}
		}
		super.packageData(e);
	}
	
	static class MyListDataProvider extends ListDataProvider{
		@Override
		public DynamicObjectCollection getData(int startRowIndex, int pageSize) {
			DynamicObjectCollection rows = super.getData(startRowIndex, pageSize);
			// Empty pages are returned as they are, before any handler lookup.
			if(rows.isEmpty())return rows;
			
			TndProjectListHandler	handler = (TndProjectListHandler) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(TndProjectListHandler.class.getSimpleName(), null);
			// When no handler instance is found, the rows come back unchanged.
			if(null ==handler )return rows;
			
			return handler.handleNodeStatus(rows);
		}
	}
		
}
