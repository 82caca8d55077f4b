/*
 * Works out which supplier users get the message for each prequalification bill in a bill event.
 * calculateUserIds loads the tnd_aptitude bills and takes the project of the first one. It fills a
 * shared supplier-to-contact map from two project components: first the supplier invitation list,
 * then the item supplier list. For each bill whose supplier is in that map, it gathers the enabled
 * contact users plus the enabled admin users of the supplier's business partner. It then drops any
 * user whose permitted orgs lack the bill's org.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 推送资格预审
 */

public class TndAptitudeSendMsg implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(TndAptitudeSendMsg.class);

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        // Business keys arrive as strings, and each must parse as a long or Long.valueOf throws
        // NumberFormatException.
        List<String> billIdList = ((EntityEvent) evt).getBusinesskeys();
        List<Long> billIdObjList = new ArrayList<>(billIdList.size());

        for (String billId : billIdList) {
            billIdObjList.add(Long.valueOf(billId));
        }

        Map<String, List<Long>> billIdUserMap = new HashMap(billIdList.size());
        QFilter filter = new QFilter("id", "in", billIdObjList);
        DynamicObject[] aptObjs = BusinessDataServiceHelper.load("tnd_aptitude", "id,project,supplier,org", filter.toArray());
        // When no bills match, an empty map is returned, so the event reaches nobody.
        if (aptObjs.length == 0) {
            return billIdUserMap;
        }
        // The project is read from the first loaded bill only, so every bill in the event is
        // matched against the suppliers of this one project.
        String projectId = String.valueOf(aptObjs[0].getLong("project.id"));
        Map<Long, Set<Long>> supplierMap = new HashMap<>(16);
        // 供应商邀请函
        getInviteSupplier(projectId, supplierMap);
        // This runs after the invitation read, and each supplier it lists is put with an empty
        // contact set, replacing any invitation contacts. For example, supplier 7 invited with
        // contacts {11, 12} and also listed here ends with {} and is reached only through its
        // admin users.
        getItemSupplier(projectId, supplierMap);
        StringBuilder logSb = new StringBuilder();
        for (DynamicObject aptObj : aptObjs) {
            // When neither component names a supplier, every bill is skipped.
            if (CollectionUtils.isEmpty(supplierMap)) {
                continue;
            }
            Long supId = aptObj.getLong("supplier.id");
            // A bill whose supplier is not in the map gets no entry in the result. A supplier with
            // an empty set still reaches its admins.
            Set<Long> supUserIds = supplierMap.get(supId);
            if (null == supUserIds) {
                continue;
            }
            Set<Long> bizpartnerIds = new HashSet<>(8);
            Set<Long> specialSupUserIds = new HashSet<>(4);
            bizpartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(supId));
            specialSupUserIds.addAll(supUserIds);

            List<Long> userIds = new ArrayList<>(4);
            // Contact ids are pur_supuser record ids; only enabled records are kept, and each is
            // mapped to its platform user id.
            if (!specialSupUserIds.isEmpty()) {
                DynamicObjectCollection specialUserDyns = QueryServiceHelper.query("pur_supuser", "id,user",
                        new QFilter[]{new QFilter("id", "in", specialSupUserIds).and(new QFilter("enable", "=", "1"))});
                for (DynamicObject specialUserDyn : specialUserDyns) {
                    userIds.add(specialUserDyn.getLong("user"));
                }

            }
            // Admin users are appended without de-duplication, so a contact who is also an admin
            // can appear twice.
            userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizpartnerIds));
            logSb.append("id:").append(aptObj.getPkValue());
            logSb.append("->alluser:").append(userIds).append("||");
            Iterator<Long> iterator = userIds.iterator();
            Long orgId = aptObj.getLong("org.id");
            // Removing through the iterator keeps the loop valid while filtering in place. Each
            // user must have the bill's org among the orgs granted to them on tnd_aptitude for the
            // given permission item; for example, org 500 against granted orgs [300, 400] removes
            // the user.
            while (iterator.hasNext()) {
                Long userId = iterator.next();
                HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, null, "tnd_aptitude", "47150e89000000ac");
                List<Long> permOrgs = hasPermOrgResult.getHasPermOrgs();
                if (!permOrgs.contains(orgId)) {
                    iterator.remove();
                }
            }
            // The key is put even when the filtered list is empty, so the bill is still present in
            // the result.
            billIdUserMap.put(String.valueOf(aptObj.getPkValue()), userIds);
            logSb.append("->supplier user ids: ").append(userIds).append(';');
        }
        // One log line lists, for each bill, the users before and after the permission filter.
        LOG.info(logSb.toString());
        return billIdUserMap;
    }

    /**
     * Fills supplierMap from the project's src_supplier_invite component, mapping each invited
     * supplier to the ids of the contacts chosen on its row.
     */
    private void getInviteSupplier(String billId, Map<Long, Set<Long>> supplierMap) {
        DynamicObject inviteSupplier = TemplateUtil.getComponentData(billId, "src_project",
                "src_supplier_invite");
        if (Objects.isNull(inviteSupplier)) {
            return;
        }
        DynamicObjectCollection rows = inviteSupplier.getDynamicObjectCollection("entrysupplier");
        for (DynamicObject row : rows) {
            long supplierId = row.getLong("supplier.id");
            if (supplierId == 0) {
                // 供应商为空，跳过该行
                continue;
            }
            DynamicObjectCollection users = row.getDynamicObjectCollection("supplieruser");
            // A supplier on several rows keeps only the contacts of its last row, since put
            // replaces the earlier set.
            supplierMap.put(supplierId, users.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
        }
    }

    /**
     * Adds every supplier named in the multi-select supplier field of each src_itemsupplier row,
     * with no contacts.
     */
    private void getItemSupplier(String billId, Map<Long, Set<Long>> supplierMap) {
        DynamicObject itemSupplier = TemplateUtil.getComponentData(billId, "src_project",
                "src_itemsupplier");
        if (Objects.isNull(itemSupplier)) {
            return;
        }
        DynamicObjectCollection itemSupCols = itemSupplier.getDynamicObjectCollection("entryentity");
        for (DynamicObject itemSupCol : itemSupCols) {
            DynamicObjectCollection supCols = itemSupCol.getDynamicObjectCollection("supplier");
            supCols.forEach(supCol -> supplierMap.put(supCol.getLong("fbasedataid.id"), Collections.emptySet()));
        }
    }
}
