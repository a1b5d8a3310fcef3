/*
 * Loads one album in the background through TaskRunner, picks the entry to select, and drives the
 * TimelineFragment view. loadEntries runs on attach and again after a delete: compute reads the
 * repository off the view, then onSuccess stores album and selected, shows the timeline and the
 * view type held in DetailState, and clears the one-shot selection. The album and selected fields
 * are shared with the action methods for share, delete, detail and add. Nearly every view call is
 * skipped when no view is attached.
 */
package app.ui.detail;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;
import app.base.Presenter;
import app.timeline.TimelineFragment;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.Pair;
import it.blub.daily.util.common.TaskRunner;

import java.io.IOException;

/**
 * Loads one album, works out which record is selected, and drives TimelineFragment.
 */
public class DetailPresenter extends Presenter<TimelineFragment, DetailState> {
    /**
     * Set only by a successful load; null before, so addEntry and showEntryDetail do nothing until
     * then.
     */
    private Album album;
    private PhotoEntry selected;

    public DetailPresenter(DetailState state) {
        super(state);
    }

    private void loadEntries() {
        // Progress is only shown while a view is attached; the load itself runs either way.
        if (getView() != null) {
            getView().showProgress();
        }
        
        TaskRunner.execute(new TaskRunner.AsyncCallback<Pair<Album, PhotoEntry>>() {
            @Override
            public void onError(Exception error) {
                // Only a storage error with an attached view is reported and ends the progress;
                // any other error, or a storage error while detached, is rethrown as a
                // RuntimeException.
                if (error instanceof StorageNotAvailableException && getView() != null) {
                    getView().showLongMessage(error.getMessage());
                    getView().hideProgress();
                } else {
                    throw new RuntimeException(error.getMessage(), error);
                }
            }

            @Override
            public Pair<Album, PhotoEntry> compute() throws StorageNotAvailableException, IOException {
                AlbumRepository repository = AlbumRepository.getInstance();
                Album loaded = repository.loadAlbum(getState().getAlbumName(), false);
                PhotoEntry media = null;
                // An empty album leaves media null, so image detail falls back to the overview.
                if (!loaded.getEntries().isEmpty()) {
                    // The selected id (see selectEntry) reselects the record that was picked
                    // before the reload.
                    if (getState().getSelectedId() != null) {
                        for (PhotoEntry it : loaded.getEntries()) {
                            if (it.getId().equals(getState().getSelectedId())) {
                                media = it;
                                break;
                            }
                        }
                    }
                    // The index is a fallback used only when no id matched. With three entries and
                    // index 1 the second entry is picked; with index 5 the size 3 is not greater,
                    // so the last entry, position 2, is picked.
                    if (getState().getIndex() != null && media == null) {
                        if (loaded.getEntries().size() > getState().getIndex()) {
                            media = loaded.getEntries().get(getState().getIndex());
                        } else {
                            media = loaded.getEntries().get(loaded.getEntries().size() - 1);
                        }
                    }
                }
                return new Pair<>(loaded, media);
            }

            @Override
            public void onSuccess(Pair<Album, PhotoEntry> result) {
                album = result.getFirst();
                selected = result.getSecond();

                // When detached the loaded album is kept but nothing is shown and the selection is
                // not cleared.
                if (getView() != null) {
                    getView().showTimeline(album, selected);
                    switch (getState().getViewType()) {
                        case Overview:
                            getView().showOverview();
                            break;
                        case ImageDetail:
                            if (selected != null) {
                                getView().showEntryPhoto(selected);
                            } else {
                                getView().showOverview();
                            }
                            break;
                    }
                    // Index, selected id and selected are cleared after one use, so a later reload
                    // does not apply them again. shareSelected and showEntryDetail then need a
                    // fresh selectEntry.
                    getState().setIndex(null);
                    getState().setSelectedId(null);
                    selected = null;
                    getView().hideProgress();
                }
            }
        });
    }

    /**
     * Stored for the next load only; selected is not changed here.
     */
    public void setSelectedIndex(int position) {
        getState().setIndex(position);
    }

    public void shareSelected() {
        if (getView() != null) {
            // Passes the current selected value as it stands, which may be null.
            getView().shareEntry(selected);
        }
    }

    @Override
    protected void onAttached() {
        loadEntries();
    }

    /**
     * Does nothing when no entry is selected.
     */
    public void deleteSelected() {
        if (this.selected != null) {
            try {
                // The deletion runs on the calling thread. The selected id is cleared first so the
                // reload does not look up the deleted record.
                AlbumRepository.getInstance().deletePhoto(selected);
                getState().setSelectedId(null);
                selected = null;
                // The reload is asynchronous, so the toast appears before the refreshed timeline
                // does.
                loadEntries();
                if (getView() != null) {
                    getView().showLongToast("Entry successfully deleted");
                }
            } catch (IOException e) {
                // An IO failure while deleting is always rethrown; a storage error is shown when a
                // view is attached and rethrown otherwise.
                throw new RuntimeException(e);
            } catch (StorageNotAvailableException error) {
                if (getView() != null) {
                    getView().showLongMessage(error.getMessage());
                } else {
                    throw new RuntimeException(error);
                }
            }
        }
    }

    public void requestDelete() {
        if (getView() != null) {
            getView().showDeleteDialog();
        }
    }

    public void showEntryDetail() {
        if (getView() != null && album != null && selected != null) {
            getView().openPhotoDetail(album.getName(), selected);
        }
    }

    /**
     * The entry must not be null, since its id is read at once; the id is stored so a reload
     * reselects it.
     */
    public void selectEntry(PhotoEntry entry) {
        getState().setSelectedId(entry.getId());
        selected = entry;
    }

    public void showOverview() {
        getState().setViewType(DetailState.DetailViewType.Overview);
        if (getView() != null) {
            getView().showOverview();
        }
    }

    public void showImageDetail(PhotoEntry entry) {
        // The view type is stored in the state so the next load's onSuccess reopens the image
        // detail.
        getState().setViewType(DetailState.DetailViewType.ImageDetail);
        if (getView() != null) {
            getView().showEntryPhoto(entry);
        }
    }

    public void addEntry() {
        // Before the album has loaded there is no name to open a new entry with.
        if (getView() != null && album != null) {
            getView().openPhotoDetail(album.getName(), null);
        }
    }

    /**
     * Returns true only when leaving image detail for the overview; in the overview it returns
     * false so the caller handles back itself.
     */
    public boolean handleBack() {
        switch (getState().getViewType()) {
            case ImageDetail:
                getState().setViewType(DetailState.DetailViewType.Overview);
                if (getView() != null) {
                    getView().showOverview();
                }
                return true;
        }
        return false;
    }
}
