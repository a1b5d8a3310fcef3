package it.blub.daily.gallery;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.binding.GalleryFragmentBinding;
import app.backup.model.PhotoEntry;
import app.base.BaseViewFragment;

import it.blub.daily.util.common.DateFormats;

import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Fragment for viewing the gallery.
 * Displays adjacent fragments in an image gallery pager.
 */
public class GalleryFragment extends BaseViewFragment<GalleryPresenter, GalleryState> {

    private GalleryFragmentBinding binding;

    //region pager adapter
    private static class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * A null list stands for an empty pager: the count is 0 and getEntry returns null for any
         * position.
         */
        private List<PhotoEntry> entries;

        GalleryPagerAdapter(FragmentManager fm, List<PhotoEntry> entries) {
            super(fm);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries != null ? entries.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            PhotoEntry e = getEntry(position);
            if (e != null) {
                return GalleryEntryFragment.newInstance(e);
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Always recreate the pages when the data set changes
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Pages are never restored from saved pager state; each adapter builds its fragments
            // again from its own list.
            return null;
        }

        PhotoEntry getEntry(int position) {
            // With a non-null list, a position outside it throws instead of returning null.
            return entries != null ? entries.get(position) : null;
        }
    }
    //endregion

    private void onPlaceholderClick(View v) {
        onClickDefault();
    }

    /*
     * Actions.
     */

    /**
     * Fired when the user clicks on the text toggle button.
     */
    private void onCycleDetailClick(View view) {
        cycleDetailMode();
    }

    /**
     * Fired when the user clicks on the share button.
     */
    private void onShareClick(View view) {
        shareSelected();
    }

    /**
     * Fired when the user clicks on the edit button.
     */
    private void onEditClick(View view) {
        editEntry();
    }

    /**
     * Fired when the user clicks on the delete button.
     */
    private void onDeleteClick(View view) {
        requestDelete();
    }

    /**
     * Creates a new gallery fragment instance from the given arguments.
     *
     * @param albumName the name of the album to load
     * @param entry the currently selected entry in the album, or null if no entry selected
     *
     * @return A initialized gallery fragment instance
     */
    public static GalleryFragment newInstance(String albumName, PhotoEntry entry) {
        GalleryFragment fragment = new GalleryFragment();
        // The state carries the album name and the optional entry; the display mode always starts
        // at DATE.
        fragment.setState(new GalleryState(albumName, entry));
        return fragment;
    }

    /*
     * UI.
     */

    /**
     * Ensures that the date view is hidden.
     */
    public void hideDate() {
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when the
        // details reappear.
        if (binding.dateText.getVisibility() != View.INVISIBLE) {
            binding.dateText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ensures that the description view is hidden.
     */
    public void hideDescription() {
        if (binding.descriptionText.getVisibility() != View.INVISIBLE) {
            binding.descriptionText.setVisibility(View.INVISIBLE);
        }
    }

    public void requestDelete() {
        showDeleteDialog();
    }

    public void editEntry() {
        getPresenter().editEntry();
    }

    public void shareSelected() {
        getPresenter().shareEntry();
    }

    public void cycleDetailMode() {
        getPresenter().cycleDetailMode();
    }

    /**
     * Displays the given list of gallery entries in the pager view.
     *
     * @param entries the entries to display
     * @param selectedIndex the index of the page to display, or null to display the default (first) page
     */
    public void showEntries(List<PhotoEntry> entries, Integer selectedIndex) {
        if (entries == null || entries.isEmpty()) {
            if (binding.emptyView.getVisibility() != View.VISIBLE) {
                binding.emptyView.setVisibility(View.VISIBLE);
            }
            if (binding.viewPager.getVisibility() != View.INVISIBLE) {
                binding.viewPager.setVisibility(View.INVISIBLE);
            }
            // A fresh empty adapter is still set so that pages of an earlier non-empty list are
            // dropped.
            binding.viewPager.setAdapter(new GalleryPagerAdapter(getChildFragmentManager(), null));
        } else {
            if (binding.viewPager.getVisibility() != View.VISIBLE) {
                binding.viewPager.setVisibility(View.VISIBLE);
            }
            if (binding.emptyView.getVisibility() != View.INVISIBLE) {
                binding.emptyView.setVisibility(View.INVISIBLE);
            }

            binding.viewPager.setAdapter(new GalleryPagerAdapter(getChildFragmentManager(), entries));
        }
        // An empty but non-null list still selects page 0; a null list leaves the pager position
        // untouched.
        if (selectedIndex != null) {
            binding.viewPager.setCurrentItem(selectedIndex);
        } else if (entries != null) {
            binding.viewPager.setCurrentItem(0);
        }
        // Reading back the pager position instead of selectedIndex keeps the stored selection
        // equal to the page actually shown. For an empty list the adapter's list is null, so no
        // entry is reported and the previous selection stays.
        PhotoEntry selectedEntry = ((GalleryPagerAdapter) binding.viewPager.getAdapter())
            .getEntry(binding.viewPager.getCurrentItem());
        if (selectedEntry != null) {
            getPresenter().setSelectedEntry(selectedEntry);
        }
    }

    /**
     * Displays the given date.
     *
     * @param time the date to display
     */
    public void showDate(LocalDateTime time) {
        // The date is formatted with whichever format option is currently selected, not a fixed
        // pattern.
        String dateText = DateFormats.getSelectedOption().getTextFormatter().print(time);
        binding.dateText.setText(dateText);
        if (binding.dateText.getVisibility() != View.VISIBLE) {
            binding.dateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays the given description.
     *
     * @param description the description to display, or null or empty for the default placeholder text
     */
    public void showDescription(String description) {
        if (description == null || description.isEmpty()) {
            // Null and empty descriptions both show this placeholder, and the view becomes visible
            // either way.
            binding.descriptionText.setText("No description");
        } else {
            binding.descriptionText.setText(description);
        }
        if (binding.descriptionText.getVisibility() != View.VISIBLE) {
            binding.descriptionText.setVisibility(View.VISIBLE);
        }
    }

    //region Lifecycle

    @Override
    public void onDeleteConfirmed() {
        getPresenter().deleteEntry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showProgress();
        getHomescreen().exitFullscreen();

        binding = GalleryFragmentBinding.inflate(inflater, container, false);

        // Temporarily set an empty pager adapter which is replaced when the selected entries are loaded
        binding.viewPager.setAdapter(new GalleryPagerAdapter(getChildFragmentManager(), null));
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing, this fires multiple times during a page scroll
            }

            @Override
            public void onPageSelected(int position) {
                GalleryPagerAdapter adapter = (GalleryPagerAdapter) binding.viewPager.getAdapter();
                // Keep the selected entry persistent
                getPresenter().setSelectedEntry(adapter.getEntry(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Details are hidden while the pager is dragged or settling and shown again only
                // when it is idle, so the old page's text never sits over the new page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Refresh the entry details
                    getPresenter().refreshView();
                } else {
                    getPresenter().hideDetails();
                }
            }
        });

        // Attach a gesture listener for menu toggling
        binding.galleryRoot.setTouchDetector(
            new GestureDetector(
                getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // onSingleTapConfirmed waits until a double tap is ruled out, so a double
                        // tap does not toggle the menu twice.
                        if (binding.menuLayout.getVisibility() == View.VISIBLE) {
                            binding.menuLayout.setVisibility(View.INVISIBLE);
                        } else {
                            binding.menuLayout.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                }
            )
        );


        // onClickDefault is empty, so clicks on the menu background do nothing.
        binding.menuLayout.setOnClickListener(v -> onPlaceholderClick(v));
        binding.menuTextToggle.setOnClickListener(v -> onCycleDetailClick(v));
        binding.menuShare.setOnClickListener(v -> onShareClick(v));
        binding.menuEdit.setOnClickListener(v -> onEditClick(v));
        binding.menuDelete.setOnClickListener(v -> onDeleteClick(v));
        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }


    @Override
    public GalleryPresenter createPresenter(GalleryState state) {
        // A presenter cannot be built without state, so a missing state fails here instead of
        // later on a null album name.
        if (state == null) {
            throw new IllegalArgumentException("Could not restore state!");
        }
        return new GalleryPresenter(state);
    }

    public void onClickDefault() {
    }

    //endregion Lifecycle
}
