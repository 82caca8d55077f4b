/*
 * Picks who gets the message for a clarification question bill and builds the link opened from it.
 * calculateUserIds reads the first business key and finds the bill's project. It collects the
 * project creator, team members holding role SYS001 and every scorer on the bid-opening
 * configuration rows, without duplicates. buildBillUrl builds one link for that same first key,
 * with its target chosen by the event operation.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Collections;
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
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 澄清问题发送消息给项目创建者、招标小组及评标委员会
 */

public class TndClarifySendMeg implements IEventServicePlugin {



  @Override
  public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
    Map<String, List<Long>> userIdMaps = new HashMap(16);
    String billId = ((EntityEvent)evt).getBusinesskeys().get(0);
    userIdMaps.put(billId, getUserIds(billId, ((EntityEvent)evt).getEntityNumber()));
    return userIdMaps;
  }

  /**
   * Looks the bill up in the entity named by the event, so any entity with a project field works.
   * Returns an empty list when that field is unset (0).
   */
  private List<Long> getUserIds(String billId, String entityNumber) {
    List<Long> userIds = new ArrayList<>(16);
    DynamicObject obj = QueryServiceHelper.queryOne(entityNumber,
            "project", new QFilter[]{new QFilter("id", "=", Long.parseLong(billId))});

    //项目
    long projectId = obj.getLong("project");
    if(projectId == 0) {
      //项目为空
      return userIds;
    }
    DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
    //获取单据创建者
    userIds.add(projectObj.getLong("creator.id"));

    // Team rows count only when their role number is in bizRoleNumber; for example, a row with
    // role SYS002 is ignored.
    DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
    //招标小组
    if(Objects.nonNull(projectManObj)){
      DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
      userIds.addAll(rows.stream().filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
              .map(row -> row.getLong("bidder.id")).collect(Collectors.toList()));
    }

    //评标委员会
    DynamicObject configObj = TemplateUtil.getCompData(projectObj, "src_bidopen_config");
    // Scorers come from a multi-valued field on each config row, so one row can add several users.
    if(Objects.nonNull(configObj)){
      DynamicObjectCollection confRows = configObj.getDynamicObjectCollection("entryentity");
      confRows.forEach(row -> userIds.addAll(MultiBasedataUtils.getBasedataIdSet(row, "scorer")));
    }

    // distinct keeps first-seen order, so the creator stays first even when also listed as a team
    // member or scorer.
    return userIds.stream().distinct().collect(Collectors.toList());
  }

  private List<String> bizRoleNumber(){
    return Collections.singletonList("SYS001");
  }

  @Override
  public Map<String, String> buildBillUrl(KDBizEvent evt) {
    Map<String, String> urlMaps = new HashMap(8);
    String billId = ((EntityEvent)evt).getBusinesskeys().get(0);
    String operation = ((EntityEvent)evt).getOperation();
    urlMaps.put(billId, getUrl(billId, operation));
    return urlMaps;
  }

  /**
   * For operation urgemessage the link opens the src_question list and ignores billId. Otherwise
   * it opens the bill form; for example, billId "123" gives the domain plus
   * ?formId=src_question&pkId=123. A null operation throws, since equals is called on it.
   */
  protected String getUrl(String billId, String operation) {
    StringBuilder url = new StringBuilder();
    String domainContextUrl = UrlService.getDomainContextUrl();
    url.append(domainContextUrl);
    if(operation.equals("urgemessage")) {
      url.append("?formId=bos_list");
      url.append("&type=list");
      url.append("&billFormId=");
      url.append("src_question");
    }else {
      url.append("?formId=");
      url.append("src_question");
      url.append("&pkId=");
      url.append(Long.parseLong(billId));
    }
    return url.toString();
  }
}
