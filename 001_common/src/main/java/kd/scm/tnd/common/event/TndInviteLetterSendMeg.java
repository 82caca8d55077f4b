/*
 * Picks who gets the message for an invitation letter: the creator of the letter's project and its
 * team members with role SYS001 or SYS009. calculateUserIds handles only the first business key
 * and maps it to the list from getUserIds.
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
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 邀请函发送消息给项目创建者及项目小组成员
 */

public class TndInviteLetterSendMeg implements IEventServicePlugin {

  @Override
  public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
    Map<String, List<Long>> userIdMaps = new HashMap(16);
    String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
    userIdMaps.put(billId, getUserIds(billId));
    return userIdMaps;
  }

  private List<Long> getUserIds(String billId) {
    List<Long> userIds = new ArrayList<>(16);
    DynamicObject letterObj = QueryServiceHelper.queryOne("tnd_inviteletter",
            "project", new QFilter[]{new QFilter("id", "=", Long.parseLong(billId))});

    //项目
    long projectId = null == letterObj ? 0 : letterObj.getLong("project");
    // A missing letter maps to project 0, so it ends here with an empty list, like a letter with
    // no project.
    if (projectId == 0) {
      return userIds;
    }
    DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
    //获取单据创建者
    userIds.add(projectObj.getLong("creator.id"));

    DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
    // Without a team component only the creator is returned, and one id needs no de-duplication.
    if (Objects.isNull(projectManObj)) {
      return userIds;
    }
    DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
    userIds.addAll(rows.stream().filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
            .map(row -> row.getLong("bidder.id")).collect(Collectors.toList()));
    // Removes repeats; for example, creator 9 also listed as a SYS009 member gives [9] rather than
    // [9, 9].
    return userIds.stream().distinct().collect(Collectors.toList());
  }

  private List<String> bizRoleNumber() {
    return Arrays.asList("SYS001", "SYS009");
  }
}
