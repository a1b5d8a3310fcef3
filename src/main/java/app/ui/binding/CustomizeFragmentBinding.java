/*
 * Builds or wraps the customize_fragment tree, whose root is a ScrollView, and resolves its two
 * setting rows, its date-format spinner and its 24-hour switch into final fields. inflate creates
 * the tree unattached, adds it to the parent if asked, then calls bind. bind looks up each view by
 * ID in a fixed order and throws on the first one that is absent, so a returned binding has every
 * field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.customize_fragment</code>.
 */
public final class CustomizeFragmentBinding {
  private final @NonNull ScrollView rootView;

  public final @NonNull RelativeLayout btn24hFormat;

  public final @NonNull RelativeLayout btnDateFormat;

  public final @NonNull AppCompatSpinner spinnerDateFormat;

  public final @NonNull SwitchCompat switch24hFormat;

  private CustomizeFragmentBinding(@NonNull final ScrollView rootView,
      @NonNull final RelativeLayout btn24hFormat, @NonNull final RelativeLayout btnDateFormat,
      @NonNull final AppCompatSpinner spinnerDateFormat,
      @NonNull final SwitchCompat switch24hFormat) {
    this.rootView = rootView;
    this.btn24hFormat = btn24hFormat;
    this.btnDateFormat = btnDateFormat;
    this.spinnerDateFormat = spinnerDateFormat;
    this.switch24hFormat = switch24hFormat;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomizeFragmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root; the parent only gives layout
    // parameters.
    final View root = inflater.inflate(R.layout.customize_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomizeFragmentBinding bind(@NonNull final View rootView) {
    int id;
    // id tracks the latest lookup; a break jumps past the return to the error path with that ID
    // still set.
    missingId:
    {
      id = R.id.btn_24h_format;
      RelativeLayout btn24hFormat = rootView.findViewById(id);
      if (btn24hFormat == null) {
        break missingId;
      }

      id = R.id.btn_date_format;
      RelativeLayout btnDateFormat = rootView.findViewById(id);
      if (btnDateFormat == null) {
        break missingId;
      }

      id = R.id.spinner_date_format;
      AppCompatSpinner spinnerDateFormat = rootView.findViewById(id);
      if (spinnerDateFormat == null) {
        break missingId;
      }

      id = R.id.switch_24h_format;
      SwitchCompat switch24hFormat = rootView.findViewById(id);
      if (switch24hFormat == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast throws ClassCastException if the
      // root is not a ScrollView.
      return new CustomizeFragmentBinding((ScrollView) rootView, btn24hFormat, btnDateFormat,
          spinnerDateFormat, switch24hFormat);
    }
    // Resolves the ID of the failed lookup into its resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
