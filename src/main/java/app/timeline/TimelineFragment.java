/*
 * Shows an album's entries as a vertical list and can switch to a full-screen view of one photo.
 * DetailPresenter drives it. Each item tap from TimelineAdapter first selects the entry in the
 * presenter and then asks the presenter to maximize, delete, edit or share. Back presses go to the
 * presenter, and onPause stores a visible list position as the selected index. newInstance
 * supplies the state through setState, and createPresenter rejects a null state.
 */
package app.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;
import app.base.BaseViewFragment;
import app.ui.binding.TimelineFragmentBinding;
import app.ui.detail.DetailPresenter;
import app.ui.detail.DetailState;

import it.blub.daily.main.homescreen.BackPressListener;
import it.blub.daily.util.common.GlideHelper;

public class TimelineFragment extends BaseViewFragment<DetailPresenter, DetailState>
    implements TimelineAdapter.ActionListener, BackPressListener {
  private TimelineAdapter adapter;
  private TimelineFragmentBinding binding;

  /**
   * selectedId may be null, and the view starts in the Overview type.
   */
  public static TimelineFragment newInstance(final String albumName, final Long selectedId) {
    TimelineFragment f = new TimelineFragment();
    f.setState(new DetailState(albumName, selectedId, DetailState.DetailViewType.Overview));
    return f;
  }

  /**
   * The overview is set INVISIBLE rather than GONE, so it keeps its layout space. showOverview
   * reverses every step here.
   */
  public void showEntryPhoto(PhotoEntry entry) {
    // The image starts loading before the full-screen view is shown and the overview is hidden.
    GlideHelper.loadImage(binding.fullscreenView, entry.getFile());
    getHomescreen().enterFullscreen();

    binding.fullscreenView.setVisibility(View.VISIBLE);
    binding.overviewLayout.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onDeleteConfirmed() {
    // Runs after the user confirms in the dialog, and acts on the entry that onItemAction selected
    // before calling requestDelete.
    getPresenter().deleteSelected();
  }

  @Override
  public void onItemAction(
      TimelineAdapter.ActionListener.TimelineAction action, Album timeline, PhotoEntry entry) {
    // Selecting first lets the action calls that take no entry, such as requestDelete,
    // showEntryDetail and shareSelected, refer to this entry.
    getPresenter().selectEntry(entry);
    switch (action) {
      case Maximize:
        getPresenter().showImageDetail(entry);
        break;
      case Delete:
        getPresenter().requestDelete();
        break;
      case Edit:
        getPresenter().showEntryDetail();
        break;
      case Share:
        getPresenter().shareSelected();
        break;
    }
  }

  @Override
  public boolean onBackPressed() {
    return getPresenter().handleBack();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The spinner is shown as soon as the view is built, before any timeline data is bound.
    getHomescreen().showProgress();
    binding = TimelineFragmentBinding.inflate(inflater, container, false);

    binding.recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    binding.recyclerView.setLayoutManager(layoutManager);
    // The fragment is the adapter's ActionListener, so item taps come back to onItemAction.
    adapter = new TimelineAdapter(this);
    binding.recyclerView.setAdapter(adapter);
    // A single tap on the full-screen photo asks the presenter to return to the overview.
    binding.fullscreenView.setSingleTapListener(() -> onFullscreenClick(binding.fullscreenView));
    binding.fab.setOnClickListener(this::onAddClick);
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    binding = null;
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    // onPause runs before onDestroyView, so binding is still set here. Both calls return
    // NO_POSITION when no item is visible.
    int first = ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    int last = ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    // The first visible item is preferred. For example, if rows 3 to 5 are on screen, 3 is stored,
    // and if both positions are NO_POSITION the index is left unchanged.
    if (first != RecyclerView.NO_POSITION) {
      getPresenter().setSelectedIndex(first);
    } else if (last != RecyclerView.NO_POSITION) {
      getPresenter().setSelectedIndex(last);
    }
  }

  @Override
  public DetailPresenter createPresenter(DetailState state) {
    if (state != null) {
      return new DetailPresenter(state);
    } else {
      throw new IllegalStateException("Timeline state could not be restored!");
    }
  }

  public void showTimeline(Album timeline, PhotoEntry selected) {
    // For an empty album, the adapter gets null, which it counts as zero items, and only the empty
    // view is shown.
    if (timeline.getEntries().isEmpty()) {
      binding.emptyView.setVisibility(View.VISIBLE);
      binding.recyclerView.setVisibility(View.INVISIBLE);
      adapter.setTimeline(null);
    } else {
      adapter.setTimeline(timeline);
      if (selected != null) {
        // The loop does not stop at the first match. With duplicate ids, the last matching
        // position is the one passed to scrollToPosition.
        for (int i = 0; i < timeline.getEntries().size(); ++i) {
          // Ids are compared with equals, not by position or object identity.
          if (timeline.getEntries().get(i).getId().equals(selected.getId())) {
            binding.recyclerView.scrollToPosition(i);
          }
        }
      }
      binding.recyclerView.setVisibility(View.VISIBLE);
      binding.emptyView.setVisibility(View.INVISIBLE);
    }
  }

  public void showOverview() {
    // Clearing the request stops any pending load and frees the full-screen image before the view
    // is hidden.
    GlideHelper.clear(binding.fullscreenView);
    getHomescreen().exitFullscreen();

    binding.overviewLayout.setVisibility(View.VISIBLE);
    binding.fullscreenView.setVisibility(View.INVISIBLE);
  }

  private void onAddClick(View view) {
    addEntry();
  }

  private void onFullscreenClick(View view) {
    closeImageDetail();
  }

  /**
   * The presenter decides how to leave the image view, not this fragment.
   */
  public void closeImageDetail() {
    getPresenter().showOverview();
  }

  public void addEntry() {
    getPresenter().addEntry();
  }
}
