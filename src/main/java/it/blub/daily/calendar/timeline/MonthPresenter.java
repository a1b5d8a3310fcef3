/*
 * Loads the state's album in the background when attached, groups the photos of the shown month by
 * day, and hands the grouping to the fragment. The map it keeps decides whether a tapped day opens
 * its first photo or starts a new entry at that date.
 */
package it.blub.daily.calendar.timeline;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;

import app.base.Presenter;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.Pair;
import it.blub.daily.util.common.TaskRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class MonthPresenter extends Presenter<MonthFragment, MonthState> {

    /**
     * Keys are midnight dates of the shown month, and each list holds at least one entry. Null
     * until the first load succeeds.
     */
    private Map<LocalDateTime, List<PhotoEntry>> entriesByDay;

    public MonthPresenter(MonthState state) {
        super(state);
    }

    private void loadEntries() {

        TaskRunner.execute(new TaskRunner.AsyncCallback<Pair<Album, Map<LocalDateTime, List<PhotoEntry>>>>() {

            @Override
            public void onError(Exception e) {

                // Only storage errors with a view attached become a message; anything else is
                // rethrown wrapped in a RuntimeException.
                if (e instanceof StorageNotAvailableException && getView() != null)
                    getView().showLongMessage(e.getMessage());
                else
                    throw new RuntimeException(e.getMessage(), e);
            }

            @Override
            public Pair<Album, Map<LocalDateTime, List<PhotoEntry>>> compute() throws StorageNotAvailableException, IOException {

                // With createIfNotExists false, a missing album is not created here.
                Album folder = AlbumRepository.getInstance().loadAlbum(getState().getAlbumName(), false);
                Map<LocalDateTime, List<PhotoEntry>> entries = new HashMap<>();


                for (PhotoEntry entry : folder.getEntries()) {
                    // Midnight keys match the fragment's cell tags.
                    LocalDateTime day = entry.getDateTime().withTime(0,0,0,0 );

                    // Entries from other months, or from the same month of other years, are
                    // dropped.
                    if (day.getMonthOfYear() != getState().getTime().getMonthOfYear() ||
                            day.getYear() != getState().getTime().getYear()) {
                        continue;
                    }

                    var dayItems = entries.get(day);
                    if (dayItems == null) {
                        dayItems = new ArrayList<>();
                        entries.put(day, dayItems);
                    }
                    dayItems.add(entry);
                }

                return new Pair<>(folder, entries);

            }

            @Override
            public void onSuccess(Pair<Album, Map<LocalDateTime, List<PhotoEntry>>> result) {
                // Stored even without a view, so later taps still see the loaded days.
                entriesByDay = result.getSecond();
                if (getView() != null) {
                    getView().hideProgress();
                    getView().showDayEntries(entriesByDay);
                }
            }
        });
    }



    @Override
    protected void onAttached() {
        this.loadEntries();
    }

    LocalDateTime getMonth() {
        return getState().getTime();
    }

    public void openDay(LocalDateTime date) {
        // Before the month's entries have loaded, a tap cannot tell an empty day from a full one.
        if (this.getView() == null || this.entriesByDay == null)
            return;

        var entries = this.entriesByDay.get(date);
        // A day with no photos starts a new entry at that date with the current clock time, e.g. a
        // tap at 14:05 on the 3rd gives the 3rd at 14:05; otherwise the day's first entry opens.
        if (entries == null || entries.isEmpty()) {
            LocalTime time = new LocalTime();
            this.getView().openEntryAtDate(this.getState().getAlbumName(), date.withTime(time.getHourOfDay(), time.getMinuteOfHour(), time.getSecondOfMinute(), time.getMillisOfSecond()));
        } else {
            this.getView().openEntry(entries.get(0));
        }
    }

    public boolean onDayLongPress(LocalDateTime day) {
        // A long press does the same as a tap and always reports the event as handled.
        this.openDay(day);
        return true;
    }
}
