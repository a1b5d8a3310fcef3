package app.backup.scan;

import android.os.Environment;

import app.backup.model.Album;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDateTime;

/**
 * Restores photos from the DailyPhoto folder on external storage into the given album. The
 * folder is deleted afterwards, but only if every photo was added.
 */
public class BackupScanner {

    /**
     * Storage counts as available if the root directory is writable, or if the reported state is
     * mounted. Either check alone is enough.
     */
    private boolean isExternalStorageAvailable() {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        return externalStorageDirectory != null && externalStorageDirectory.canWrite() ||
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns an empty list when the directory does not exist. Only plain files whose names match
     * the date pattern are collected, and the result is sorted by date. A directory that cannot be
     * listed gives null.
     */
    private List<BackupEntry> scanPhotos(final File parentDir, final Map<String, String> tags) {
        final List<BackupEntry> entries = new ArrayList<>();
        if (parentDir.exists()) {
            final Pattern pattern = Pattern.compile("^(\\d{4}).{1}(\\d{2}).(\\d{2}).jpg$");
            final File[] files = parentDir.listFiles();
            if (files == null) {
                return null;
            }
            for (final File file : files) {
                if (!file.isDirectory()) {
                    final Matcher matcher = pattern.matcher(file.getName());
                    if (matcher.find()) {
                        // Calendar months are zero-based, so the month group is reduced by one.
                        // For example, 2019-03-07.jpg gives year 2019, month index 2 and day 7.
                        final GregorianCalendar date = new GregorianCalendar(Integer.parseInt(matcher.group(1)),
                                Integer.parseInt(matcher.group(2)) - 1, Integer.parseInt(matcher.group(3)));
                        // Tags are keyed by the full file path. A photo with no entry gets a null
                        // tag.
                        final String tag = tags.containsKey(file.getPath()) ? tags.get(file.getPath()) : null;
                        entries.add(new BackupEntry(date, file.getPath(), null, tag));
                    }
                }
            }
            Collections.sort(entries);
        }
        return entries;
    }

    /**
     * A null or missing file yields an empty map rather than an error.
     */
    private Map<String, String> readTagMap(final File tagsFile) throws IOException, ClassNotFoundException {
        final HashMap<String, String> tagMap;
        if (tagsFile != null && tagsFile.exists()) {
            // Load existing values
            try (FileInputStream fis = new FileInputStream(tagsFile); ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    final String name = desc.getName();
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in tag map");
                    }
                    return super.resolveClass(desc);
                }
            }) {
                tagMap = (HashMap<String, String>) ois.readObject();
            }
        } else {
            tagMap = new HashMap<>();
        }
        return tagMap;
    }

    /**
     *
     * @param album Album the photos are added to
     * @return true if there was no backup or every photo of it was restored
     */
    public boolean restoreBackup(final Album album) throws StorageNotAvailableException {
        if (!isExternalStorageAvailable()) {
            throw new StorageNotAvailableException("The external storage is currently not available. Did you mount the device on your computer?");
        }

        final File dir = new File(Environment.getExternalStorageDirectory(), "DailyPhoto");
        final File tagsFile = new File(dir, "tags.ser");

        if(!dir.exists()){
            //do nothing as we do not have a backup!
            return true;
        }

        // load tags of all backup files
        Map<String, String> tags = new HashMap<>();
        // If the tags file cannot be read, the map stays empty and the photos are restored without
        // tags.
        if (tagsFile.exists()) {
            // Load existing values
            try {
                tags = readTagMap(tagsFile);
            } catch (IOException | ClassNotFoundException e) {
                // unexpected, but we can continue without a map of tags
            }
        }

        final List<BackupEntry> entries = scanPhotos(dir, tags);
        if (entries == null) {
            // The folder cannot be read, so nothing is restored or deleted and the upgrade is
            // tried again on the next start.
            return false;
        }
        boolean deletionOK = true;

        // A failed photo does not stop the loop, so the rest are still added. Any single failure
        // keeps the folder from being deleted.
        for(BackupEntry entry : entries){
            boolean sinkSuccess;
            final File backupFile = new File(entry.getPath());

            final LocalDateTime entryDate = new LocalDateTime(entry.getDate());

            try{
                AlbumRepository.getInstance().addPhoto(
                        album, backupFile, entryDate, null, entry.getTag(), true);
                sinkSuccess = true;
            } catch (IOException e){
                sinkSuccess = false;
            }
            deletionOK &= sinkSuccess;
        }

        // Deletion runs only when every photo was added. A failed delete is ignored, and the
        // method still returns true.
        if(deletionOK){
            //try delete that stuff
            try {
                FileUtils.deleteRecursively(dir);
            }
            catch (Exception ex){
                //failed deleting them
            }
        }

        return deletionOK;
    }
}
