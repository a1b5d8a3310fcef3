package it.blub.daily.gallery;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;
import app.base.Presenter;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.Pair;
import it.blub.daily.util.common.TaskRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements business logic regarding entry retrieval, view position and entry display state.
 * <p>
 * The state preserves the current entry, which is located again by its id
 * whenever the album entries are loaded.
 */
public class GalleryPresenter extends Presenter<GalleryFragment, GalleryState> {

    /**
     * cycleDetailMode steps DATE to FULL to NONE and back to DATE.
     */
    protected enum DisplayMode {
        FULL,
        DATE,
        NONE,
    }

    public GalleryPresenter(GalleryState state) {
        super(state);
    }

    /*
     * State management.
     */

    /**
     * Locates the selected entry in the given list.
     *
     * @param list a list that potentially contains the selected entry as a value
     *
     * @return The index at which the entry could be found in the given list, or null if not present
     */
    private Integer findSelectedIndex(List<PhotoEntry> list) {
        // Besides searching, this picks the last list element when nothing is selected yet.
        // Example: onAttached passes the album [a, b, c] reversed as [c, b, a], so a is selected
        // and 2 is returned.
        if (list != null) {
            if (getState().getEntry() == null && !list.isEmpty()) {
                // Select the last entry if nothing is selected yet
                getState().setEntry(list.get(list.size() - 1));
            }
            if (getState().getEntry() != null) {
                for (int i = 0; i < list.size(); i += 1) {
                    // Entries are matched by id, so a freshly loaded copy of the selected entry
                    // still counts as the same entry.
                    if (getState().getEntry().getId().equals(list.get(i).getId())) {
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the album this fragment is dedicated to.
     *
     * @return the album represented by the album name stored in this state
     *
     * @throws StorageNotAvailableException is emitted whenever no storage is attached to the current context
     * @throws IOException is emitted whenever the album could not be read
     */
    private Album loadAlbum() throws StorageNotAvailableException, IOException {
        return AlbumRepository.getInstance()
            .loadAlbum(getState().getAlbumName(), false);
    }

    private List<PhotoEntry> reversedEntries(Album album) {
        // The pager list is the album's entries in reverse order, e.g. [a, b, c]
        // becomes [c, b, a]; the album's own list is not changed.
        List<PhotoEntry> entries = new ArrayList<>(album.getEntries().size());
        ListIterator<PhotoEntry> it = album.getEntries()
            .listIterator(album.getEntries().size());
        while (it.hasPrevious()) {
            entries.add(it.previous());
        }
        return entries;
    }

    private void updateView() {
        GalleryFragment fragment = getView();
        if (fragment == null) {
            return;
        }

        // With no selected entry the date and description are left as they are.
        if (getState().getEntry() == null) {
            return;
        }

        switch (getState().getMode()) {
            case FULL:
                fragment.showDate(getState().getEntry().getDateTime());
                fragment.showDescription(getState().getEntry().getDescription());
                break;
            case DATE:
                fragment.showDate(getState().getEntry().getDateTime());
                fragment.hideDescription();
                break;
            case NONE:
                fragment.hideDate();
                fragment.hideDescription();
                break;
        }
    }

    /*
     * Views.
     */

    @Override
    protected void onAttached() {
        if (getView() != null) {
            getView().showProgress();
        }
        TaskRunner.execute(
            new TaskRunner.AsyncCallback<Pair<List<PhotoEntry>, Integer>>() {

                @Override
                public void onError(Exception e) {
                    // A storage or read failure is shown to the user. Other failures are rethrown
                    // unchecked.
                    if ((e instanceof StorageNotAvailableException || e instanceof IOException) && getView() != null) {
                        getView().showLongMessage(e.getMessage());
                        getView().hideProgress();
                    } else {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public Pair<List<PhotoEntry>, Integer> compute() throws
                    StorageNotAvailableException,
                    IOException {
                    Album album = loadAlbum();
                    List<PhotoEntry> entries = reversedEntries(album);

                    // Find selected index and fallback to last one if nothing is selected yet
                    Integer selectedIndex = findSelectedIndex(entries);

                    return new Pair<>(entries, selectedIndex);
                }

                @Override
                public void onSuccess(Pair<List<PhotoEntry>, Integer> result) {
                    // The view may have gone while loading, in which case the result is dropped.
                    if (getView() != null) {
                        getView().showEntries(result.getFirst(), result.getSecond());
                        updateView();
                        getView().hideProgress();
                    }
                }
            }
        );
    }

    /*
     * Actions.
     */

    /**
     * Deletes the current entry from the repository.
     */
    public void deleteEntry() {
        if (getState().getEntry() != null) {
            if (getView() != null) {
                getView().showProgress();
            }
            TaskRunner.execute(
                new TaskRunner.AsyncCallback<Pair<List<PhotoEntry>, Integer>>() {

                    @Override
                    public Pair<List<PhotoEntry>, Integer> compute() throws
                        StorageNotAvailableException,
                        IOException {
                        // Get the storage backend
                        AlbumRepository repository = AlbumRepository.getInstance();
                        Album album = loadAlbum();

                        // The index is taken in the pager's order, as in onAttached, the same order
                        // as the list returned below.
                        Integer selectedIndex = findSelectedIndex(reversedEntries(album));
                        // The entry is non-null here; the check at the top of the method ensures
                        // it.
                        repository.deletePhoto(getState().getEntry());
                        List<PhotoEntry> entries = reversedEntries(loadAlbum());
                        if (selectedIndex != null) { // Has entries
                            // Example: with [a, b, c, d] and c selected (index 2), deleting c
                            // reloads [a, b, d] and selects index 1, entry b. When index 0 is
                            // deleted the state entry is not replaced here; showEntries sets it
                            // from page 0.
                            if (selectedIndex.equals(0)) { // Check if first entry was removed
                                if (entries.size() > 0) {
                                    // Found entries available after deletion, keep first selected
                                    selectedIndex = 0;
                                } else {
                                    // A null index means the album is now empty, and onSuccess
                                    // closes the fragment instead of showing it.
                                    selectedIndex = null;
                                }
                            } else { // Else select the previous entry
                                selectedIndex -= 1;
                                // The index is valid in the reloaded list: it was at least 1 and
                                // the list lost only one element.
                                getState().setEntry(entries.get(selectedIndex));
                            }
                        }

                        return new Pair<>(entries, selectedIndex);
                    }

                    @Override
                    public void onError(Exception e) {
                        if ((e instanceof StorageNotAvailableException || e instanceof IOException) && getView() != null) {
                            getView().showLongMessage(e.getMessage());
                            getView().hideProgress();
                        } else {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onSuccess(Pair<List<PhotoEntry>, Integer> result) {
                        if (getView() != null) {
                            getView().showLongToast("Entry successfully deleted");

                            // Refresh the view
                            if (result.getFirst().isEmpty()) {
                                getView().closeFragment();
                            } else {
                                getView().showEntries(result.getFirst(), result.getSecond());
                                updateView();
                                getView().hideProgress();
                            }
                        }
                    }
                }
            );
        }
    }

    /**
     * Passes the album name and the currently selected entry to the view for opening.
     */
    public void editEntry() {
        if (getView() != null && getState().getEntry() != null) {
            getView().openPhotoDetail(getState().getAlbumName(), getState().getEntry());
        }
    }

    /**
     * Stores the given entry as the selected one.
     *
     * @param entry the selected entry to track
     */
    public void setSelectedEntry(PhotoEntry entry) {
        getState().setEntry(entry);
    }

    /**
     * Updates the view due to a state change.
     */
    public void refreshView() {
        updateView();
    }

    /**
     * Hides the date and description of the currently selected entry.
     */
    public void hideDetails() {
        // Hide date/description text while the pager is scrolling
        GalleryFragment view = getView();
        if (view == null) {
            return;
        }
        view.hideDate();
        view.hideDescription();
    }

    /**
     * Passes the currently selected entry to the view's share action.
     */
    public void shareEntry() {
        if (getView() != null && getState().getEntry() != null) {
            getView().shareEntry(getState().getEntry());
        }
    }

    /**
     * Switches to the next detail display mode.
     */
    public void cycleDetailMode() {
        GalleryState state = getState();
        switch (state.getMode()) {
            case FULL:
                state.setMode(DisplayMode.NONE);
                break;
            case DATE:
                state.setMode(DisplayMode.FULL);
                break;
            case NONE:
                state.setMode(DisplayMode.DATE);
                break;
        }
        // The new mode is applied at once, not only after the next page change.
        updateView();
    }
}
