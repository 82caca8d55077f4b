// Stand-in for the sibling library: what one action in the bidding hall works on (view, bill, round, supplier, selection, verdict and message).
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PdsVieContext {

    private IFormView view;
    private long projectId;
    private long billId;
    private long supplierId;
    private String supplierName;
    private DynamicObject vieBillObj;
    private String reduceType;
    private BigDecimal reducePct;
    private String viePattern;
    private String bidName;
    private long orgId;
    private long locCurrencyId;
    private String turns;
    private String vieturns;
    private String bidStatus;
    private String vieTechScheme;
    private int srcRefreshTimes;
    private int tndRefreshTimes;
    private int autoSaveTimes;
    private String submitType;
    private String vie_purlist;
    private boolean notifySupplier;
    private boolean bidCountByTurns;
    private String bidCountType;
    private List<String> extProperties;
    private Set<Long> selectSrcentryIds;
    private boolean verify;
    private Boolean commitOK;
    private boolean succed;
    private String handleType;
    private int bidtimes;
    private String message;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public DynamicObject getVieBillObj() {
        return vieBillObj;
    }

    public void setVieBillObj(DynamicObject vieBillObj) {
        this.vieBillObj = vieBillObj;
    }

    public void setReduceType(String reduceType) {
        this.reduceType = reduceType;
    }

    public void setReducePct(BigDecimal reducePct) {
        this.reducePct = reducePct;
    }

    public String getViePattern() {
        return viePattern;
    }

    public void setViePattern(String viePattern) {
        this.viePattern = viePattern;
    }

    public String getBidName() {
        return bidName;
    }

    public void setBidName(String bidName) {
        this.bidName = bidName;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getLocCurrencyId() {
        return locCurrencyId;
    }

    public void setLocCurrencyId(long locCurrencyId) {
        this.locCurrencyId = locCurrencyId;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public String getVieturns() {
        return vieturns;
    }

    public void setVieturns(String vieturns) {
        this.vieturns = vieturns;
    }

    public String getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(String bidStatus) {
        this.bidStatus = bidStatus;
    }

    public String getVieTechScheme() {
        return vieTechScheme;
    }

    public void setVieTechScheme(String vieTechScheme) {
        this.vieTechScheme = vieTechScheme;
    }

    public void setSrcRefreshTimes(int srcRefreshTimes) {
        this.srcRefreshTimes = srcRefreshTimes;
    }

    public int getTndRefreshTimes() {
        return tndRefreshTimes;
    }

    public void setTndRefreshTimes(int tndRefreshTimes) {
        this.tndRefreshTimes = tndRefreshTimes;
    }

    public void setAutoSaveTimes(int autoSaveTimes) {
        this.autoSaveTimes = autoSaveTimes;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public void setVie_purlist(String vie_purlist) {
        this.vie_purlist = vie_purlist;
    }

    public boolean isNotifySupplier() {
        return notifySupplier;
    }

    public void setNotifySupplier(boolean notifySupplier) {
        this.notifySupplier = notifySupplier;
    }

    public boolean isBidCountByTurns() {
        return bidCountByTurns;
    }

    public void setBidCountByTurns(boolean bidCountByTurns) {
        this.bidCountByTurns = bidCountByTurns;
    }

    public String getBidCountType() {
        return bidCountType;
    }

    public void setBidCountType(String bidCountType) {
        this.bidCountType = bidCountType;
    }

    public List<String> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(List<String> extProperties) {
        this.extProperties = extProperties;
    }

    public Set<Long> getSelectSrcentryIds() {
        return selectSrcentryIds;
    }

    public void setSelectSrcentryIds(Set<Long> selectSrcentryIds) {
        this.selectSrcentryIds = selectSrcentryIds;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public void setCommitOK(Boolean commitOK) {
        this.commitOK = commitOK;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public void setBidtimes(int bidtimes) {
        this.bidtimes = bidtimes;
    }

    public String getMessage() {
        return message;
    }

    /** every part is kept: the verifiers all run, some set a header and then its detail */
    public void setMessage(String message) {
        if (this.message == null || this.message.isEmpty()) {
            this.message = message;
        } else if (message != null && !message.isEmpty()) {
            this.message = this.message + (this.message.endsWith("\n") ? "" : "\n") + message;
        }
    }
}
