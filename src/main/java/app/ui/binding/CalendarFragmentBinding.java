/*
 * Wraps the calendar_fragment tree, whose root is itself a ViewPager, so the root and the pager
 * field are the same object and no child lookup by ID is done.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.calendar_fragment</code>.
 */
public final class CalendarFragmentBinding {
    private final @NonNull
    ViewPager rootView;

    public final @NonNull
    ViewPager pager;

    private CalendarFragmentBinding(final @NonNull ViewPager rootView, final @NonNull
            ViewPager pager) {
        this.rootView = rootView;
        this.pager = pager;
    }

    public @NonNull
    ViewPager getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarFragmentBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Inflated unattached so bind gets the layout's own root; attachToParent set to true needs
        // a non-null parent.
        final View root = inflater.inflate(R.layout.calendar_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CalendarFragmentBinding bind(@NonNull final View rootView) {
        // This explicit check gives a named NullPointerException even though the parameter is
        // marked @NonNull.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the root is not a ViewPager; the same view is then passed
        // as both root and pager.
        final ViewPager pager = (ViewPager) rootView;

        return new CalendarFragmentBinding((ViewPager) rootView, pager);
    }
}
