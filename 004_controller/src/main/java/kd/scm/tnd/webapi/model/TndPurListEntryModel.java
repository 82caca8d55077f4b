/*
 * Carries one priced line of a purchase list as a supplier sends it; it is the element type of
 * TndQuoteModel.entry and TndTenderModel.purListEntry.
 */
package kd.scm.tnd.webapi.model;

import java.math.BigDecimal;

/**
 * 标准清单明细模型
 */
public class TndPurListEntryModel {

    /**
     * 分录id
     */
    private Long id;

    /**
     * 单价
     */
    private BigDecimal price;

    /**
     * 含税单价
     */
    private BigDecimal taxprice;

    /**
     * 金额
     */
    private BigDecimal amount;

    /**
     * 价税合计
     */
    private BigDecimal taxamount;

    /**
     * 币别id
     */
    private Long currencyId;

    /**
     * 税项id
     */
    private Long taxItemId;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 备注
     */
    private String note;

    public Long getId() {
        return id;
    }

    /**
     * The id must match an entry line of the bill's purchase-list component; the controller test
     * sends 777 and gets error 400 with a message naming that id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * The quote test sends only price, taxRate and note, yet save still fills the line's amounts:
     * qty 10 at a price of 5 gives 50, and at rate 13 a taxamount of 56.50.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxprice() {
        return taxprice;
    }

    public void setTaxprice(BigDecimal taxprice) {
        this.taxprice = taxprice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxamount() {
        return taxamount;
    }

    public void setTaxamount(BigDecimal taxamount) {
        this.taxamount = taxamount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getTaxItemId() {
        return taxItemId;
    }

    public void setTaxItemId(Long taxItemId) {
        this.taxItemId = taxItemId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    /**
     * taxRate is a percentage such as 13, not a fraction: in the quote test, 13 turns 50 into
     * 56.50.
     */
    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
