package app.filepicker;

import java.io.File;

/**
 * This interface specifies a click listener for file list items.
 */
public interface OnFileClickListener {
    /**
     * Receives the File of the tapped row, including the parent entry.
     */
    void onFileClicked(File file);
}
