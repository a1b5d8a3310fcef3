/*
 * Checked storage error; MonthPresenter shows its message when a view is attached.
 */
package it.blub.daily.data.albums;

public class StorageNotAvailableException extends Exception {
    public StorageNotAvailableException(String message) {
        super(message);
    }
}
