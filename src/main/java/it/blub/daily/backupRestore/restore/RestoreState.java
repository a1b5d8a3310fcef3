/*
 * Serializable holder for the restore screen's choices: the folder the chooser starts in, a source
 * label, and the archive picked for restore, which the presenter reads and fills in.
 */
package it.blub.daily.backupRestore.restore;

import java.io.File;
import java.io.Serializable;

public class RestoreState implements Serializable {
    private File directory;
    private String sourceName;
    private File selectedFile;

    public File getDirectory() {
        return this.directory;
    }

    public File getSelectedFile() {
        return this.selectedFile;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public void setSelectedFile(File zipFile) {
        this.selectedFile = zipFile;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
