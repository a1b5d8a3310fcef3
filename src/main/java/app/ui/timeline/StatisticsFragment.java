/*
 * Shows statistics for one album: the first-use date in the selected date format, the entry count,
 * the days since first use and the photos per day. The presenter loads the data and calls
 * showStats; the binding exists only between onCreateView and onDestroyView, so showStats relies
 * on a created view.
 */
package app.ui.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backup.model.Album;
import app.base.BaseViewFragment;
import app.ui.binding.StatisticsFragmentBinding;

import it.blub.daily.util.common.DateFormats;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;

/*
 * This Fragment can be used to show different information about the
 * current diary to the user.
 * */
public class StatisticsFragment extends BaseViewFragment<StatisticsPresenter, StatisticsState> {
    private StatisticsFragmentBinding binding;

    /**
     * albumName names the album whose statistics are loaded.
     */
    public static StatisticsFragment newInstance(String albumName) {
        StatisticsFragment instance = new StatisticsFragment();
        instance.setState(new StatisticsState(albumName));
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = StatisticsFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public StatisticsPresenter createPresenter(StatisticsState state) {
        if (state == null) {
            // A null state here means it could not be restored, and no presenter can be built.
            throw new IllegalStateException("Timeline state could not be restored!");
        }
        return new StatisticsPresenter(state);
    }

    public void showStats(LocalDateTime firstUse, Album album) {
        binding.sinceText.setText(DateFormats.getSelectedOption().getTextFormatter().print(firstUse));
        binding.photosText.setText(String.valueOf(album.getEntries().size()));
        // Whole days between first use and now; less than a full day gives 0.
        int days = Days.daysBetween(firstUse, new LocalDateTime()).getDays();
        binding.daysText.setText(String.valueOf(days));
        // With 10 entries over 4 days the average 2.5 rounds to 3; with 0 days, first use today,
        // the total count is shown to avoid dividing by zero.
        int photosPerDay = (days > 0)
                ? Math.round((float) album.getEntries().size() / days)
                : album.getEntries().size();
        binding.photoPerDayText.setText(String.valueOf(photosPerDay));
    }
}
