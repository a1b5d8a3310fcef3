/*
 * On attach, loads the first-use time and the album in the background through TaskRunner and
 * passes both to the view's showStats. compute runs the repository reads, onSuccess shows the
 * result and ends the progress, and onError reports storage errors when a view is attached.
 */
package app.ui.timeline;

import app.backup.model.Album;
import app.backup.model.AppMetadata;
import app.base.Presenter;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.Pair;
import it.blub.daily.util.common.TaskRunner;

import java.io.IOException;

import org.joda.time.LocalDateTime;

public class StatisticsPresenter extends Presenter<StatisticsFragment, StatisticsState> {
    public StatisticsPresenter(StatisticsState state) {
        super(state);
    }

    @Override
    protected void onAttached() {
        if (getView() != null) {
            // The progress is shown before the asynchronous load starts.
            getView().showProgress();
        }
        TaskRunner.execute(new TaskRunner.AsyncCallback<Pair<LocalDateTime, Album>>() {
            @Override
            public void onError(Exception error) {
                // A storage error is shown only with an attached view; every other error, or one
                // while detached, is rethrown as a RuntimeException.
                if (error instanceof StorageNotAvailableException && getView() != null) {
                    getView().showLongMessage(error.getMessage());
                    getView().hideProgress();
                } else {
                    throw new RuntimeException(error.getMessage(), error);
                }
            }

            @Override
            public Pair<LocalDateTime, Album> compute() throws StorageNotAvailableException, IOException {
                AlbumRepository repository = AlbumRepository.getInstance();
                AppMetadata metadata = repository.getMetadata();
                // Without metadata the first use is taken as now, so the view counts 0 days and
                // shows the total as photos per day.
                LocalDateTime firstUse = (metadata != null ? metadata.getFirstUse() : new LocalDateTime());
                Album album = repository.loadAlbum(getState().getAlbumName(), false);
                return new Pair<>(firstUse, album);
            }

            @Override
            public void onSuccess(Pair<LocalDateTime, Album> result) {
                // A result arriving after the view has detached is dropped.
                if (getView() != null) {
                    getView().showStats(result.getFirst(), result.getSecond());
                    getView().hideProgress();
                }
            }
        });
    }
}
