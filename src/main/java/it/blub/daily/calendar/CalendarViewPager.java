/*
 * ViewPager that lets a zoomed image on a page pan horizontally before the pager takes the swipe
 * to change pages.
 */
package it.blub.daily.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CalendarViewPager extends ViewPager {

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A zoomed image consumes horizontal scrolling as long as it can scroll itself.
    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (view instanceof ImageViewTouch) {
            final ImageViewTouch imageView = (ImageViewTouch) view;

            // At minimum scale the image is not zoomed in, so the default check decides, as it
            // does for any other view.
            if (imageView.getScale() == imageView.getMinScale()) {
                return super.canScroll(view, checkV, dx, x, y);
            }
            return imageView.canScroll(dx);
        }
        return super.canScroll(view, checkV, dx, x, y);
    }
}
