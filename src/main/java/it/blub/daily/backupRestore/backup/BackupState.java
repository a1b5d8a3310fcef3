package it.blub.daily.backupRestore.backup;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable so the fragment state can be saved and restored. Every field starts as null, and
 * BackupPresenter fills in defaults.
 */
public class BackupState implements Serializable {
    // The name of the backup module
    private String module;

    // the folder for the local filesystem module
    private File folder;
    // the filename of the backup
    private String fileName;

    public BackupState() {
    }

    public String getFileName() {
        return fileName;
    }

    public File getFolder() {
        return folder;
    }

    public String getModule() {
        return module;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
