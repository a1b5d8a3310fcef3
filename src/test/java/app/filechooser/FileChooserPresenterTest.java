/*
 * Opens the file chooser on a cache folder and reads the rows it lists: ".." first, then folders,
 * then files. In FILE mode both A.ZIP and b.zip show while notes.txt is left out, and DIRECTORY
 * mode lists only the folders.
 */
package app.filechooser;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** What the file chooser lists, and in which order. */
public class FileChooserPresenterTest extends AppTestCase {

    /**
     * Reads tv_filename from each row the RecyclerView has laid out as a child, so it sees only
     * rows that were bound. It then goes back so the next call opens a fresh chooser.
     */
    private static List<String> rows(HomescreenActivity activity, FileType type, File folder) {
        activity.openFragment(FileChooserFragment.newInstance(type, folder, null), false);
        AppDriver.settle();
        RecyclerView list = AppDriver.current(activity).getView().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_filename));
        }
        back(activity);
        return names;
    }

    @Test
    public void listsFoldersFirstThenNamesWithoutCaseAfterTheParent() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        File folder = new File(AppDriver.app().getCacheDir(), "chooser");
        // Both sort before the parent folder, "cache", which still comes first as "..".
        new File(folder, "backups").mkdirs();
        new File(folder, "Albums").mkdirs();
        for (String name : new String[]{"b.zip", "A.ZIP", "notes.txt"}) {
            new File(folder, name).createNewFile();
        }

        assertEquals(List.of("..", "Albums", "backups", "A.ZIP", "b.zip"), rows(activity, FileType.FILE, folder));
        assertEquals(List.of("..", "Albums", "backups"), rows(activity, FileType.DIRECTORY, folder));
    }
}
