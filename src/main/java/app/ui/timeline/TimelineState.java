package app.ui.timeline;

import java.io.Serializable;

/**
 * Holds the album key so it survives recreation of the fragment.
 */
public class TimelineState implements Serializable {
    private String key;

    public TimelineState(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
