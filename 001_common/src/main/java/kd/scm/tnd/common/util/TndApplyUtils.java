/*
 * Works out how the logged-in user's suppliers stand toward sourcing projects by querying
 * enrollment and bid-opening supplier rows. It also offers date helpers, a bid-document filter and
 * a check for expired qualifications. getUnEnrollIds ties the status pieces together: it loads
 * projects, gathers the enrolled and invited project ids, classifies each row with getEnrollStatus
 * and keeps the rows still unenrolled. Every method is static and the class has no fields, so each
 * call reads current data.
 */
package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 报名工具类
 */
public class TndApplyUtils {

    /**
     * 获取对当前登录的供应商已报名的项目ids
     * 
     * @return
     */
    public static Set<Long> getEnrollIds() {
        // Each src_enrollsupplier row contributes its billid, and duplicate ids collapse in the
        // resulting set.
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        QFilter enrollFilter = new QFilter("supplier", "in", supplierIds);
        DynamicObjectCollection rows =
            QueryServiceHelper.query("src_enrollsupplier", "billid", enrollFilter.toArray());
        if (null == rows || rows.size() == 0) {
            // No match returns Collections.emptySet(), which is immutable, so callers must not add
            // to it.
            return Collections.emptySet();
        }
        return rows.stream().map(row -> row.getLong("billid")).collect(Collectors.toSet());
    }

    /**
     * 获取对供应商已报名的项目ids
     * 
     * @return
     */
    public static Set<Long> getEnrollIds(List<Long> supplierIds, List<Long> projectIds) {
        QFilter qFilter = new QFilter("billid", "in", projectIds).and("supplier", "in", supplierIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_enrollsupplier", "billid", qFilter.toArray());
        if (null == rows || rows.size() == 0) {
            return Collections.emptySet();
        }
        return rows.stream().map(row -> row.getLong("billid")).collect(Collectors.toSet());
    }

    /**
     * 获取开标确定对供应商已报名的项目ids
     * 
     * @return
     */
    public static Set<Long> getInviteIds(List<Long> supplierIds, List<Long> projectIds) {
        QFilter qFilter = new QFilter("billid", "in", projectIds).and("supplier", "in", supplierIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "billid", qFilter.toArray());
        if (null == rows || rows.size() == 0) {
            // Unlike getEnrollIds, no match here returns null; getEnrollStatus checks inviteIds
            // for null before using it.
            return null;
        }
        return rows.stream().map(row -> row.getLong("billid")).collect(Collectors.toSet());
    }

    /**
     * 获取未报名的数据，项目login用户集合,设置 未报名 状态，并返回未报名的项目ids
     * 
     * @param qfilters
     * @return
     */
    public static Set<Long> getUnEnrollIds(QFilter qfilters) {
        // replydate and stopbiddate feed the deadline checks in getEnrollStatus.
        String selectFields = "id,bizstatus,enrollstatus,replydate,stopbiddate";
        DynamicObjectCollection rows = QueryServiceHelper.query("tnd_apply", selectFields, qfilters.toArray());
        if (CollectionUtils.isEmpty(rows)) {
            return Collections.emptySet();
        }
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        List<Long> projectIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toList());

        Set<Long> enrollIds = getEnrollIds(supplierIds, projectIds);
        Set<Long> inviteIds = getInviteIds(supplierIds, projectIds);
        for (DynamicObject row : rows) {
            // The computed status is written only to the in-memory query rows; this method saves
            // nothing.
            row.set("enrollstatus", getEnrollStatus(row, enrollIds, inviteIds, row.getDate("replydate"),
                row.getDate("stopbiddate")));
        }
        // Only rows classified as UNENROLL are kept. For example, a project the supplier enrolled
        // in before its stopbiddate becomes ENROLLED and is dropped.
        return rows.stream().filter(e -> e.getString("enrollstatus").equals(EnrollStatusEnums.UNENROLL.getValue()))
                .map(e -> e.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 计算当前供应商的项目状态
     * 
     * @param row
     * @param enrollIds
     * @param replyDate
     * @return
     */
    public static String getEnrollStatus(DynamicObject row, Set<Long> enrollIds, Set<Long> inviteIds, Date replyDate,
        Date stopbiddate) {
        // The checks run in order: a TERMINATED or CLOSED bizstatus overrides everything, then
        // membership in the invite set, then enrollment against the bid stop date, then the reply
        // deadline.
        long billId = PdsCommonUtils.object2Long(row.get("id"));
        String bizStatus = row.getString("bizstatus");
        if (Objects.equals(ProcessStatusEnums.TERMINATED.getValue(), bizStatus)
            || Objects.equals(ProcessStatusEnums.CLOSED.getValue(), bizStatus)) {
            return EnrollStatusEnums.TERMINATED.getValue();
        } else if ((null != enrollIds && enrollIds.contains(billId))
            || (inviteIds != null && inviteIds.contains(billId))) {
            // An invited project is INVITED even without an enrollment. An enrolled but uninvited
            // project becomes UNINVITED once stopbiddate has passed, and ENROLLED before that or
            // when stopbiddate is null.
            if (inviteIds != null && inviteIds.contains(billId)) {
                return EnrollStatusEnums.INVITED.getValue();
            } else if (stopbiddate != null && stopbiddate.before(TimeServiceHelper.now())) {
                return EnrollStatusEnums.UNINVITED.getValue();
            }
            return EnrollStatusEnums.ENROLLED.getValue();
        }

        // A project that is neither enrolled nor invited becomes INVALID once replyDate has
        // passed; a null replyDate leaves it UNENROLL.
        if (replyDate != null && replyDate.before(TimeServiceHelper.now())) {
            return EnrollStatusEnums.INVALID.getValue();
        }
        // 未报名
        return EnrollStatusEnums.UNENROLL.getValue();
    }

    /**
     * 根据偏移量获取截止时间
     * 
     * @param now 当前时间
     * @param offsetDay 偏移量
     * @return
     */
    public static final Date getDateByOffsetDay(Date now, int offsetDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(now);
        // Adds whole calendar days and keeps the time of day. A negative offset moves backwards;
        // for example, -3 gives the same time three days earlier.
        calendar.add(Calendar.DATE, offsetDay);
        return calendar.getTime();
    }

    /**
     * endDate减去nowDate 相差的天小时分
     * 
     * @param endDate 结束时间
     * @param nowDate 当前时间
     * @return 输出各值
     */
    public static final String getDatePoor(Date endDate, Date nowDate) {
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        // Worked example: a diff of 90,061,000 ms gives 1 day (86,400,000), and the remaining
        // 3,661,000 gives 1 hour and then 1 minute; seconds are dropped. When endDate is before
        // nowDate, every part comes out as zero or negative.
        long diff = endDate.getTime() - nowDate.getTime();
        long day = diff / nd;
        long hour = diff % nd / nh;
        long min = diff % nd % nh / nm;
        return String.format(ResManager.loadKDString("%1$s天%2$s小时 %3$s分钟", "TndApplyUtils_0", "scm-tnd-common", new Object[0]),
            day, hour, min);
    }

    /**
     * 获得招标文件主表的QFilter
     * 
     * @param projectId
     * @param entityName
     * @return
     */
    public static QFilter getBidDocFilter(long projectId, String entityName) {
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        // Matches the tender bills of this project whose supplier.supplier is one of the user's
        // suppliers.
        QFilter tenderBillFilter = new QFilter("project.id", "=", projectId).and("supplier.supplier", "in",
            supplierIds);
        DynamicObjectCollection tenderBillRows = QueryServiceHelper.query("tnd_tenderbill", "id",
            new QFilter[] {
            tenderBillFilter});
        // 当前供应商在该项目下的投标单id集合
        Set<Long> tenderBillSet = tenderBillRows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        // The document rows must belong to those tender bills and have an entitykey equal to the
        // same entity that is queried.
        QFilter bidDocFilter = new QFilter("parentid", "in", tenderBillSet).and("entitykey", "=", entityName);
        // 投标文件主表id集合
        DynamicObjectCollection bidDocRows =
            QueryServiceHelper.query(entityName, "id", new QFilter[] {bidDocFilter});
        Set<Long> bidDocSet = bidDocRows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        
        // Matches rows whose billid is one of the found document ids; if there are no tender
        // bills, the id set is empty.
        return new QFilter("billid", "in", bidDocSet);

    }

    
    /**
     * 判断资质
     * @param supplierList 供应商id集合
     * @return 返回有效期已过的资质集合
     */
    public static List<DynamicObject> isSupplierAptitude(List<Long> supplierList) {
        // Holds the queried rows whose qualification has expired.
        List<DynamicObject> result = new ArrayList<>(16);
         // 查询供应商资质及有效期
        QFilter aptitudeFilter = new QFilter("supplier.id", "in", supplierList);
        String selectFields = "entry_aptitude.aptitudename,entry_aptitude.dateto";
        DynamicObjectCollection rows = QueryServiceHelper.query("srm_supplier", selectFields, aptitudeFilter.toArray());
        for(DynamicObject row : rows) {
            // Rows with a blank qualification name or no end date are skipped; a row is kept only
            // when its dateto is before the current time.
            if(StringUtils.isBlank(row.get("entry_aptitude.aptitudename"))) {
                continue;
            }
            Date dateTo = row.getDate("entry_aptitude.dateto");
            if(Objects.isNull(dateTo)) {continue;}
            if(dateTo.before(TimeServiceHelper.now())) {
                result.add(row);
            }
        }
        return result;
    }
}
