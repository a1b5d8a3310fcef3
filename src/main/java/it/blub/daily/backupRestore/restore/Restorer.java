/*
 * Restores a backup zip: it checks the archive, extracts each entry into a fresh TMP folder under
 * the album root, hands that folder to AlbumRepository.restoreFromBackup and then deletes it.
 * countEntries serves both as the presenter's validity check and as the total shown in progress
 * messages. Each extracted entry updates statusMessage and notifies the optional ProgressListener,
 * and a listener set later first receives the latest message.
 */
package it.blub.daily.backupRestore.restore;

import it.blub.daily.backupRestore.BackupRestoreService;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.util.common.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Restorer {
    private final File backupFile;
    /**
     * One copy buffer reused for every extracted file.
     */
    private final byte[] buffer = new byte[8192];
    private BackupRestoreService.ProgressListener listener;
    /**
     * Total from countEntries, used only in the progress text.
     */
    private int entryCount;
    private int extractedCount = 0;
    private String statusMessage;

    public Restorer(File backupFile) {
        this.backupFile = backupFile;
    }

    private File createTempDir() throws IOException {
        // Any existing TMP folder is removed first, so files left in it cannot mix into this
        // restore.
        final File tmpDir = new File(AlbumRepository.getInstance().getRootDir(), "TMP");
        if (tmpDir.exists()) {
            FileUtils.deleteRecursively(tmpDir);
        }
        // mkdirs returns false when the folder could not be created, which aborts before anything
        // is extracted.
        if (!tmpDir.mkdirs()) {
            throw new IOException("Could not create temp folder");
        }
        return tmpDir;
    }

    // Number of entries in the archive, or -1 if it cannot be read or holds no database.
    static int countEntries(File backupFile) {
        if (backupFile == null) {
            return -1;
        }
        int entryCount = 0;
        boolean hasDb = false;

        ZipFile zipFile;
        try {
            zipFile = new ZipFile(backupFile);
        } catch (Exception ex) {
            return -1;
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Case-insensitive substring test against the repository's database name, so an entry
            // whose path contains that name in any folder marks the archive as valid.
            if (entry.getName().toLowerCase().contains(AlbumRepository.getInstance().getDatabaseName().toLowerCase())) {
                hasDb = true;
            }
            entryCount++;
        }
        try {
            zipFile.close();
        } catch (IOException ex) {
            // The entries are counted already.
        }

        // Every entry counts, folders included: an archive with one folder entry, one photo and
        // the database gives 3, and the same archive without the database gives -1.
        return hasDb ? entryCount : -1;
    }

    // Rejects entries whose path would lead outside the target directory.
    private static File resolveEntry(File destDirectory, ZipEntry entry) throws IOException {
        File entryTarget = new File(destDirectory, entry.getName());
        String destDirPath = destDirectory.getCanonicalPath();
        String entryTargetPath = entryTarget.getCanonicalPath();
        // Canonical paths resolve "..", so an entry such as ../x lands outside destDirPath and is
        // rejected; the added separator stops a sibling folder like TMP2 from passing as a prefix
        // of TMP.
        if (!entryTargetPath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return entryTarget;
    }

    private void extractEntries(File archive, File targetDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(archive)) {
            final Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();

                File destFile = resolveEntry(targetDir, zipEntry);
                // Creates parent folders for entries whose folders are not listed earlier in the
                // archive; the target folder itself already exists.
                if (destFile.getParentFile() != null && !destFile.getParentFile().equals(targetDir)) {
                    destFile.getParentFile().mkdirs();
                }

                // A directory entry becomes a folder, so the entries below it can be written.
                if (zipEntry.isDirectory()) {
                    destFile.mkdirs();
                } else {
                    try (BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                         BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile), 8192)) {
                        int b;
                        // read returns -1 at the end of the entry, and each chunk of up to 8192
                        // bytes is written as it is read.
                        while ((b = in.read(buffer)) >= 0) {
                            out.write(buffer, 0, b);
                        }
                    }
                }
                // Folder entries are counted too, so the numbers line up with entryCount, for
                // example "2 of 3".
                this.statusMessage = String.format("Performing restore: %s of %s files unzipped.",
                        ++extractedCount, entryCount);
                if (listener != null) {
                    listener.onProgress(statusMessage);
                }
            }
        }
    }

    public void restore() throws IOException {
        this.entryCount = countEntries(backupFile);
        if (entryCount == -1) {
            // This is unchecked, unlike the IOExceptions from extraction, so it does not pass
            // through a catch that handles only IOException.
            throw new IllegalArgumentException("No valid DailyPhoto backup file");
        }

        File destinationFolder = createTempDir();
        extractEntries(backupFile, destinationFolder);

        this.statusMessage = "Finishing restore process.";
        if (listener != null) {
            listener.onProgress("Finishing restore process.");
        }
        AlbumRepository.getInstance().restoreFromBackup(destinationFolder);
        // Reached only after a successful restore; if extraction or restoreFromBackup throws, the
        // TMP folder stays until the next createTempDir removes it.
        FileUtils.deleteRecursively(destinationFolder);
    }

    public void setProgressListener(BackupRestoreService.ProgressListener listener) {
        this.listener = listener;
        // Replays the latest status, so a listener attached in the middle of a restore shows the
        // current progress at once.
        if (this.statusMessage != null) {
            listener.onProgress(statusMessage);
        }
    }
}
