/*
 * Builds the progress row for the aptitude node by querying the project's records for the listed
 * suppliers, oldest first. Each row's confirmation status is then mapped to a progress status,
 * with the project's aptitude date acting as the deadline.
 */
package kd.scm.tnd.common.nodestatus;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

public class TndNodeStatusHandlerAptitude extends SrcNodeStatusHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());
		qFilter.and("supplier", QCP.in, context.getSupplierList());
		context.setFilters(new QFilter[]{qFilter});
	}

	@Override
	protected void getNodeStatusFields(SrcNodeStatusContext context) {
		// The project's aptitude date is selected twice: as aptitudedate, and as enddate, which
		// getBizStatus compares with the current time. The remark and biztype columns are empty
		// constants.
		String selectFields = "id,billno,project.bidname billname,project.aptitudedate aptitudedate,createtime billdate, "
				+ "project.aptitudedate enddate,cfmstatus bizstatus,'' remark,'' biztype";
		context.setSelectFields(selectFields);
		context.setOrderBy("createtime");
	}

	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		String status = row.getString("bizstatus");
		// "C" and "D" are kept even after the deadline. Any other status becomes CLOSED once
		// enddate is past. Otherwise "A" becomes "B" (a future-dated "A" row shows "B"), and any
		// other value passes through unchanged.
		if(status.equals("C") || status.equals("D")) {
			return status;
		}else if(row.getDate("enddate") != null && row.getDate("enddate").before(TimeServiceHelper.now())) {
			return ProcessStatusEnums.CLOSED.getValue();
		}else {
			return status.equals("A")?"B":status;
		}
	}

	@Override
	protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
		// This only delegates to the parent, so the node's label is whatever the base class
		// produces.
		return super.getNodeName(context, row);
	}

	@Override
	protected Date getBillDate(SrcNodeStatusContext context, DynamicObject row) {
		return row.getDate("billdate");
	}
	
	

}
