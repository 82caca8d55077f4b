package kd.scm.tnd.formplugin.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndListFilterUtil;

public class TndProjectListHandler implements IExtendPlugin  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * One static pool is shared by every call of this handler.
	 */
	private static ExecutorService threadPool = ThreadPools.newCachedExecutorService("TndProjectListHandler", 10, 50);
	
	public DynamicObjectCollection handleNodeStatus(DynamicObjectCollection rows) {
		// A concurrent map is needed because each chunk's task adds its results from a pool
		// thread.
		Map<Long,SrcNodeStatusContext> nodeStatusMap = new ConcurrentHashMap<Long,SrcNodeStatusContext>();
		getNodeStatusByThreads(nodeStatusMap,rows);
		// If no project produced a context, the rows are returned untouched.
		if(null == nodeStatusMap || nodeStatusMap.size()==0) return rows;
		
		setTaskStatusInfo(rows,nodeStatusMap);
		
		return rows;
	}
	
	private void getNodeStatusByThreads(Map<Long,SrcNodeStatusContext> nodeStatusMap,DynamicObjectCollection rows) {
		// Rows are split with a size of 10, and one async task is started per resulting chunk.
		List<List<DynamicObject>> splitList = PdsCommonUtils.splitList(rows, 10);
		
		CompletableFuture[] futures = new CompletableFuture[splitList.size()];
		for(int i = 0;i<splitList.size();i++) {
			// Each chunk is wrapped in a collection of the first row's type; in the shown caller,
			// rows is never empty here because the data provider returns early on an empty page.
			DynamicObjectCollection splitRows = new DynamicObjectCollection(rows.get(0).getDynamicObjectType(), null, splitList.get(i));
			futures[i] = CompletableFuture.runAsync(()->getNodeStatus(nodeStatusMap,splitRows),threadPool);
		}
		
		try {
			// This waits at most 60 seconds for all chunks. On timeout, interruption or a failed
			// chunk, the exception is swallowed and only the contexts already in the map are used,
			// so some rows may get no task texts.
			CompletableFuture.allOf(futures).get(60, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			// 超时或异常时沿用已取得的节点状态
		}
	}
	
	private void getNodeStatus(Map<Long,SrcNodeStatusContext> nodeStatusMap,DynamicObjectCollection rows) {
		// 采购项目ID集合
		Set<Long> projectIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		QFilter qfilter = new QFilter("id","in", projectIds);
		
		String selectFields = "id,tendertype,srctypeid.isneedinvite,srctypeid.id,isneedinvite";
		DynamicObjectCollection projectObjs = QueryServiceHelper.query("tnd_project", selectFields, qfilter.toArray());
		
		if(null == projectObjs || projectObjs.size() == 0) return;
		
		// Results go into a local map first and are merged once, so each task writes to the shared
		// map in a single putAll.
		Map<Long,SrcNodeStatusContext> tempMap = new HashMap<Long,SrcNodeStatusContext>(projectObjs.size());
		for(DynamicObject projectObj : projectObjs) {
			getProjectNodeStatus(projectObj,tempMap);
		}
		
		nodeStatusMap.putAll(tempMap);
	}
	

	// 逐个项目分析节点
	private void getProjectNodeStatus(DynamicObject projectObj,Map<Long,SrcNodeStatusContext> nodeStatusMap) {
		// 流程配置
		List<DynamicObject> bizNodes = getBizNodes(projectObj);
		// A project without flow nodes gets no context, so its row fields stay as loaded.
		if(null == bizNodes || bizNodes.size() == 0) return;
		SrcNodeStatusContext context = createNodeStatusContext();
		context.setProjectId(projectObj.getLong("id"));
		context.setNodeList(new ArrayList<SrcNodeStatusData>());
		TndListFilterUtil.isConfirm(projectObj,context);
				
		int index = 0;
		for(DynamicObject bizNode : bizNodes) {
			context.setNodeObj(bizNode);
			// The sequence is the node's zero-based position in the flow list, so the third node
			// gets 2.
			context.setNodeSeq(index);
			// 获取处理器
			SrcNodeStatusHandler nodeHandler = SrcNodeStatusHandlerFactory.getStrategyInstance(context);
			// A node with no matching handler is skipped but still advances the index.
			if(nodeHandler != null) {
				nodeHandler.nodeStatusHandle(context);
			}
			index++;
		}
		
		nodeStatusMap.put(projectObj.getLong("id"), context);
	}
	
	
	
	private List<DynamicObject> getBizNodes(DynamicObject projectObj){
		// 采购类型
		String tendertype = projectObj.getString("tendertype");
		if(tendertype == null || tendertype.trim().equals("")) {
			// A blank or missing tendertype falls back to "1", both for the query and for the
			// cache key.
			tendertype = "1";
		}
		boolean isNeedInvite = projectObj.getBoolean("srctypeid.isneedinvite");
		// 需要邀请
		if(!isNeedInvite && "2".equals(projectObj.getString("isneedinvite"))) 
			isNeedInvite = true;
		
		// 流程配置
		QFilter srctypeFilter = new QFilter("issupplier", "=", '1');
		srctypeFilter.and("tendertype", "=", tendertype);
		// 先从对象池中取，取不到从数据库中取
		StringBuilder key = new StringBuilder();
		// For example, tendertype 1 with invitation needed gives the key
		// TndProjectListHandler|pds_flowconfig|1|1.
		key.append("TndProjectListHandler").append('|')
		.append("pds_flowconfig").append('|')
		.append(tendertype).append('|')
		.append(isNeedInvite ? "1" : "0");

		// A cached list is returned as it is and shared by every project with the same key.
		List<DynamicObject> bizNodeList = (List<DynamicObject>)PdsObjectPools.getInstance(key.toString());
		
		if(null != bizNodeList) {
			return bizNodeList;
		}

		DynamicObject tempObj = QueryServiceHelper.queryOne("pds_flowconfig", "id", srctypeFilter.toArray());
		// When no config matches, or the config has no entry nodes, null is returned and nothing
		// is cached, so the query runs again next time.
		if(null == tempObj) return null;
		
		DynamicObject flowConfigObj = BusinessDataServiceHelper.loadSingle(tempObj.getLong("id"),"pds_flowconfig");
		
		DynamicObjectCollection bizNodes = flowConfigObj.getDynamicObjectCollection("entrynode");
		if(null == bizNodes || bizNodes.size() == 0) return null;
		
		if(isNeedInvite) {
			bizNodeList = bizNodes;
		}else {
			// Without invitation, nodes whose biznode number is "34" are removed.
			bizNodeList = bizNodes.stream().filter(e -> !e.getString("biznode.number").equals("34")).collect(Collectors.toList());
		}

		PdsObjectPools.putInstance(key.toString(), bizNodeList);
		
		return bizNodeList;
	}
	
	/*
	 * 根据业务状态获取流程节点
	 */
	public String getTaskNameByBizStatus(SrcNodeStatusContext context,List<String> bizStatusSet,boolean isTodoTask) {
		// Keeps the nodes whose bizStatus is one of the given codes, in node order.
		List<SrcNodeStatusData> tasks = context.getNodeList()
				.stream()
				.filter(e-> bizStatusSet.contains(e.getBizStatus()))
				.collect(Collectors.toList());
		if(null == tasks || tasks.size()== 0) {
			return isTodoTask ? "" : "--";
		}
		
		StringBuilder sb = new StringBuilder();
		for(SrcNodeStatusData task : tasks) {
			// 待办任务，返回单据id和form
			if(isTodoTask) {
				sb.append(task.getEntityName()).append('|').append(task.getBillId());
			}else {
				sb.append(task.getNodeName());
			}
			sb.append(',');
		}
		
		return sb.substring(0,sb.toString().lastIndexOf(','));
	}
	
	private void setTaskStatusInfo(DynamicObjectCollection rows,Map<Long,SrcNodeStatusContext> nodeStatusMap) {
		for(DynamicObject row : rows) {
			// 待办任务
			SrcNodeStatusContext context = nodeStatusMap.get(PdsCommonUtils.object2Long(row.getPkValue()));
			if(null == context) continue;
			// Status codes A and B count as pending, C as done, and D and E as closed.
			String todoTask = getTaskNameByBizStatus(context,Arrays.asList("A","B"),true);
			row.set("todotask", todoTask);
			// 完成任务
			String doneTask = getTaskNameByBizStatus(context,Collections.singletonList("C"),false);
			row.set("donetask", doneTask);
			// 关闭任务
			String closeTask = getTaskNameByBizStatus(context,Arrays.asList("D","E"),false);
			row.set("closetask",closeTask);
		}
	}
	
	/*
	 * 创建节点状态
	 */
	private SrcNodeStatusContext createNodeStatusContext() {
		SrcNodeStatusContext context = new SrcNodeStatusContext();
		// 获取供应商
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		context.setSupplierList(supplierList);
		context.setSupplierType("bd_supplier");
		
		return context;
	}
	
}
