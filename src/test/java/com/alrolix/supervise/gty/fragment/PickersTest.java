/*
 * Exercises the fragment-based pickers hosted by FragmentHostActivity, each opened by an action
 * built from ACTION, after logging in the seed user. Polluter searches are ranked by distance from
 * the last location stored in SystemConfig, and more pages arrive as the list scrolls. An empty
 * result offers a new-polluter form whose saved record is returned and later found, and the
 * server's refusal of a duplicate credit code shows as a toast. The person and region pickers fill
 * form fields, the region picker drilling down two levels. rows() is the shared wait: it finds the
 * first fragment's RecyclerView and blocks until the adapter count and the laid-out children both
 * agree with the expected count.
 */
package com.alrolix.supervise.gty.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.FragmentHostActivity;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.Polluter;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.baidu.location.BDLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickersTest extends AppTestBase {

    /**
     * Prefix of every intent action used here; the screen name is appended, as in SUPERVISE or
     * SELECT_POLLUTER.
     */
    private static final String ACTION = "com.alrolix.supervise.guangdong.lite.ydzf.";

    @Before
    public void login() throws Exception {
        logInSeedUser();
    }

    /** Stands at Tianhe, Guangzhou (next to polluter W0001). */
    private static void locateInTianhe() {
        BDLocation here = new BDLocation();
        here.setLongitude(113.33);
        here.setLatitude(23.13);
        here.setDistrict("天河区");
        here.setAddrStr("广州市天河区体育西路1号");
        // The pickers rank by this stored fix, so it has to be set before a picker opens.
        SystemConfig.getInstance().setLastLocation(here);
    }

    private static FragmentHostActivity open(Intent intent) {
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    /** Taps the selector button (or the click field) of a form field and opens the screen it starts. */
    private static FragmentHostActivity tapField(Activity form, int field, int part) {
        tap(form.findViewById(field).findViewById(part));
        // Under Robolectric the form only records the intent it started, so the picker is built
        // here as its own activity from that intent.
        return open(shadowOf(form).getNextStartedActivity());
    }

    private static RecyclerView rows(Activity host, int count) {
        View root = host.getFragmentManager().getFragments().get(0).getView();
        // Some fragments use a RecyclerView as their whole view, while others nest one under
        // recycler_view.
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(R.id.recycler_view);
        // Children must be laid out when rows are expected and absent when none are, so a later
        // getChildAt reads bound rows and not stale ones.
        waitUntil(count + " rows", () -> list.getAdapter().getItemCount() == count
                && (list.getChildCount() > 0) == (count > 0));
        return list;
    }

    private static void tap(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, such as finishing the picker or
        // filling the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void search(Activity host, String keyword) {
        TextView key = host.findViewById(R.id.key_word_ed);
        key.setText(keyword);
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static void tapMenu(Activity host, String title) {
        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by title because their ids are not known here, and every item
            // carrying that title is performed.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
    }

    @Test
    public void polluterFoundByNameNearestFirstFillsForm() {
        locateInTianhe();
        FragmentHostActivity form = open(new Intent(ACTION + "SUPERVISE"));
        FragmentHostActivity picker = tapField(form, R.id.wrymc, R.id.button);
        rows(picker, 15);
        search(picker, "化工");
        RecyclerView list = rows(picker, 2);
        assertEquals("广州天河化工有限公司", text(list.getChildAt(0), R.id.tv_title));
        // Distances under a kilometre show whole metres and longer ones show kilometres with one
        // decimal; the nearer company comes first.
        assertEquals("24m", text(list.getChildAt(0), R.id.distance));
        assertEquals("天河东圃化工仓储中心", text(list.getChildAt(1), R.id.tv_title));
        assertEquals("7.4km", text(list.getChildAt(1), R.id.distance));

        tap(list.getChildAt(0));
        // Choosing a row finishes the picker and copies both the name and the credit code into the
        // form.
        assertTrue(picker.isFinishing());
        assertEquals("广州天河化工有限公司", text(form.findViewById(R.id.wrymc), R.id.tv_content));
        assertEquals("91440106MA59A0001X", text(form.findViewById(R.id.wrybh), R.id.tv_content));
    }

    @Test
    public void keyboardSearchActionSearches() {
        locateInTianhe();
        FragmentHostActivity picker = open(new Intent(ACTION + "SELECT_POLLUTER"));
        rows(picker, 15);
        TextView key = picker.findViewById(R.id.key_word_ed);
        key.setText("化工");
        // The keyboard's search action starts the same search as the Enter key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("广州天河化工有限公司", text(rows(picker, 2).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void scrollingLoadsPageTwo() {
        locateInTianhe();
        FragmentHostActivity picker = open(new Intent(ACTION + "SELECT_POLLUTER"));
        RecyclerView list = rows(picker, 15);
        waitUntil("page two", () -> {
            // Each poll scrolls 40 pixels further, until the next page has been appended.
            list.scrollBy(0, 40);
            return list.getAdapter().getItemCount() > 15;
        });
        // Page two adds three rows to the first fifteen.
        rows(picker, 18);
        List<Polluter> loaded = ((SelectPolluterFragment) picker.getFragmentManager().getFragments().get(0)).dataSet;
        Set<String> ids = new HashSet<>();
        loaded.forEach(p -> ids.add(p.getWryId()));
        // Eighteen distinct ids show that page two repeats no row from page one.
        assertEquals(18, ids.size());
        assertEquals("深圳南山电子电镀有限公司", loaded.get(17).getWrymc());
    }

    /** Moves a finger up by dy (past the touch slop first), holds it still and lifts it: no fling. */
    private static void drag(View list, float dy) {
        long t = SystemClock.uptimeMillis();
        // Touches down at y 300; the first move of 50 pixels in the direction of dy passes the
        // touch slop, so the next move scrolls the full distance.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300 - Math.signum(dy) * 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 300 - dy, 0));
        // Staying at the same point 800 ms later leaves no velocity, so lifting the finger starts
        // no fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 300 - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 300 - dy, 0));
    }

    @Test
    public void jumpToTheEndLoadsPageTwoOnceThoughDraggedAgainMeanwhile() throws Exception {
        locateInTianhe();
        FragmentHostActivity picker = open(new Intent(ACTION + "SELECT_POLLUTER"));
        RecyclerView list = rows(picker, 15);
        // One move jumps past the third-last row; the list comes to rest and is dragged back a
        // little before page two has come.
        drag(list, 3000);
        drag(list, -60);
        rows(picker, 18);
        // A second request for page two would have answered by now.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 18 rows after the pause and idle, so page two was requested only once.
        assertEquals(18, list.getAdapter().getItemCount());
    }

    @Test
    public void emptySearchOffersNewPolluterWhichIsSelectedAndThenFound() throws Exception {
        DataSyncManager.getInstance().syncTable(Region.class);
        locateInTianhe();
        FragmentHostActivity picker = open(new Intent(ACTION + "SELECT_POLLUTER"));
        rows(picker, 15);
        search(picker, "绿源环保科技有限公司");
        rows(picker, 0);
        TextView empty = picker.findViewById(R.id.emptyView);
        // With no match the list is empty and the empty view turns into the offer to add a new
        // polluter.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无数据，点此新增", empty.getText().toString());

        empty.performClick();
        // The form is started for a result, and this same request is answered below through
        // receiveResult.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        FragmentHostActivity form = open(new Intent(request));
        // The new form is prefilled with the stored location's address and district.
        assertEquals("广州市天河区体育西路1号", text(form.findViewById(R.id.wrydz), R.id.tv_content));
        assertEquals("天河区", text(form.findViewById(R.id.ssqx), R.id.tv_content));
        ((TextView) form.findViewById(R.id.wrymc).findViewById(R.id.tv_content)).setText("绿源环保科技有限公司");
        tapMenu(form, "提交");
        waitUntil("new polluter saved", form::isFinishing);
        // The form returns the saved polluter under the data extra.
        Polluter added = shadowOf(form).getResultIntent().getParcelableExtra("data");

        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // A RESULT_OK from the form makes the picker finish at once and return the new polluter,
        // as if its row had been tapped.
        assertTrue(picker.isFinishing());
        Intent selected = shadowOf(picker).getResultIntent();
        assertEquals(added.getWryId(), ((Polluter) selected.getParcelableExtra("POLLUTER_RESULT")).getWryId());

        FragmentHostActivity again = open(new Intent(ACTION + "SELECT_POLLUTER"));
        rows(again, 15);
        search(again, "绿源");
        // A fresh picker finds the new polluter by part of its name, and its address is the one
        // taken from the location.
        RecyclerView list = rows(again, 1);
        list.getChildAt(0).performClick();
        Polluter found = shadowOf(again).getResultIntent().getParcelableExtra("POLLUTER_RESULT");
        assertEquals(added.getWryId(), found.getWryId());
        assertEquals("广州市天河区体育西路1号", found.getWrydz());
    }

    @Test
    public void newPolluterRefusedShowsServerMessage() throws Exception {
        DataSyncManager.getInstance().syncTable(Region.class);
        locateInTianhe();
        FragmentHostActivity form = open(new Intent(ACTION + "NEW_POLLUTER"));
        ((TextView) form.findViewById(R.id.wrymc).findViewById(R.id.tv_content)).setText("天河化工二厂");
        ((TextView) form.findViewById(R.id.tyshxydm).findViewById(R.id.tv_content)).setText("91440106MA59A0001X");
        tapMenu(form, "提交");
        waitUntil("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("统一社会信用代码已登记", ShadowToast.getTextOfLatestToast());
        // The refused form stays open so the entry can be corrected.
        assertFalse(form.isFinishing());
    }

    @Test
    public void twoPersonsPickedFillForm() {
        FragmentHostActivity form = open(new Intent(ACTION + "SUPERVISE"));
        FragmentHostActivity picker = tapField(form, R.id.task_processor, R.id.button);
        RecyclerView list = rows(picker, 5);
        assertEquals("张三", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("李四", text(list.getChildAt(1), R.id.tv_title));
        assertEquals("广州市生态环境局天河分局", text(list.getChildAt(1), R.id.tv_summary));
        tap(list.getChildAt(0));
        // Each tap toggles a row, so both rows are selected before confirming.
        tap(list.getChildAt(1));
        tapMenu(picker, "确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // The picked names are joined with commas in the order they were picked.
        assertEquals("张三,李四", text(form.findViewById(R.id.task_processor), R.id.tv_content));
    }

    @Test
    public void personSearchSendsOnlyChineseNames() {
        FragmentHostActivity picker = open(new Intent(ACTION + "SELECT_PERSON"));
        rows(picker, 5);
        ((TextView) picker.findViewById(R.id.key_word_ed)).setText("李");
        assertEquals("李四", text(rows(picker, 1).getChildAt(0), R.id.tv_title));
        search(picker, "li");
        // A Latin keyword leaves all five rows, so it is not applied as a filter.
        rows(picker, 5);
        tapMenu(picker, "确定");
        // Confirming with nothing picked cancels the picker and sends no broadcast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void regionPickedTwoLevelsDown() throws Exception {
        DataSyncManager.getInstance().syncTable(Region.class);
        FragmentHostActivity form = open(new Intent(ACTION + "NEW_POLLUTER"));
        FragmentHostActivity picker = tapField(form, R.id.ssqx, R.id.tv_content);
        RecyclerView list = rows(picker, 3);
        assertEquals("广州市", text(list.getChildAt(0), R.id.title));
        tap(list.getChildAt(0).findViewById(R.id.title));
        // Tapping a city drills into its districts in the same list, and the picker stays open.
        list = rows(picker, 4);
        assertFalse(picker.isFinishing());
        assertEquals("天河区", text(list.getChildAt(2), R.id.title));
        tap(list.getChildAt(2).findViewById(R.id.title));
        // Tapping a district finishes the picker and writes the district's name into the ssqx
        // field.
        assertTrue(picker.isFinishing());
        assertEquals("天河区", text(form.findViewById(R.id.ssqx), R.id.tv_content));
    }
}
