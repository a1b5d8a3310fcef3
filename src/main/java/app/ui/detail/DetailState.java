package app.ui.detail;

import java.io.Serializable;

public class DetailState implements Serializable {
    /**
     * The album name is fixed for the lifetime of the state.
     */
    private final String albumName;
    /**
     * The id of the selected record. It is matched first on load and cleared after a load or a
     * delete.
     */
    private Long selectedId;
    /**
     * Fallback position, used only when the id finds no record. It is cleared after every
     * completed load.
     */
    private Integer index;
    private DetailViewType viewType;

    public DetailState(String albumName, Long selectedId, DetailViewType viewType) {
        this.albumName = albumName;
        this.selectedId = selectedId;
        this.viewType = viewType;
    }

    public String getAlbumName() {
        return albumName;
    }

    public Long getSelectedId() {
        return selectedId;
    }

    public Integer getIndex() {
        return index;
    }

    public DetailViewType getViewType() {
        return viewType;
    }

    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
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
