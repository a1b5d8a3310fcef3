package it.blub.daily.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} variant which supports intercepting touch events.
 */
public class GalleryFrameLayout extends FrameLayout {

    private GestureDetector touchDetector;

    public GalleryFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            touchDetector.onTouchEvent(event);
        }
        // Returning false never takes the gesture from the children, so the pager still scrolls
        // while the detector only watches the same events for taps.
        return false;
    }

    /**
     * Connects a gesture detector to this frame layout.
     *
     * @param touchDetector the gesture detector to attach
     */
    protected void setTouchDetector(GestureDetector touchDetector) {
        this.touchDetector = touchDetector;
    }
}
