/*
 * Applies only to quotes in the negotiate-00 turn. The check fails when the project, queried
 * through src_projectf7, has an open status above not-open and an open type other than "9". The
 * message shown depends on whether the operation is audit or unaudit.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

public class TndQuoteBillBidOpenValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    public void validate(SrcValidatorData validatorData) {

        validatorData.setSucced(true);
        // The project id is read from the in-memory bill, with no reload from storage.
        long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
        String turns = validatorData.getBillObj().getString("turns");

        // Quotes in any other turn always pass.
        if (!QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns)) {
            return;
        }
        final QFilter qFilter = new QFilter("id", "=", projectId);
        qFilter.and("openstatus", ">", BidOpenStatusEnums.NOOPEN.getValue());
        qFilter.and("opentype", "!=", "9");
        if (QueryServiceHelper.exists("src_projectf7", qFilter.toArray())) {
            // For any operation other than audit or unaudit, the check still fails, but no message
            // is set.
            String operation = validatorData.getOperation();
            if(Objects.equals(operation,"audit")){
                validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许报价。", "TndQuoteBillBidOpenValidator_2", "scm-tnd-opplugin", new Object[0]));
            }else if(Objects.equals(operation,"unaudit")){
                validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许撤回。", "TndQuoteBillBidOpenValidator_3", "scm-tnd-opplugin", new Object[0]));
            }
            validatorData.setSucced(false);
        }

    }

}
