/*
 * Holds one bid-document entry of a tender bill, the element type of TndTenderModel's
 * bidDocAttEntry list, through plain getters and setters.
 */
package kd.scm.tnd.webapi.model;

/**
 * 标书明细模型
 */
public class TndBidDocEntryModel {

    /**
     * 分录id
     */
    private Long id;

    /**
     * 说明
     */
    private String note;

    /**
     * 标书附件id
     */
    private Long[] bidDocAttchId;

    /**
     * 标书文件名
     */
    private String filename;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The attachment-id array goes in and out by reference, so a caller changing it changes the
     * model too.
     */
    public Long[] getBidDocAttchId() {
        return bidDocAttchId;
    }

    public void setBidDocAttchId(Long[] bidDocAttchId) {
        this.bidDocAttchId = bidDocAttchId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
