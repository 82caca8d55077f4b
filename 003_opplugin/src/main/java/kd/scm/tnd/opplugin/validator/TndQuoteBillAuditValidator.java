/*
 * Rejects a quote once its deadline has passed, except in the five replenish turns. The quote is
 * reloaded from tnd_quotebill by its primary key to read its turns and deadline.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @category 报价审核校验
 */
public class TndQuoteBillAuditValidator implements ISrcValidator {

    public void validate(SrcValidatorData context) {

        // Success is the default, so a missing deadline or a replenish turn leaves the check
        // passed.
        context.setSucced(true);

        DynamicObject quoteObj = BusinessDataServiceHelper.loadSingle(context.getBillObj().getPkValue(),"tnd_quotebill");

        String turns = quoteObj.getString("turns");

        // Turns must equal one of these five values exactly to skip the deadline check.
        Set<String> turnsSet = new HashSet<String>();
        turnsSet.add(QuoteTurnsEnums.REPLENISH01.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH02.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH03.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH04.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH05.getValue());

        //补充轮次时不校验
        if(turnsSet.contains(turns)) {
            return;
        }

        Object deadLineObj = quoteObj.get("deadline");
        // A quote with no deadline is never rejected.
        if (null == deadLineObj) {
            return;
        }

        Date stopbiddate = (Date)deadLineObj;
        Date now = TimeServiceHelper.now();
        // The comparison is strict: a deadline equal to now still passes. Example: deadline 10:00
        // and now 10:01 fails.
        if (stopbiddate.before(now)) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("报价截止时间已过，不允许报价。", "TndQuoteBillAuditValidator_0", "scm-tnd-opplugin", new Object[0]));
        }
    }

}
