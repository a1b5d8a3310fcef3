/*
 * Runs AsyncCallback work off the main thread and posts its result or error back to the main
 * looper through a shared Handler.
 */
package it.blub.daily.util.common;

import android.os.Handler;
import android.os.Looper;

import it.blub.daily.data.albums.DuplicateContentException;
import it.blub.daily.data.albums.StorageNotAvailableException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AsyncCallback<R> {
        R compute() throws DuplicateContentException, StorageNotAvailableException, IOException;
        void onSuccess(R result);
        void onError(Exception e);
    }

    private static <R> void notifyError(final AsyncCallback<R> callback, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    private static <R> void notifySuccess(final AsyncCallback<R> callback, final R result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    // Runs compute() in the background and delivers the outcome on the main thread.
    public static synchronized <R> void execute(AsyncCallback<R> callback) {
        executor.execute(() -> {
            try {
                R r = callback.compute();
                notifySuccess(callback, r);
            } catch(Exception ex) {
                notifyError(callback, ex);
            }
        });
    }
}
