/*
 * Shows an album as a pager of months that opens on a given month. The presenter loads the album
 * and then calls setupPager, which builds a MonthPagerAdapter of MonthFragment pages and reports
 * each newly selected page's month back to the presenter for storage in CalendarState. Pages are
 * counted from the month in which setupPager runs, which sits at page 1200 of 2400.
 */
package it.blub.daily.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.backup.model.Album;
import app.base.BaseViewFragment;
import app.ui.binding.CalendarFragmentBinding;

import it.blub.daily.calendar.timeline.MonthFragment;

import org.joda.time.LocalDateTime;
import org.joda.time.Months;

public class CalendarFragment extends BaseViewFragment<CalendarPresenter, CalendarState> {
    private CalendarFragmentBinding binding;

    /**
     * A null initialTime is replaced by the current time inside CalendarState.
     */
    public static CalendarFragment newInstance(String albumName, LocalDateTime initialTime) {
        CalendarFragment fragment = new CalendarFragment();

        fragment.setState(new CalendarState(albumName, initialTime));

        return fragment;
    }

    public void setupPager(final Album album, final LocalDateTime initialTime) {
        // The anchor is the current month, not initialTime; both are cut to midnight on the first
        // so that the arithmetic works on whole months.
        final LocalDateTime startMonth = new LocalDateTime().withDayOfMonth(1).withMillisOfDay(0);
        final LocalDateTime currentMonth = initialTime.withDayOfMonth(1).withMillisOfDay(0);

        final MonthPagerAdapter adapter = new MonthPagerAdapter(getChildFragmentManager(), startMonth, album);

        binding.pager.setAdapter(adapter);
        // If the current month is March and initialTime falls in January of the same year,
        // positionOf gives 1198; a month more than 1200 months away makes it throw.
        binding.pager.setCurrentItem(adapter.positionOf(currentMonth));
        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // The month is saved in the state, and onSuccess later passes it back to
                // setupPager as initialTime, so a rebuilt screen reopens on the month last shown.
                final LocalDateTime currentMonth =
                        ((MonthPagerAdapter) binding.pager.getAdapter()).monthAt(page);
                getPresenter().setSelectedMonth(currentMonth);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CalendarFragmentBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public CalendarPresenter createPresenter(CalendarState state) {
        if (state == null) {
            throw new IllegalArgumentException("Could not restore state!");
        }
        return new CalendarPresenter(state);
    }

    // Page 1200 shows the start month; pages before and after are the months around it.
    private static class MonthPagerAdapter extends FragmentStatePagerAdapter {
        private final LocalDateTime startMonth;
        private final Album album;

        MonthPagerAdapter(FragmentManager fm, LocalDateTime startMonth, Album album) {
            super(fm);

            // Normalised again here, so the adapter does not depend on the caller having done it.
            this.startMonth = startMonth.withDayOfMonth(1).withMillisOfDay(0);
            this.album = album;
        }

        @Override
        public Fragment getItem(int position) {
            return MonthFragment.newInstance(monthAt(position), album.getName());
        }

        @Override
        public int getCount() {
            return 2400; //200 Years
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate its pages on notifyDataSetChanged instead of
            // keeping the existing ones.
            return POSITION_NONE;
        }

        LocalDateTime monthAt(int position) {
            // Position 1201 is the month after the start month, and position 0 is 1200 months
            // before it.
            return startMonth.withDayOfMonth(1).withMillisOfDay(0).plusMonths(position - 1200);
        }

        int positionOf(LocalDateTime month) {
            final LocalDateTime startOfMonth = month.withDayOfMonth(1).withMillisOfDay(0);
            // monthsBetween counts whole months between the two first days, so the page offset is
            // exact.
            final int pos = Months.monthsBetween(startMonth, startOfMonth).getMonths() + 1200;

            if (pos > 2400 || pos < 0) {
                throw new IllegalArgumentException();
            }

            return pos;
        }
    }
}
