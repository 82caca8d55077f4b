/*
 * Picks recipients and links for payment bills from either the tnd_payment or the src_payment
 * entity. calculateUserIds and buildBillUrl both walk every business key. For each bill,
 * getUserIds finds its project and collects the project creator and the team members with role
 * SYS001, SYS008 or SYS009, without duplicates. Links always open the src_payment form.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 缴费单发送消息给项目创建者及项目小组成员
 */

public class TndPaymentSendMeg implements IEventServicePlugin {


  @Override
  public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
    Map<String, List<Long>> userIdMaps = new HashMap(16);
    // src_payment is used only when the event entity is exactly src_payment; any other entity
    // number falls back to tnd_payment.
    String entityName = "tnd_payment";
    if (((EntityEvent) evt).getEntityNumber().equals("src_payment")) {
      entityName = "src_payment";
    }

    List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
    // Each key is looked up separately, so n keys cost n bill queries and n project loads.
    for (String billId : billIds) {
      userIdMaps.put(billId, getUserIds(billId, entityName));
    }

    return userIdMaps;
  }

  private List<Long> getUserIds(String billId, String entityName) {
    List<Long> userIds = new ArrayList<>(16);
    DynamicObject payObj = QueryServiceHelper.queryOne(entityName,
            "project", new QFilter[]{new QFilter("id", "=", Long.parseLong(billId))});

    //项目
    long projectId = payObj.getLong("project");
    // A bill without a project maps to an empty list rather than being left out of the result.
    if (projectId == 0) {
      //项目为空
      return userIds;
    }
    DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
    //获取单据创建者
    userIds.add(projectObj.getLong("creator.id"));

    DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
    // With no team component, the creator alone is returned.
    if (Objects.isNull(projectManObj)) {
      return userIds;
    }

    DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
    userIds.addAll(rows.stream().filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
            .map(row -> row.getLong("bidder.id")).collect(Collectors.toList()));

    return userIds.stream().distinct().collect(Collectors.toList());
  }

  /**
   * These role numbers decide which team members are notified, so adding one here widens the
   * recipients of every payment message.
   */
  private List<String> bizRoleNumber() {
    return Arrays.asList("SYS001", "SYS008", "SYS009");
  }


  @Override
  public Map<String, String> buildBillUrl(KDBizEvent evt) {
    Map<String, String> urlMaps = new HashMap(8);
    List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
    for (String billId : billIds) {
      urlMaps.put(billId, getUrl(billId));
    }
    return urlMaps;
  }

  /**
   * The form id is fixed to src_payment even when the event came from tnd_payment; for example,
   * billId "42" gives the domain plus ?formId=src_payment&pkId=42.
   */
  protected String getUrl(String billId) {
    StringBuilder url = new StringBuilder();
    String domainContextUrl = UrlService.getDomainContextUrl();
    url.append(domainContextUrl);
    url.append("?formId=");
    url.append("src_payment");
    url.append("&pkId=");
    url.append(Long.parseLong(billId));
    return url.toString();
  }
}
