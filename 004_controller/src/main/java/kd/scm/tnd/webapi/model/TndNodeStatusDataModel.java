/*
 * Describes one task of a project's flow as TndProjectTaskController.getTask returns it: the node
 * name, the bill's entity, id, number and name, its business status and type, and its dates. The
 * task test reads entityName, billNo, bizStatus, endDate, nodeName and billName from these models,
 * one per task in the returned list.
 */
package kd.scm.tnd.webapi.model;

import java.util.Date;

/**
 * 流程节点任务模型
 */
public class TndNodeStatusDataModel {

    /**
     * 节点名称
     */
    private String nodeName;

    /**
     * 业务状态
     */
    private String bizStatus;

    /**
     * 单据标识
     */
    private String entityName;

    /**
     * 单据id
     */
    private long billId;

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 单据名称
     */
    private String billName;

    /**
     * 单据日期
     */
    private Date billDate;

    /**
     * 截止日期
     */
    private Date endDate;

    /**
     * 备注
     */
    private String remark;

    /**
     * 业务类型
     */
    private String bizType;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * billId is a primitive long, so a model built without it reports 0 rather than null, unlike
     * the other fields.
     */
    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * In the task test, the project's bidname comes back here for the invitation task.
     */
    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * For the quote task, the task test expects the quote bill's deadline here.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
