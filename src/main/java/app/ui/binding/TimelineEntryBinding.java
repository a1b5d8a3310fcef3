/*
 * Gives typed access to the views of the timeline entry layout: a card with photo, date, day, time
 * and description texts and edit, share and delete buttons, under a LinearLayout root. inflate
 * builds the layout and passes it to bind, which looks up every view by id and either returns a
 * binding holding all of them or throws naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import it.blub.daily.R;

public final class TimelineEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView photoView;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final TextView dayView;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final TextView timeView;

  /**
   * All fields are final and are filled once, from bind.
   */
  private TimelineEntryBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView deleteButton, @NonNull ImageView editButton, @NonNull ImageView photoView,
      @NonNull ImageView shareButton, @NonNull TextView dateView, @NonNull TextView dayView,
      @NonNull TextView descriptionView, @NonNull TextView timeView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.photoView = photoView;
    this.shareButton = shareButton;
    this.dateView = dateView;
    this.dayView = dayView;
    this.descriptionView = descriptionView;
    this.timeView = timeView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind sees the layout's own root, then attaches by hand; with
    // attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.timeline_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineEntryBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // Every lookup sets id before searching, so leaving this block with break means id names the
    // view that was missing.
    missingId: {
      id = R.id.timeline_card_cv;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.timeline_card_iv_delete;
      ImageView deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.timeline_card_iv_edit;
      ImageView editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.timeline_card_iv_photo;
      ImageView photoView = rootView.findViewById(id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.timeline_card_iv_share;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.timeline_card_tv_date;
      TextView dateView = rootView.findViewById(id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.timeline_card_tv_day;
      TextView dayView = rootView.findViewById(id);
      if (dayView == null) {
        break missingId;
      }

      id = R.id.timeline_card_tv_description;
      TextView descriptionView = rootView.findViewById(id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.timeline_card_tv_time;
      TextView timeView = rootView.findViewById(id);
      if (timeView == null) {
        break missingId;
      }

      // Reached only when all nine views were found; the cast assumes the layout's root is a
      // LinearLayout.
      return new TimelineEntryBinding((LinearLayout) rootView, cardView, deleteButton, editButton,
          photoView, shareButton, dateView, dayView, descriptionView, timeView);
    }
    // Turns the numeric id into its resource name so the message points to the view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
