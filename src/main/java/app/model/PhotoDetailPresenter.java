/*
 * Holds the editing logic for one photo entry: an existing PhotoEntry being changed, or a new
 * entry for a date. Edits land in PhotoDetailState, and the fragment is only told what to show,
 * mostly behind a check that a view is attached. The view type in the state records whether the
 * overview, the comment editor or the full image is active, and onAttached redraws from it. New
 * photos go first to a pending temp file and become the photo only once the camera or the copy
 * succeeds. Saving runs in SaveEntryTask, and the task stored in the state blocks a second save.
 */
package app.model;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;
import app.base.Presenter;
import app.monetization.AdManager;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.FileUtils;
import it.blub.daily.util.common.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class PhotoDetailPresenter extends Presenter<PhotoDetailFragment, PhotoDetailState> {

    /**
     * Saves the entry off the main thread. The task is kept in the state through setSaveTask, so a
     * presenter recreated during the save can attach and still receive completion.
     */
    protected static class SaveEntryTask implements TaskRunner.AsyncCallback<Void> {

        /**
         * The state is shared with the presenter, so compute reads the photo, date and note as
         * they are when the background work runs.
         */
        private final PhotoDetailState state;
        /**
         * Set on success and kept, so that a presenter attached later still learns the save
         * finished.
         */
        private boolean saved = false;
        /**
         * The presenter to tell when the save is done. It stays null until attachPresenter runs
         * and is replaced when a recreated presenter attaches.
         */
        private PhotoDetailPresenter presenter;

        SaveEntryTask(PhotoDetailState state) {
            this.state = state;
        }

        @Override
        public void onError(Exception e) {
            // Only a storage or write failure is shown to the user, and the task is cleared so a
            // later save can start. Any other failure ends in an unchecked exception.
            if (!(e instanceof StorageNotAvailableException || e instanceof IOException)) {
                throw new RuntimeException(e.getMessage(), e);
            }
            // Cleared so that persistEntry will start a new task on the next save.
            state.setSaveTask(null);
            if (presenter != null && presenter.getView() != null) {
                presenter.getView().showLongMessage(e.getMessage());
                presenter.getView().hideProgress();
            }
        }

        @Override
        public Void compute() throws StorageNotAvailableException, IOException {
            // With a source record the existing photo is updated. Otherwise a new photo is added
            // to the album of the state.
            if (state.getSource() != null) {
                Album folder = AlbumRepository.getInstance().loadAlbum(state.getAlbumName(), false);
                AlbumRepository.getInstance().updatePhoto(folder, state.getSource(), state.getPhoto(), state.getDate(), null, null, state.getNote());
            } else {
                Album folder = AlbumRepository.getInstance().loadAlbum(state.getAlbumName(), false);
                AlbumRepository.getInstance().addPhoto(folder, state.getPhoto(), state.getDate(), null, state.getNote(), false);
            }

            // Runs only after the entry has been stored. A failure above skips it.
            AlbumRepository.getInstance().clearTempFiles();

            return null;
        }

        @Override
        public void onSuccess(Void dummy) {
            saved = true;

            if (presenter != null) {
                presenter.onSaveComplete();
            }
        }

        void attachPresenter(PhotoDetailPresenter presenter) {
            this.presenter = presenter;

            // A save that finished while no presenter was attached is reported now.
            if (saved) {
                presenter.onSaveComplete();
            }
        }
    }

    public PhotoDetailPresenter(PhotoDetailState state) {
        super(state);
    }

    private void persistEntry() {
        if (getView() != null) {
            // A save is already running, and starting another would store the entry twice.
            if (getState().getSaveTask() != null) {
                return;
            }

            getView().showProgress();

            SaveEntryTask task = new SaveEntryTask(getState());
            // Attached before execute, so the task already has its presenter when it finishes.
            task.attachPresenter(this);

            getState().setSaveTask(task);
            TaskRunner.execute(task);
        }
    }

    private boolean hasUnsavedChanges() {
        PhotoEntry source = getState().getSource();

        if (source != null) {
            // Changes are checked in order: photo file, date and time, then note. The first
            // difference returns true.
            if (!source.getFile().equals(getState().getPhoto())) {
                return true;
            }

            if (!source.getDateTime().equals(getState().getDate())) {
                return true;
            }

            // A missing description matches a blank note, e.g. description null and note "  " is
            // no change. An existing description must equal the note exactly.
            if ((source.getDescription() == null && getState().getNote() != null && !getState().getNote().trim().isEmpty()) ||
                    (source.getDescription() != null && !source.getDescription().equals(getState().getNote()))) {
                return true;
            }
        } else {
            // A new entry counts as changed only once a photo is set. A note or a date alone does
            // not count.
            return getState().getPhoto() != null;
        }

        return false;
    }

    private void onSaveComplete() {
        if (getView() != null) {
            // The task is cleared only when a view is attached. Without one it stays set, and a
            // presenter that attaches later ends the save through attachPresenter.
            getState().setSaveTask(null);
            getView().hideProgress();
            getView().showLongToast("Entry successfully saved");
            AdManager.getInstance().showInterstitial();
            getView().closeFragment();
        }
    }

    @Override
    protected void onAttached() {
        if (getView() != null) {
            // While a save runs, only the progress is shown again. The task calls back when
            // it finishes.
            if (getState().getSaveTask() != null) {
                getView().showProgress();
                getState().getSaveTask().attachPresenter(this);
            } else {
                getView().showDateTime(getState().getDate());
                getView().showEntryText(getState().getNote());

                // The view type restores the sub view the user was in, so a comment being typed
                // before recreation reopens the editor.
                switch (getState().getViewType()) {
                    case CommentDetail:
                        getView().showCommentMode();
                        break;
                    case ImageDetail:
                        getView().showImageDetail(getState().getPhoto());
                        break;
                    case Overview:
                        getView().showOverview(getState().getPhoto());
                        break;
                }
            }
        }
    }

    public void updateNote(String note) {
        // Blank text is stored as null: "   " becomes null, while " a " is kept with its spaces.
        if (note != null && note.trim().isEmpty()) {
            // enforce null
            getState().setNote(null);
        } else {
            getState().setNote(note);
        }

        if (getView() != null) {
            getView().showEntryText(getState().getNote());
        }
    }

    public boolean handleBack() {
        if (getView() != null) {
            // The overview passes the press on unless there are unsaved changes. The comment
            // editor and the full image both fall back to the overview and consume the press.
            switch (getState().getViewType()) {
                case Overview:
                    if (hasUnsavedChanges()) {
                        getView().showUnsavedDialog();
                        return true;
                    }
                    // Reached with no unsaved changes, so false leaves the press to the caller.
                    break;
                case CommentDetail:
                    getState().setViewType(PhotoDetailState.EntryViewType.Overview);
                    getView().showOverview(getState().getPhoto());
                    return true;
                case ImageDetail:
                    getState().setViewType(PhotoDetailState.EntryViewType.Overview);
                    getView().showOverview(getState().getPhoto());
                    return true;
            }
        }

        return false;
    }

    public void onCameraResult(boolean success) {
        if (success) {
            // getPendingPhoto holds the temp file made in requestCamera and must still be set when
            // the result arrives.
            if (getState().getPendingPhoto() == null) {
                throw new IllegalStateException("Received a camera result but could not identify target file!");
            }
            getState().setPhoto(getState().getPendingPhoto());
        }

        // Cleared on success and on cancel. A cancelled capture keeps the previous photo.
        getState().setPendingPhoto(null);

        if (getView() != null) {
            // The overview is shown after either outcome, so a cancelled capture returns to the
            // old photo or to the placeholder.
            getView().showOverview(getState().getPhoto());
        }
    }

    public void requestDatePicker() {
        if (getView() != null) {
            getView().showDatePickerDialog(getState().getDate());
        }
    }

    public void requestTimePicker() {
        if (getView() != null) {
            getView().showTimePickerDialog(getState().getDate());
        }
    }

    public void requestCommentEdit() {
        if (getView() != null) {
            getView().showCommentMode();
            getState().setViewType(PhotoDetailState.EntryViewType.CommentDetail);
        }
    }

    public void setDate(LocalDate date) {
        LocalDateTime current = getState().getDate();
        // Year, month and day come from the picker and the time of day is kept. Joda clamps the
        // day when the month changes, so day 31 with picked month 4 becomes day 30, and
        // withDayOfMonth then sets the picked day.
        getState().setDate(current
                .withYear(date.getYear())
                .withMonthOfYear(date.getMonthOfYear())
                .withDayOfMonth(date.getDayOfMonth()));

        if (getView() != null) {
            getView().showDateTime(getState().getDate());
        }
    }

    public void discardChanges() {
        if (getView() != null) {
            // Closes without storing the state's edits.
            getView().closeFragment();
        }
    }

    public void returnToOverview() {
        if (getView() != null) {
            getView().showOverview(getState().getPhoto());
            getState().setViewType(PhotoDetailState.EntryViewType.Overview);
        }
    }

    public void onImageClicked() {
        if (getView() != null) {
            // With no photo yet, a tap asks for a source instead of opening the full image.
            if (getState().getPhoto() == null) {
                getView().showSourceDialog();
            } else {
                getView().showImageDetail(getState().getPhoto());
                getState().setViewType(PhotoDetailState.EntryViewType.ImageDetail);
            }
        }
    }

    public void requestImport() {
        if (getView() != null) {
            // The overview is restored first, so the editor text is committed and the gallery
            // result lands on the overview.
            if (getState().getViewType() != PhotoDetailState.EntryViewType.Overview) {
                getView().showOverview(getState().getPhoto());
                getState().setViewType(PhotoDetailState.EntryViewType.Overview);
            }

            getView().startGalleryImport();
        }
    }

    public void importImage(final InputStream stream) {
        if (getView() != null) {
            // The placeholder shows while the stream is copied. The real photo appears in
            // onSuccess.
            getView().showOverview(null);
            getState().setViewType(PhotoDetailState.EntryViewType.Overview);
        }

        try {
            // The copy target is the pending photo, so the old photo stays in place until the copy
            // succeeds.
            getState().setPendingPhoto(AlbumRepository.getInstance().createTempFile());
            TaskRunner.execute(new TaskRunner.AsyncCallback<File>() {
                @Override
                public void onError(Exception error) {
                    // The half-written copy is dropped and the failure is shown instead.
                    getState().setPendingPhoto(null);
                    if (getView() != null) {
                        getView().showLongMessage(error.getMessage());
                        getView().showOverview(getState().getPhoto());
                    }
                }

                @Override
                public File compute() throws IOException {
                    FileUtils.writeStream(stream, getState().getPendingPhoto(), true);

                    return getState().getPendingPhoto();
                }

                @Override
                public void onSuccess(File result) {
                    // The copy becomes the photo only here, after the whole stream has been
                    // written.
                    getState().setPhoto(getState().getPendingPhoto());
                    getState().setPendingPhoto(null);

                    if (getView() != null) {
                        getView().showOverview(getState().getPhoto());
                        getState().setViewType(PhotoDetailState.EntryViewType.Overview);
                    }
                }
            });
        } catch (IOException | StorageNotAvailableException e) {
            // Missing or full storage is reported to the user instead of throwing. The stream is
            // not copied, so it is closed here.
            try {
                stream.close();
            } catch (IOException ignored) {
                // Nothing was read from it.
            }
            if (getView() != null) {
                getView().showLongMessage(e.getMessage());
            }
        }
    }

    public void onDoneClicked() {
        if (getView() != null) {
            // Done first closes a sub view. Only from the overview does it save, or close when
            // nothing changed.
            if (getState().getViewType() != PhotoDetailState.EntryViewType.Overview) {
                getView().showOverview(getState().getPhoto());
                getState().setViewType(PhotoDetailState.EntryViewType.Overview);
            } else {
                if (hasUnsavedChanges()) {
                    persistEntry();
                } else {
                    getView().closeFragment();
                }
            }
        }
    }

    /**
     * Called from the unsaved-changes dialog, and it saves without checking for changes.
     */
    public void saveEntry() {
        if (getView() != null) {
            persistEntry();
        }
    }

    public void requestCamera() {
        if (getView() != null) {
            if (getState().getViewType() != PhotoDetailState.EntryViewType.Overview) {
                getView().showOverview(getState().getPhoto());
                getState().setViewType(PhotoDetailState.EntryViewType.Overview);
            }

            try {
                // A new temp file for each capture. onCameraResult makes it the photo on
                // success.
                getState().setPendingPhoto(AlbumRepository.getInstance().createTempFile());
                getView().startCameraCapture(getState().getPendingPhoto());
            } catch (IOException e) {
                // An I/O failure while creating the temp file ends in an unchecked exception,
                // while missing storage is only reported.
                throw new RuntimeException(e);
            } catch (StorageNotAvailableException e) {
                getView().showLongMessage(e.getMessage());
            }
        }
    }

    public void setTime(LocalTime time) {
        LocalDateTime current = getState().getDate();
        // Seconds and milliseconds are zeroed before the picked hour and minute are set, so
        // 09:15:42.500 with 18:05 picked gives 18:05:00.000. The date part is kept.
        getState().setDate(current.withMillisOfDay(0)
                .withHourOfDay(time.getHourOfDay())
                .withMinuteOfHour(time.getMinuteOfHour()));

        if (getView() != null) {
            getView().showDateTime(getState().getDate());
        }
    }
}
