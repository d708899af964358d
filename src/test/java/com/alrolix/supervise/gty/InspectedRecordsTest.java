/*
 * Exercises the inspected-record screens against the stub server: the paged list with load-more,
 * filter and pull-to-refresh, the detail screen with its fields and downloaded photos, error
 * dialogs, and the statistics web page. Extra records are created through submit, which posts them
 * the way the inspection form does and waits until every post succeeds. Rows are read straight
 * from the list's adapter, offset by its header row, and clickMenu and find locate toolbar items
 * and views by their visible text or hint.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.net.UploadParams;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** J7 inspected companies, J8 one record's detail, J19 statistics; user u001 holds seed records R0001-R0003. */
public class InspectedRecordsTest extends AppTestBase {

    /**
     * Every test runs logged in, so the list and detail requests belong to the same user the
     * submitted records name.
     */
    @Before
    public void login() throws Exception {
        logInSeedUser();
    }

    /** Posts records the way the inspection form does (SUBMIT_XCJC, data + photo files). */
    private void submit(JSONObject... records) throws Exception {
        // Only successful responses are counted; a failing post never increments it, so the final
        // wait times out instead of passing.
        AtomicInteger done = new AtomicInteger();
        for (JSONObject record : records) {
            UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJC);
            params.addFormData("yhid", "u001");
            params.addFormData("data", record.toString());
            // The has check sits in the loop condition, so a record without photos is posted with
            // its data alone; each photos entry is a file path.
            for (int i = 0; record.has("photos") && i < record.getJSONArray("photos").length(); i++) {
                params.addFile(record.getJSONArray("photos").getString(i));
            }
            // Completion is counted in the success callback, so posts may finish in any order;
            // only the total is awaited.
            new HttpTask().executePost(params, false, new ResponseProcessor<String>() {
                @Override
                public void onSuccessTyped(String response) {
                    done.incrementAndGet();
                }
            });
        }
        // With no records, this wait passes at once.
        waitUntil("records submitted", () -> done.get() == records.length);
    }

    private static JSONObject record(String xh, String name, String problem) throws Exception {
        return new JSONObject().put("XH", xh).put("WRYMC", name).put("WRYDZ", "广州市海珠区").put("SSQX", "440105")
                .put("SFFXWT", problem);
    }

    private static XListView list(Activity a) {
        return a.findViewById(R.id.supervised_list_view);
    }

    /** The rows the adapter holds (the list adds a header and a footer row). */
    private static int rows(Activity a) {
        // getCount includes the header and footer rows, so a count of 17 means 15 records.
        return list(a).getCount() - 2;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int index) {
        // index + 1 skips the header; passing null as the recycled view makes the adapter build a
        // fresh row from its current data.
        return list(a).getAdapter().getView(index + 1, null, list(a));
    }

    private static void clickMenu(Activity a, String title) {
        // Idling the main looper first runs any pending posts, so a menu filled in by posted work
        // is present before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                // The first item whose title matches is run as if it had been chosen.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu " + title);
    }

    @Test
    public void listPagesByLoadMoreAndFilterNarrowsIt() throws Exception {
        // 13 new records plus the 3 the user already holds make 16, one more than a page, so page
        // one is full and a second page holds a single row.
        JSONObject[] more = new JSONObject[13];
        for (int i = 0; i < more.length; i++) {
            more[i] = record("N" + i, "海珠新增企业" + i, "0");
        }
        submit(more); // 16 records of u001, page size 15
        Activity a = Robolectric.buildActivity(SupervisedListActivity.class).setup().get();
        waitUntil("page one", () -> rows(a) == 15);
        View footer = a.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The newest records come first, so row 0 is one of those just submitted.
        assertTrue(text(row(a, 0), R.id.company_name).startsWith("海珠新增企业"));

        // Loading the one remaining row brings the total to 16 and hides the footer, since no
        // pages are left.
        footer.performClick();
        waitUntil("page two", () -> rows(a) == 16);
        assertEquals(View.GONE, footer.getVisibility());
        // Row 15, the last, is the oldest seed record.
        View oldest = row(a, 15);
        assertEquals("广州天河化工有限公司", text(oldest, R.id.company_name));
        assertEquals("广州市天河区黄埔大道西100号", text(oldest, R.id.company_address));
        assertEquals("异常", text(oldest, R.id.status_indicator));
        assertEquals("2024-05-06", text(oldest, R.id.status_check_date));

        clickMenu(a, "过滤");
        // The field is found by its hint or text. After the filter is confirmed, the field is
        // cleared while the filter itself stays in force.
        TextView name = find(a.findViewById(R.id.layout_right_filter), "企业名称关键字");
        name.setText("电镀");
        a.findViewById(R.id.tasks_filter_ensure_btn).performClick();
        assertEquals("", name.getText().toString());
        waitUntil("filtered", () -> rows(a) == 1);
        assertEquals("广州珠江电镀厂", text(row(a, 0), R.id.company_name));
        assertEquals("正常", text(row(a, 0), R.id.status_indicator));
        // Pulling down refreshes with the filter kept.
        list(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 400 px downward drag followed by a release triggers the refresh: the list is emptied
        // at once, as the next assertion checks, and then refilled with the one filtered row.
        list(a).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 410, 0));
        list(a).dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 410, 0));
        assertEquals(0, rows(a));
        waitUntil("refreshed", () -> rows(a) == 1);
    }

    /** The first view under v whose text or hint is the given one. */
    private static TextView find(View v, String text) {
        // String.valueOf turns a null hint into "null", so a view without a hint just fails to
        // match instead of throwing.
        if (v instanceof TextView && (text.equals(((TextView) v).getText().toString())
                || text.equals(String.valueOf(((TextView) v).getHint())))) {
            return (TextView) v;
        }
        // Searches depth-first with children in order, so the first match in layout order is
        // returned; null if nothing matches.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView e = find(((ViewGroup) v).getChildAt(i), text);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void homeCardOpensListOfItsType() {
        // The login here is the one done before each test, not one from openMainScreen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = main.findViewById(R.id.statistic_count);
        waitUntil("home cards", () -> count.getText().length() > 0);
        // onFling(2) is called directly instead of a touch gesture, and the card it shows counts 2
        // records.
        main.onFling(2);
        assertEquals("2", count.getText().toString());
        main.findViewById(R.id.supervise_count_decorate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SupervisedListActivity.class, next).setup().get();
        // The started intent carries the card's type, so the list holds only the 2 records of that
        // type.
        waitUntil("abnormal records", () -> rows(a) == 2);
        assertEquals("广州越秀印染有限公司", text(row(a, 0), R.id.company_name));
        assertEquals("异常", text(row(a, 1), R.id.status_indicator));
    }

    @Test
    public void rowOpensDetailWithFieldsAndPhotos() throws Exception {
        JSONArray sent = new JSONArray();
        for (String name : new String[] {"现场照片1.jpg", "site2.png"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A 40×30 PNG; a width of 40 is what identifies a downloaded photo later.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            sent.put(photo.getPath());
        }
        submit(record("D1", "海珠造纸厂", "1").put("XCQK", "废水超标").put("photos", sent));
        Activity a = Robolectric.buildActivity(SupervisedListActivity.class).setup().get();
        // The 3 held records plus the new one.
        waitUntil("rows", () -> rows(a) == 4);
        // Position 1 is the first record after the header, the same row that row(a, 0) returns.
        list(a).performItemClick(row(a, 0), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("D1", next.getStringExtra("XH"));

        Activity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        ViewGroup photos = detail.findViewById(R.id.detail_photos);
        // Both ImageViews are awaited until they have drawables, because the photos are filled in
        // only after they are downloaded.
        waitUntil("photos shown", () -> photos.getChildCount() == 2
                && ((ImageView) photos.getChildAt(0)).getDrawable() != null
                && ((ImageView) photos.getChildAt(1)).getDrawable() != null);
        // The downloaded photos themselves, whatever their names, not the failure icon.
        for (int i = 0; i < 2; i++) {
            assertEquals(40, ((BitmapDrawable) ((ImageView) photos.getChildAt(i)).getDrawable()).getBitmap().getWidth());
        }
        ViewGroup fields = detail.findViewById(R.id.detail_fields);
        // Children 0, 2 and 5 are fixed positions in the field layout; the problem flag "1" sent
        // with this record shows as the abnormal result.
        assertEquals("企业名称：海珠造纸厂", ((TextView) fields.getChildAt(0)).getText().toString());
        assertEquals("检查结果：异常", ((TextView) fields.getChildAt(2)).getText().toString());
        assertEquals("现场情况：废水超标", ((TextView) fields.getChildAt(5)).getText().toString());
    }

    /**
     * Returns the message text of the latest showing dialog once that dialog contains the alert
     * message view.
     */
    private static String latestDialogMessage() {
        // The progress dialog comes first; the message dialog follows it.
        waitUntil("message dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_message)).getText().toString();
    }

    @Test
    public void failuresAreToldToTheUser() {
        // XH is the record key that a row click sends; an unknown key brings up the not-found
        // dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("XH", "NONE");
        Robolectric.buildActivity(DetailActivity.class, intent).setup();
        assertEquals("未找到该检查记录", latestDialogMessage());
        // Dismissed so that the next wait does not find this dialog again.
        ShadowDialog.getLatestDialog().dismiss();

        // With the server down, the list request fails, and the list stays empty behind the
        // service-error dialog.
        server.stop();
        Activity a = Robolectric.buildActivity(SupervisedListActivity.class).setup().get();
        assertEquals("服务开小差了", latestDialogMessage());
        assertEquals(0, rows(a));
    }

    @Test
    public void statisticsPageCountsHeldRecordsAndRefreshes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.statistic).performClick();
        // The intent that the statistic button starts is fed straight into the fragment host.
        Activity host = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        WebView web = host.findViewById(R.id.grid_map_view);
        waitUntil("page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(server.getServiceUrl().replace("/invoke", ""), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>全部检查</td><td>3</td>") && html.contains("<td>检查正常</td><td>1</td>")
                && html.contains("<td>发现问题</td><td>2</td>"));

        // One more record with problem flag 1 raises the total from 3 to 4 and the problem count
        // from 2 to 3 once the page is refreshed.
        submit(record("S1", "海珠新增企业", "1"));
        clickMenu(host, "刷新");
        waitUntil("reloaded", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>全部检查</td><td>4</td>"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>发现问题</td><td>3</td>"));
        // What the WebView engine reports while the page loads shows the refresh tip.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's callbacks are called directly here; onPageStarted must show the progress
        // dialog and onPageFinished must hide it.
        client.onPageStarted(web, null, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(find(progress.getWindow().getDecorView(), "正在刷新"));
        client.onPageFinished(web, null);
        assertFalse(progress.isShowing());
    }
}
