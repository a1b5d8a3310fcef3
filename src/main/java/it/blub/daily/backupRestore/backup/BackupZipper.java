/*
 * Writes the database file and every album photo into one zip and reports progress as "n of m
 * files done". writeZip first counts the files, one for the database plus each album's entries. It
 * then writes the database at the zip root and each photo under a folder named after its album. A
 * progress message goes out after each photo, not after the database file.
 */
package it.blub.daily.backupRestore.backup;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;

import it.blub.daily.backupRestore.BackupRestoreService;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupZipper {
    /**
     * One 8 KiB buffer is reused to copy every entry.
     */
    private final byte[] buffer = new byte[8192];
    private final File file;
    private int filesDone = 0;
    private int totalFiles;
    private String progressMessage;
    private BackupRestoreService.ProgressListener listener;

    public BackupZipper(File file) {
        this.file = file;
    }

    private void writeAlbum(Album folder, ZipOutputStream os) throws IOException {
        for (PhotoEntry entry : folder.getEntries()) {

            writeEntry(os, folder.getName(), entry.getFile());

            // Example: with 2 albums of 3 photos, totalFiles is 7. After the first photo,
            // filesDone is 2 because the database counts too, giving "2 of 7".
            progressMessage = String.format("Performing backup: %s of %s files done.", filesDone, totalFiles);

            if (listener != null) {
                listener.onProgress(progressMessage);
            }
        }
    }


    private void writeEntry(ZipOutputStream os, String folderName, File entryFile) throws IOException {
        // A null folder name puts the entry at the zip root; only the database file is written
        // that way.
        if (folderName == null) {
            os.putNextEntry(new ZipEntry(entryFile.getName()));
        } else {
            os.putNextEntry(new ZipEntry(folderName + File.separator + entryFile.getName()));
        }
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(entryFile), 8192)) {
            int readBytes;
            // read returns -1 at end of stream, which ends the loop.
            while ((readBytes = bis.read(buffer)) > 0) {
                os.write(buffer, 0, readBytes);
            }
        }
        os.closeEntry();
        filesDone++;
    }

    private int countFiles() throws StorageNotAvailableException, IOException {
        // Starts at 1 to count the database file.
        int count = 1;
        AlbumRepository repository = AlbumRepository.getInstance();
        for (String albumName : repository.getAlbumNames()) {
            Album folder = repository.loadAlbum(albumName, false);
            count += folder.getEntries().size();
        }
        return count;
    }

    public void writeZip() throws StorageNotAvailableException, IOException {
        totalFiles = countFiles();
        AlbumRepository repository = AlbumRepository.getInstance();
        // The streams are closed even when an entry fails, so the exception reaches the caller
        // after the file is closed.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             ZipOutputStream os = new ZipOutputStream(fileOutputStream)) {
            writeEntry(os, null, repository.getDatabaseFile());

            for (String albumName : repository.getAlbumNames()) {
                Album folder = repository.loadAlbum(albumName, false);
                writeAlbum(folder, os);
            }
        }
    }

    public void setProgressListener(BackupRestoreService.ProgressListener listener) {
        this.listener = listener;
        // Sends the current message at once; before writeZip it is null.
        listener.onProgress(progressMessage);
    }
}
