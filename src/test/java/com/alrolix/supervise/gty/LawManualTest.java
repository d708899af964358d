/*
 * Drives the law manual screen inside FragmentHostActivity against the stub server and the local
 * Handbook table. Opening it with an empty table fills the table with 14 rows and shows four
 * cards. A card's title opens a tree that is browsed with item clicks and Back, and tapping a file
 * downloads it and starts a viewer. Search reads the already filled table and lists matches, a
 * search with no match shows a dialog, and a row whose file the server cannot supply starts no
 * viewer. names() and cards() only read views, so waitUntil can poll them, while awaitViewer
 * consumes the started intent and compares the saved file with the server's copy.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;
import com.fenrito.android.platform.db.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LawManualTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its fragments are attached
     * before any test starts polling.
     */
    private static Activity openManual() {
        return Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent("com.alrolix.supervise.guangdong.lite.ydzf.LAW_MAUNAL")).setup().get();
    }

    /** The Handbook names a list shows (a search list also has XListView's header and footer). */
    private static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        ListView list = activity.findViewById(listId);
        // A missing list or adapter gives an empty result instead of throwing, so a wait can begin
        // before the list is built.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows that are not Handbook items, such as a search list's header and footer, are
            // skipped, so the names match the data rather than the list positions.
            if (adapter.getItem(i) instanceof Handbook) {
                names.add(((Handbook) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    private static ViewGroup cards(Activity activity) {
        return activity.findViewById(R.id.hbsc_content_layout);
    }

    private static void awaitViewer(Activity activity, String mimeType, String name, String serverFile) throws Exception {
        // peek leaves the intent queued, so polling has no side effect; the get below then takes
        // it off the queue.
        waitUntil("viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(mimeType, viewer.getType());
        assertEquals("com.alrolix.supervise.gty.fileprovider", viewer.getData().getAuthority());
        // The viewer gets a FileProvider URI for the file saved under the manual folder, and that
        // file's bytes must equal the stub server's file named by the Handbook id, such as
        // HB010201 for the PDF opened below.
        assertTrue(viewer.getData().getPath().endsWith("/manual/" + name));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/manual", serverFile)),
                Files.readAllBytes(Paths.get(SystemConfig.getInstance().getFileRootPath(), "manual", name)));
    }

    @Test
    public void emptyTableIsSyncedIntoCardsThenTreeIsBrowsedAndFileOpened() throws Exception {
        Activity activity = openManual();
        waitUntil("cards", () -> cards(activity).getChildCount() == 4);
        // Fourteen rows right after opening show that the empty table was filled from the server
        // before the four cards were built.
        assertEquals(14, DbHelper.getDao().selector(Handbook.class).count());
        ViewGroup first = (ViewGroup) cards(activity).getChildAt(0);
        assertEquals("法律法规", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("国家法律", ((TextView) first.getChildAt(1)).getText().toString());

        // The card's title opens its tree; a folder drills in place and Back goes up one level.
        first.getChildAt(0).performClick();
        waitUntil("first level", () -> names(activity, R.id.tree_listview).size() == 2);
        assertEquals("[国家法律, 地方法规]", names(activity, R.id.tree_listview).toString());
        ListView tree = activity.findViewById(R.id.tree_listview);
        // The tree list has no header row, so positions index the names directly: 0 is the first
        // folder and 1 the second, as clicked further down.
        tree.performItemClick(null, 0, 0);
        waitUntil("second level", () -> names(activity, R.id.tree_listview).toString()
                .equals("[中华人民共和国环境保护法.txt, 中华人民共和国大气污染防治法.txt]"));
        activity.onBackPressed();
        waitUntil("first level again", () -> names(activity, R.id.tree_listview).contains("地方法规"));

        // The same ListView serves every level, so the reference taken earlier still works after
        // drilling in and going back.
        tree.performItemClick(null, 1, 0);
        waitUntil("地方法规", () -> names(activity, R.id.tree_listview).contains("广东省环境保护条例.pdf"));
        // Position 0 of this folder is a file, so the click downloads it and starts the viewer
        // instead of drilling deeper.
        tree.performItemClick(null, 0, 0);
        awaitViewer(activity, "application/pdf", "广东省环境保护条例.pdf", "HB010201");

        // At the tree's top the fragments leave Back to the platform, which pops the back stack to the
        // cards (Robolectric's Activity.onBackPressed would only finish).
        activity.onBackPressed();
        // false means the tree fragment does not consume Back at its top level.
        assertFalse(((TreeBrowserFragment<?>) activity.getFragmentManager().findFragmentByTag("tree_list")).onBackPress());
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        // The cards container can be absent while the back stack pops, hence the null check before
        // counting.
        waitUntil("cards again", () -> cards(activity) != null && cards(activity).getChildCount() == 4);
    }

    @Test
    public void searchListsMatchingFilesNewestFirstFromTheLocalTable() throws Exception {
        // Login fills the table.
        DataSyncManager.getInstance().syncTable(Handbook.class);
        // A filled table is used as it is, without asking the server again.
        DbHelper.getDao().deleteById(Handbook.class, "HB04");
        Activity activity = openManual();
        waitUntil("cards", () -> cards(activity).getChildCount() == 3);

        search(activity, "排放标准");
        waitUntil("results", () -> !names(activity, R.id.law_manual_list).isEmpty());
        // Only the two files whose names contain the keyword are listed, in the newest-first order
        // the test name describes.
        assertEquals("[污水综合排放标准.txt, 大气污染物综合排放标准.txt]", names(activity, R.id.law_manual_list).toString());
        // Row 0 is XListView's header.
        ((ListView) activity.findViewById(R.id.law_manual_list)).performItemClick(null, 1, 0);
        awaitViewer(activity, "text/plain", "污水综合排放标准.txt", "HB0202");
    }

    @Test
    public void searchWithoutMatchSaysNothingFound() throws Exception {
        DataSyncManager.getInstance().syncTable(Handbook.class);
        Activity activity = openManual();
        search(activity, "不存在的文件");
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("未检索到相关内容", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_dialog_message)).getText().toString());
    }

    @Test
    public void fileTheServerLacksOpensNothing() throws Exception {
        DataSyncManager.getInstance().syncTable(Handbook.class);
        Handbook gone = DbHelper.getDao().findById(Handbook.class, "HB0202");
        // The record is saved again under an id for which the stub server holds no file, keeping
        // its name so the search still finds it.
        DbHelper.getDao().deleteById(Handbook.class, "HB0202");
        gone.setTreeId("HB9999");
        DbHelper.getDao().save(gone);
        Activity activity = openManual();
        search(activity, "污水");
        waitUntil("result", () -> names(activity, R.id.law_manual_list).size() == 1);
        ((ListView) activity.findViewById(R.id.law_manual_list)).performItemClick(null, 1, 0);
        // The download dialog closes and no viewer intent follows, so a failed download ends
        // without opening anything.
        waitUntil("download dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Enter is sent as a down event and an up event, like a real key press, so the screen reacts
     * whichever of the two it listens for.
     */
    private static void search(Activity activity, String keyword) {
        EditText box = activity.findViewById(R.id.key_word_ed);
        box.setText(keyword);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
