/*
 * Collects static helpers for copying, moving and recursively deleting files, writing an input
 * stream to a file, and checking that external storage is mounted. moveFile builds on copyFile,
 * and writeStream builds on the private buffered copyStream.
 */
package it.blub.daily.util.common;

import android.os.Environment;

import it.blub.daily.data.albums.StorageNotAvailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try
        {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies the source in one channel transfer starting at offset 0. The finally block
            // closes both channels even when the transfer throws.
            inChannel.transferTo(0, inChannel.size(),
                    outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

    }

    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                // listFiles returns null when the directory cannot be read. In that case only the
                // delete below is attempted.
                File[] children = fileOrDirectory.listFiles();

                if (children != null) {
                    if (children.length > 0) {
                        for (File child : children) {
                            deleteRecursively(child);
                        }
                    }
                }
            }

            // Children are removed before their parent because File.delete fails on a non-empty
            // directory. The result of delete is ignored.
            fileOrDirectory.delete();
        }
    }

    public static void moveFile(File fileFrom, File fileTo) throws IOException {
        if (fileTo.exists()) {
            fileTo.delete();
        }

        // The source is deleted only after copyFile returns, so a failed copy throws before the
        // source is touched.
        FileUtils.copyFile(fileFrom, fileTo);
        fileFrom.delete();
    }

    private static void copyStream(InputStream from, OutputStream to) throws IOException {
        final int DEFAULT_BUFFER_SIZE = 1024 * 100;
        // Reads in 100 KiB chunks (102400 bytes) until read returns -1 at the end of the stream.
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        while ((n = from.read(buffer)) != -1) {
            to.write(buffer, 0, n);
        }
    }

    public static void checkStorageMounted() throws StorageNotAvailableException {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new StorageNotAvailableException("The external storage is currently not available. Did you mount the device on your computer?");
        }
    }

    public static void writeStream(InputStream is, File target, boolean autoclose) throws IOException {
        // Try-with-resources always closes the file stream. The input stream is closed only when
        // autoclose is true.
        try(FileOutputStream fos = new FileOutputStream(target)) {
            FileUtils.copyStream(is, fos);
        } finally {
            if (autoclose) {
                is.close();
            }
        }
    }
}
