/*
 * Gives typed access to the views of the timeline screen layout: an empty-list text, a floating
 * action button, a zoomable full-screen image, an overview container and the list, under a
 * FrameLayout root. bind looks up all of them and throws, naming the id, when one is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.blub.daily.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public final class TimelineFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageViewTouch fullscreenView;

  @NonNull
  public final FrameLayout overviewLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private TimelineFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyView,
      @NonNull FloatingActionButton fab, @NonNull ImageViewTouch fullscreenView,
      @NonNull FrameLayout overviewLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.fab = fab;
    this.fullscreenView = fullscreenView;
    this.overviewLayout = overviewLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and attached afterwards by hand; a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.timeline_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineFragmentBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // id is set before each search, so after a break it holds the id of the view not found.
    missingId: {
      id = R.id.timeline_empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.timeline_fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.timeline_iv_fullscreen;
      ImageViewTouch fullscreenView = rootView.findViewById(id);
      if (fullscreenView == null) {
        break missingId;
      }

      id = R.id.timeline_layout_overview;
      FrameLayout overviewLayout = rootView.findViewById(id);
      if (overviewLayout == null) {
        break missingId;
      }

      id = R.id.timeline_recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root cast requires a FrameLayout at the
      // top of the layout.
      return new TimelineFragmentBinding((FrameLayout) rootView, emptyView, fab, fullscreenView,
          overviewLayout, recyclerView);
    }
    // The resource name, not the bare number, goes into the message so the missing view is easy to
    // find in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
