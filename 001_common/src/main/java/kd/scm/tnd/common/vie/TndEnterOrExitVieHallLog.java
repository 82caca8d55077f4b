/*
 * Writes a business-operation log entry when a supplier enters or leaves the bidding hall,
 * building a parameter map from the shared context and handing it to the log utility; process
 * simply delegates to the logging method.
 */
package kd.scm.tnd.common.vie;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.bizop.PdsBizOperateLogUtils;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndEnterOrExitVieHallLog implements ITndVieInitStatic {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		this.enterOrExitVieHallLog(context);
	}
	
	/**
	 * 进出竞价大厅记录
	 */
	public void enterOrExitVieHallLog(PdsVieContext context) {
		Map<String, Object> paramMap = new HashMap<>(16);
		paramMap.put("project", context.getProjectId());
		// The project id doubles as the bill id, so the log entry is keyed on the project.
		paramMap.put("billid", context.getProjectId());
		paramMap.put("entitykey", context.getVieBillObj().getDataEntityType().getName());
		// The log utility takes suppliers as a set; here it holds only the current supplier.
		Set<Long> supplierIds = new HashSet<Long>(1);
		supplierIds.add(context.getSupplierId());
		paramMap.put("supplier", supplierIds);
		paramMap.put("turns", context.getTurns());
		paramMap.put("vieturns", context.getVieturns());
		paramMap.put("opkey", context.getHandleType());

		String opName = null;
		String description = null;
		// Any handle type other than "exit", including null, is logged as entering the hall.
		if ("exit".equals(context.getHandleType())) {
			opName = ResManager.loadKDString("离开竞价大厅", "TndEnterOrExitVieHallLog_0", "scm-tnd-common", new Object[0]);
			description = ResManager.loadKDString("供应商离开竞价大厅。", "TndEnterOrExitVieHallLog_1", "scm-tnd-common", new Object[0]);
		} else {
			opName = ResManager.loadKDString("进入竞价大厅", "TndEnterOrExitVieHallLog_2", "scm-tnd-common", new Object[0]);
			description = ResManager.loadKDString("供应商进入竞价大厅。", "TndEnterOrExitVieHallLog_3", "scm-tnd-common", new Object[0]);
		}
		paramMap.put("optype", opName);
		paramMap.put("reason", description);
		PdsBizOperateLogUtils.recordBizOpLog(paramMap);
	}
}
