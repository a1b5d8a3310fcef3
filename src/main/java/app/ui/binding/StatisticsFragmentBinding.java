/*
 * Binds the statistics_fragment layout, a FrameLayout root, to four TextViews for days, photos per
 * day, photo count and the since text. inflate creates the tree and calls bind, which finds each
 * text by ID in order and returns a binding only if all four exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.blub.daily.R;

@SuppressWarnings("unused")
public final class StatisticsFragmentBinding {
  private final FrameLayout rootView;

  public final TextView daysText;

  public final TextView photoPerDayText;

  public final TextView photosText;

  public final TextView sinceText;

  private StatisticsFragmentBinding(FrameLayout rootView, TextView daysText,
      TextView photoPerDayText, TextView photosText,
      TextView sinceText) {
    this.rootView = rootView;
    this.daysText = daysText;
    this.photoPerDayText = photoPerDayText;
    this.photosText = photosText;
    this.sinceText = sinceText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StatisticsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is deferred so the returned view is the layout root; addView then needs parent to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.statistics_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatisticsFragmentBinding bind(View rootView) {
    int id;
    // id is updated before each find, so a failed lookup breaks out with id on that view; if
    // tv_statistics_photos is absent, the error names it after the days and photo-per-day texts
    // were found.
    missingId: {
      id = R.id.tv_statistics_days;
      TextView daysText = rootView.findViewById(id);
      if (daysText == null) {
        break missingId;
      }

      id = R.id.tv_statistics_photo_per_day;
      TextView photoPerDayText = rootView.findViewById(id);
      if (photoPerDayText == null) {
        break missingId;
      }

      id = R.id.tv_statistics_photos;
      TextView photosText = rootView.findViewById(id);
      if (photosText == null) {
        break missingId;
      }

      id = R.id.tv_statistics_since;
      TextView sinceText = rootView.findViewById(id);
      if (sinceText == null) {
        break missingId;
      }

      return new StatisticsFragmentBinding((FrameLayout) rootView, daysText, photoPerDayText,
          photosText, sinceText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
