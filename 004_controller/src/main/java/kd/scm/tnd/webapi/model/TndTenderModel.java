/*
 * Request body for a tender bill: its id, its bid-document entries and its priced purchase-list
 * lines, the last sharing TndPurListEntryModel with TndQuoteModel.
 */
package kd.scm.tnd.webapi.model;

import java.util.List;

/**
 * 投标单模型
 */
public class TndTenderModel {

    /**
     * 投标单id
     */
    private Long id;

    /**
     * 标书明细
     */
    private List<TndBidDocEntryModel> bidDocAttEntry;

    /**
     * 标准清单明细
     */
    private List<TndPurListEntryModel> purListEntry;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<TndBidDocEntryModel> getBidDocAttEntry() {
        return bidDocAttEntry;
    }

    /**
     * Both lists are kept by reference, not copied.
     */
    public void setBidDocAttEntry(List<TndBidDocEntryModel> bidDocAttEntry) {
        this.bidDocAttEntry = bidDocAttEntry;
    }

    public List<TndPurListEntryModel> getPurListEntry() {
        return purListEntry;
    }

    public void setPurListEntry(List<TndPurListEntryModel> purListEntry) {
        this.purListEntry = purListEntry;
    }
}
