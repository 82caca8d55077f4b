/*
 * Request body of the quote controller's save, quote and unquote: the quote bill id plus its
 * priced lines; a save with a null entry keeps the stored lines.
 */
package kd.scm.tnd.webapi.model;

import java.util.List;

/**
 * 报价单模型
 */
public class TndQuoteModel {

    /**
     * 报价单id
     */
    private Long id;

    /**
     * 标准清单明细
     */
    private List<TndPurListEntryModel> entry;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<TndPurListEntryModel> getEntry() {
        return entry;
    }

    public void setEntry(List<TndPurListEntryModel> entry) {
        this.entry = entry;
    }
}
