package app.filepicker;

import java.io.File;
import java.util.ArrayList;

/**
 * State of the file list. Contains files currently shown, if the parent directory is shown
 * and the selected index.
 */
public class FileListState {

    private ArrayList<File> files;
    private boolean parentShown;
    /**
     * Null means no row is selected. Otherwise it is compared with adapter positions, where the
     * parent row counts as 0.
     */
    private Integer selectedIndex;

    public FileListState(ArrayList<File> files, boolean parentShown, Integer selectedIndex) {
        this.files = files;
        this.parentShown = parentShown;
        this.selectedIndex = selectedIndex;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isParentShown() {
        return parentShown;
    }
}
