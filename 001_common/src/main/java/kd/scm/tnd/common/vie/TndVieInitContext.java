/*
 * Builds the bidding context for the quotation form, drawing on the form's custom parameters, the
 * bidding bill record, the form's own data entity and system parameters. createVieContext fills
 * the context in a fixed order. The project id comes first, because the bill is loaded by it.
 * Turns must be set before the turns record is looked up. The bill must be stored before the two
 * private helpers run, since both read its source-flow reference. Bid-count rules come from a
 * flow-configuration extension parameter, with defaults when it is unset.
 */
package kd.scm.tnd.common.vie;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.BizLog;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 初始化上下文
 *
 */
public class TndVieInitContext implements ITndVieInitContext{

	private static final long serialVersionUID = 1L;

	public TndVieInitContext() {
		super();
	}

	@Override
	public PdsVieContext createVieContext(IFormView view) {
		BizLog.log("### PdsVieContext createVieContext start");
        PdsVieContext context = PdsVieHelper.getContextInstance();
        BizLog.log("### PdsVieContext PdsVieContext start:" + context);
        context.setView(view);
        // Keys that are absent come back as null; String.valueOf then turns a missing suppliername
        // or turns into the literal text "null", not an empty value.
        Map<String,Object> paraMap = context.getView().getFormShowParameter().getCustomParams();

        //从页面参数中获取的字段
        context.setProjectId(PdsCommonUtils.object2Long(paraMap.get("projectid")));
        context.setBillId(PdsCommonUtils.object2Long(paraMap.get("billid")));
        context.setSupplierId(PdsCommonUtils.object2Long(paraMap.get("supplierid")));
        context.setSupplierName(String.valueOf(paraMap.get("suppliername")));


        // The bill is looked up by project id, so projectId has to be set first; every following
        // read of vieBillObj assumes a bill was found.
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        context.setVieBillObj(vieBillObj);
        context.setReduceType(vieBillObj.getString("reducetype"));

        context.setReducePct(vieBillObj.getBigDecimal("reducepct"));

        String viePattern = vieBillObj.getString("viepattern");
        // A blank bidding pattern defaults to "1".
        context.setViePattern(StringUtils.isBlank(viePattern)?"1":viePattern);//获取竞价方式
        context.setBidName(context.getVieBillObj().getString("bidname"));
        context.setOrgId(context.getVieBillObj().getLong("org.id"));
        context.setLocCurrencyId(context.getVieBillObj().getLong("currency.id"));

        String turns = String.valueOf(paraMap.get("turns"));//获取竞价轮次
        context.setTurns(turns);
        // The turns record takes priority: when one exists for this bill and turns, its
        // participant turns and status win over the bill-level values.
        DynamicObject vieTurnsObj = PdsVieHelper.getLastVieTurnsObj(context.getVieBillObj(),turns);

        if(vieTurnsObj!=null) {
        	context.setVieturns(vieTurnsObj.getString("vieturns")); //获取参与商轮次
            context.setBidStatus(vieTurnsObj.getString("turnsbidstatus")); //设置竞价单状态
        }else {
        	context.setVieturns(VieTurnsEnums.VIE01.getValue()); //获取参与商轮次
        	String bidStatus=context.getVieBillObj().getString("bidstatus");
        	if(StringUtils.isBlank(bidStatus)) {
        		context.setBidStatus(SrcVieStatusEnums.BEENEXAMINED.getValue()); //设置竞价单状态
        	}else {
        		context.setBidStatus(bidStatus); //设置竞价单状态
        	}
        }
        context.setVieTechScheme("1");
        // These counters and the submit type come from the current form's data entity, not from
        // the bill, so they reflect what the page itself holds.
        context.setSrcRefreshTimes(context.getView().getModel().getDataEntity().getInt("srcrefreshtimes"));
        context.setTndRefreshTimes(context.getView().getModel().getDataEntity().getInt("tndrefreshtimes"));
        context.setAutoSaveTimes(context.getView().getModel().getDataEntity().getInt("autosavetimes"));
        context.setSubmitType(context.getView().getModel().getDataEntity().getString("submittype"));

        // Three-step fallback: the bill's own value, then the system parameter, then "3". For
        // example, a blank bill value and no parameter give "3".
        Object vie_purlist = vieBillObj.get("vie_purlist");
        if (StringUtils.isBlank(vie_purlist)) {
            vie_purlist = ParamUtil.getParamObj("0DUM2+6E41IA", "vie_purlist");
        }
        if (!Objects.isNull(vie_purlist)) {
            context.setVie_purlist(vie_purlist.toString());
        } else {
            context.setVie_purlist("3");
        }
        boolean isNotifySupplier = PdsCommonUtils
                .object2Boolean(ParamUtil.getParamObj("0DUM2+6E41IA", "isnotify"));
        context.setNotifySupplier(isNotifySupplier);

        // Both helpers dereference the bill's srctype, so they must run after setVieBillObj.
        setBidCountByTurns(context);
        setBidCountType(context);

        // The field-mapping properties between the two entities are kept on the context;
        // TndVieInitLastQuote later copies these extra fields from the quote into each row.
        List<String> extProperties = PdsCommonUtils.getPropertiesFromFieldMapper("src_vie_detailf7", "src_purlistf7");
        context.setExtProperties(extProperties);

        BizLog.log("### PdsVieContext createVieContext end:" + context.getTurns());
		return context;
	}

	/**
	 * 判断竞报价次数是否按轮次统计
	 *
	 */
	private void setBidCountByTurns(final PdsVieContext context) {
		// The flag is read from the flow configuration keyed by the bill's source flow id,
		// defaulting to true when no value is configured.
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
		boolean isBidCountByTurns = ExtParameterUtils.convertToBoolen(
				ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isbidcountbyturns",
						true, SrmCommonUtil.getPkValue(context.getVieBillObj())));
        context.setBidCountByTurns(isBidCountByTurns);
	}

	private void setBidCountType(final PdsVieContext context) {
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
		String bidCountType = PdsCommonUtils.object2String(
				ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isbidcounttype", "1",
						SrmCommonUtil.getPkValue(context.getVieBillObj())),
				"1");
		// Codes map "1" to project, "2" to package and "3" to purlist; any other code leaves the
		// context's bid count type untouched. An unset parameter yields "1", which gives project.
		if ("1".equals(bidCountType)) {
			context.setBidCountType("project");
		} else if ("2".equals(bidCountType)) {
			context.setBidCountType("package");
		} else if ("3".equals(bidCountType)) {
			context.setBidCountType("purlist");
		}
	}

}
