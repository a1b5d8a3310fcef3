/*
 * Checks how the backup presenter normalises the typed file name before storing it in the state.
 */
package it.blub.daily.backupRestore.backup;

import static org.junit.Assert.assertEquals;

import it.blub.daily.AppTestCase;

import org.junit.Test;

/** The backup file name the user types. */
public class BackupPresenterTest extends AppTestCase {
    @Test
    public void fileNameLosesSpacesAndEndsInZip() {
        BackupPresenter presenter = new BackupPresenter(new BackupState());

        // Spaces are stripped, inner ones included, and .zip is appended; a name already ending in
        // .ZIP is kept as typed, without a second extension.
        presenter.setFileName(" my daily backup ");
        assertEquals("mydailybackup.zip", presenter.getState().getFileName());
        presenter.setFileName("Old.ZIP");
        assertEquals("Old.ZIP", presenter.getState().getFileName());
    }
}
