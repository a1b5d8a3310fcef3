/*
 * Serializable holder of the chooser mode, the folder being shown, the selected file and the
 * title; the presenter changes folder and selection as the user browses, so this object carries
 * the whole browsing position.
 */
package app.filechooser;

import java.io.File;
import java.io.Serializable;

public class FileChooserState implements Serializable {

    private FileType type;
    private File rootDirectory;
    private File selectedFile;
    private String title;

    FileChooserState(FileType type, File rootDirectory) {
        this.type = type;
        this.rootDirectory = rootDirectory;
    }

    FileType getType() {
        return type;
    }

    File getRootDirectory() {
        return rootDirectory;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    void setRootDirectory(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }
}
