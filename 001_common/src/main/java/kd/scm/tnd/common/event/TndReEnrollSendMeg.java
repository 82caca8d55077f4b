/*
 * Sends an enrollment application message to the admin users of the suppliers named in the event
 * variables. calculateUserIds reads supplier ids from the variables text and maps each to its
 * business partner. It collects each partner's enabled admin users under the first business key.
 * buildBillUrl links that key to the tnd_apply form.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.BizLog;
import kd.bos.url.UrlService;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 报名申请发送消息给供应商管理员
 */

public class TndReEnrollSendMeg implements IEventServicePlugin {


    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        // Only the first business key receives the recipients.
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        Set<Long> userIds = new HashSet<>(16);
        Set<Long> bizPartnerIds = new HashSet<>(16);
        List<String> supplierIds = new ArrayList<>();
        // Text containing a colon is read as a key/value pair whose value is a quoted, bracketed
        // list. The code takes the part after the first colon, then the part between the first two
        // double quotes, strips brackets and spaces, and splits on commas; for example,
        // {"ids":"[5, 6]"} gives ["5", "6"]. Otherwise the whole text is taken as one supplier id,
        // with "0" given as the fallback.
        if (evt.getVariables().contains(":")){
            supplierIds = Arrays.asList(evt.getVariables().split(":")[1].split("\"")[1].replace("[", "").replace("]", "").replace(" ", "").split(","));
        } else{
            supplierIds.add(PdsCommonUtils.object2String(evt.getVariables(),"0"));
        }

        //供应商管理员
        for (String supplierId : supplierIds) {
            // Each id must parse as a long, or NumberFormatException aborts the whole event. The
            // set merges suppliers that share one business partner.
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(Long.parseLong(supplierId)));
        }
        // Collecting into a set drops the repeat when one user is an admin of several of these
        // partners.
        userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizPartnerIds));
        userIdMaps.put(billId, new ArrayList<>(userIds));
        // Only the count is logged, not the ids.
        BizLog.log("supplier user ids: " + userIds.size());

        return userIdMaps;

    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap(8);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        urlMaps.put(billId, getUrl(billId));
        return urlMaps;
    }

    /**
     * For example, billId "88" gives the domain plus ?formId=tnd_apply&pkId=88; a non-numeric id
     * throws here.
     */
    protected String getUrl(String billId) {
        StringBuilder url = new StringBuilder();
        String domainContextUrl = UrlService.getDomainContextUrl();
        url.append(domainContextUrl);
        url.append("?formId=");
        url.append("tnd_apply");
        url.append("&pkId=");
        url.append(Long.parseLong(billId));
        return url.toString();
    }
}
