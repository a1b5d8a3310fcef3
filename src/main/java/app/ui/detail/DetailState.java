package app.ui.detail;

import java.io.Serializable;

public class DetailState implements Serializable {
    /**
     * The album id is fixed for the lifetime of the state.
     */
    private final String entryId;
    /**
     * Holds a record id, not a time. It is matched first on load and cleared after a load or a
     * delete.
     */
    private Long timestamp;
    /**
     * Fallback position, used only when the id finds no record. It is cleared after every
     * completed load.
     */
    private Integer index;
    private DetailViewType viewType;

    public DetailState(String entryId, Long timestamp, DetailViewType viewType) {
        this.entryId = entryId;
        this.timestamp = timestamp;
        this.viewType = viewType;
    }

    public String getEntryId() {
        return entryId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getIndex() {
        return index;
    }

    public DetailViewType getViewType() {
        return viewType;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setViewType(DetailViewType viewType) {
        this.viewType = viewType;
    }

    public enum DetailViewType {
        Overview,
        ImageDetail
    }
}
