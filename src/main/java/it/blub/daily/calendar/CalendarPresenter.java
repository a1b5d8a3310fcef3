/*
 * Loads the calendar's album through TaskRunner when a view attaches, shows a progress indicator
 * until the load ends, and then hands the album to CalendarFragment.setupPager. It also records in
 * CalendarState the month the user pages to, which later loads open on.
 */
package it.blub.daily.calendar;

import app.backup.model.Album;
import app.base.Presenter;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.TaskRunner;

import java.io.IOException;

import org.joda.time.LocalDateTime;

public class CalendarPresenter extends Presenter<CalendarFragment, CalendarState> {

    public CalendarPresenter(CalendarState state) {
        super(state);
    }

    private void loadAlbum() {
        // Both result callbacks check getView again, because the view can detach while the album
        // is loading.
        TaskRunner.execute(new TaskRunner.AsyncCallback<Album>() {
            @Override
            public void onError(Exception e) {
                // A storage or read failure is shown to the user. Other load failures are rethrown
                // as an unchecked exception.
                if ((e instanceof StorageNotAvailableException || e instanceof IOException) && getView() != null) {
                    getView().showLongMessage(e.getMessage());
                    getView().hideProgress();
                } else {
                    // Also reached for storage or read errors when no view is attached.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Album compute() throws StorageNotAvailableException, IOException {
                return AlbumRepository.getInstance()
                        .loadAlbum(getState().getAlbumName(), false);
            }

            @Override
            public void onSuccess(Album result) {
                if (getView() != null) {
                    getView().hideProgress();
                    // Opens on the month stored in the state, which is either the initial time or
                    // the month last paged to.
                    getView().setupPager(result, getState().getTime());
                }
            }
        });
    }

    @Override
    protected void onAttached() {
        if (getView() != null) {
            getView().showProgress();
            loadAlbum();
        }
    }

    public void setSelectedMonth(LocalDateTime currentMonth) {
        getState().setTime(currentMonth);
    }
}
