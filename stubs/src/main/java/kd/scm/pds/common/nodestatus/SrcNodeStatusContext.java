// Stand-in for the sibling library: the context one flow-node run works on (project, suppliers, node, query parts, rows) and the node list it fills.
package kd.scm.pds.common.nodestatus;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class SrcNodeStatusContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private long projectId;
    private List<Long> supplierList;
    private String supplierType;
    private boolean confirm;
    private DynamicObject nodeObj;
    private int nodeSeq;
    private List<SrcNodeStatusData> nodeList;
    private String bizStatus;
    private QFilter[] filters;
    private String selectFields;
    private String orderBy;
    private DynamicObjectCollection rows;

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public List<Long> getSupplierList() {
        return supplierList;
    }

    public void setSupplierList(List<Long> supplierList) {
        this.supplierList = supplierList;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    /** the flow-config entry row of the node: biznode.name, biznode.bizobject.number */
    public DynamicObject getNodeObj() {
        return nodeObj;
    }

    public void setNodeObj(DynamicObject nodeObj) {
        this.nodeObj = nodeObj;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }

    public List<SrcNodeStatusData> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<SrcNodeStatusData> nodeList) {
        this.nodeList = nodeList;
    }

    /** the status of the last node run */
    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }
}
