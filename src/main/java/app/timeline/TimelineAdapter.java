package app.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;
import app.ui.binding.TimelineEntryBinding;

import it.blub.daily.R;
import it.blub.daily.util.common.DateFormats;
import it.blub.daily.util.common.GlideHelper;
import it.blub.daily.util.common.WeekdayNames;

/**
 * Lists the entries of one Album. A null folder counts as an empty list.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {
  private final ActionListener listener;
  private Album timeline;

  public TimelineAdapter(ActionListener listener) {
    this.listener = listener;
  }

  // onBindViewHolder() is invoked when RecyclerView needs to display an item at the specified
  // position (XML layout). The method updates the contents of the RecyclerView.ViewHolder to
  // display the item at the given position. This is where we provide all the model data to the
  // adapter.
  @Override
  public void onBindViewHolder(TimelineViewHolder holder, int position) {
    if (timeline != null) {
      PhotoEntry entry = timeline.getEntries().get(position);
      holder.bind(timeline, entry);
    }
  }

  // onCreateViewHolder() is invoked when the adapter isn't able to match the new view (entry)
  // to any existing view holder, and thus must create a new one. The method creates and
  // instantiates the RecyclerView.ViewHolder and associated view (entry XML layout).
  @Override
  public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    TimelineEntryBinding binding = TimelineEntryBinding.inflate(inflater, parent, false);
    return new TimelineViewHolder(binding, listener);
  }

  @Override
  public int getItemCount() {
    return timeline == null ? 0 : timeline.getEntries().size();
  }

  /**
   * Each ViewHolder object represents a single item (entry card) view inside of our RecyclerView counterpart.
   */
  public static class TimelineViewHolder extends RecyclerView.ViewHolder {
    private final TimelineEntryBinding binding;
    /**
     * Every holder gets the adapter's listener, so all rows report to the same callback.
     */
    private ActionListener listener;
    private Album timeline;
    private PhotoEntry entry;

    public TimelineViewHolder(TimelineEntryBinding binding, ActionListener listener) {
      super(binding.getRoot());
      this.binding = binding;
      this.listener = listener;
      // All buttons share one handler, which tells them apart by view id.
      binding.photoView.setOnClickListener(this::onActionClicked);
      binding.shareButton.setOnClickListener(this::onActionClicked);
      binding.editButton.setOnClickListener(this::onActionClicked);
      binding.deleteButton.setOnClickListener(this::onActionClicked);
    }

    public void onActionClicked(View view) {
      ActionListener.TimelineAction action;
      final int id = view.getId();
      if (id == R.id.timeline_card_iv_share) {
        action = ActionListener.TimelineAction.Share;
      } else if (id == R.id.timeline_card_iv_edit) {
        action = ActionListener.TimelineAction.Edit;
      } else if (id == R.id.timeline_card_iv_delete) {
        action = ActionListener.TimelineAction.Delete;
      } else if (id == R.id.timeline_card_iv_photo) {
        action = ActionListener.TimelineAction.Maximize;
      } else {
        // Any other view wired to this handler throws here.
        throw new IllegalArgumentException("Unknown action type");
      }

      // These are whatever bind() last stored. A click before the first bind passes nulls.
      listener.onItemAction(action, timeline, entry);
    }

    /**
     * Holders are recycled, so every field and view property set here must be set for each entry.
     */
    public void bind(Album timeline, PhotoEntry entry) {
      this.timeline = timeline;
      this.entry = entry;

      // Clear the previous image before binding the new entry
      GlideHelper.clear(binding.photoView);
      binding.photoView.setImageDrawable(null);

      binding.dayView.setText(WeekdayNames.getInstance().getWeekdayName(entry.getDateTime()));
      binding.dateView.setText(DateFormats.getSelectedOption().getTextFormatter().print(entry.getDateTime()));
      binding.timeView.setText(DateFormats.getTimeFormatter().print(entry.getDateTime()));
      binding.descriptionView.setText(entry.getDescription());
      // Visibility is set in both branches because a recycled holder may still show the previous
      // entry's state.
      if (entry.getDescription() == null) {
        binding.descriptionView.setVisibility(View.GONE);
      } else {
        binding.descriptionView.setVisibility(View.VISIBLE);
      }
      GlideHelper.loadImage(binding.photoView, entry.getFile());
    }
  }

  /**
   * The timeline and entry passed are the ones bound to the clicked row.
   */
  interface ActionListener {
    void onItemAction(TimelineAction action, Album timeline, PhotoEntry entry);

    enum TimelineAction {
      Edit,
      Share,
      Delete,
      Maximize
    }
  }

  public void setTimeline(Album timeline) {
    this.timeline = timeline;
    // Every row is rebound, since no difference between the old and new folder is computed.
    notifyDataSetChanged();
  }
}
