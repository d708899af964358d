/*
 * Drives the inspection form opened by SuperviseIntent.ACTION_SUPERVISE. FixedGeocoder answers
 * every reverse geocode with the address set in locateInTianhe. Before each test the seed user
 * logs in, the code and region tables are synced, fine location is granted and GPS is switched on.
 * Dialogs are read and answered through ShadowDialog, and the main looper is advanced by a second
 * after each action. The tests cover a located form with a nearby site, code picks and photo
 * evidence that is submitted and read back with detail(), the order of the validation messages, a
 * draft kept while the server is down, and a form left unfinished that is offered again to
 * continue or drop.
 */
package com.alrolix.supervise.gty.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.FragmentHostActivity;
import com.alrolix.supervise.gty.FixedGeocoder;
import com.alrolix.supervise.gty.FragmentHostActivityTest;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SuperviseIntent;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.bean.SuperviseRecord;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.fenrito.android.platform.db.DbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@Config(shadows = FixedGeocoder.class)
public class SuperviseFragmentTest extends AppTestBase {

    /** Every fix lies on 黄埔大道西 in Tianhe. */
    @Before
    public void locateInTianhe() {
        // The shadow reads this static field, so it is reset before every test; the first test
        // then overrides the district and the address line.
        FixedGeocoder.address = new Address(Locale.CHINA);
        FixedGeocoder.address.setLocality("广州市");
        FixedGeocoder.address.setSubLocality("天河区");
        FixedGeocoder.address.setAddressLine(0, "广州市天河区黄埔大道西100号");
    }

    /**
     * Kept so that leave() can end this activity's lifecycle before the next open() replaces it.
     */
    private ActivityController<FragmentHostActivity> host;

    @Before
    public void logInWithCodes() throws Exception {
        logInSeedUser();
        DataSyncManager.getInstance().syncTable(CommonCode.class, Region.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void idle() {
        // Advancing by a second lets delayed posts run as well as the ones already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Home's "inspect" button sends this action. */
    private Activity open() {
        host = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(SuperviseIntent.ACTION_SUPERVISE)).setup();
        idle();
        return host.get();
    }

    private void leave() {
        host.pause().stop().destroy();
    }

    private static TextView field(Activity form, int id) {
        return form.findViewById(id).findViewById(R.id.tv_content);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String message() {
        // No dialog, or a dialog without a message view, gives an empty string, so startsWith
        // checks can be polled before any dialog appears.
        TextView text = dialog() == null ? null : dialog().findViewById(R.id.alert_dialog_message);
        return text == null ? "" : text.getText().toString();
    }

    private static void tap(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    private static void submit(Activity form) {
        shadowOf(form).clickMenuItem(31);
        idle();
    }

    private static void answerProblem(Activity form, int index) {
        ((RadioGroup) form.findViewById(R.id.radio_content)).getChildAt(index).performClick();
    }

    /** Ticks the first code of a list field's dialog. */
    private static void pickFirstCode(Activity form, int id) {
        field(form, id).performClick();
        ListView list = dialog().findViewById(R.id.listview);
        // A real row view built by the adapter is passed, unlike the null views used elsewhere,
        // and the positive button then confirms the tick.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tap(R.id.bright_dialog_positive);
    }

    @Test
    public void locatedFormWithTwoPhotosIsSubmittedAndHeldByTheServer() throws Exception {
        FixedGeocoder.address.setSubLocality("越秀区");
        FixedGeocoder.address.setAddressLine(0, "广州市越秀区东风中路300号");
        Activity form = open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.1330);
        fix.setLongitude(113.2800);
        // The simulated GPS fix is reverse geocoded to the 越秀区 address set above, which also fills
        // the district field.
        shadowOf(locationManager()).simulateLocation(fix);
        waitUntil("nearby records", () -> form.findViewById(R.id.layout_address).getVisibility() == View.VISIBLE);
        assertEquals("广州市越秀区东风中路300号", ((TextView) form.findViewById(R.id.location_address)).getText().toString());
        assertEquals("越秀区", field(form, R.id.ssqx).getText().toString());

        form.findViewById(R.id.layout_address).performClick();
        PopupWindow nearby = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sites = nearby.getContentView().findViewById(R.id.location_tip_list);
        // Choosing the first nearby site closes the popup and fills in the polluter's name and
        // credit code.
        sites.performItemClick(null, 0, 0);
        assertFalse(nearby.isShowing());
        assertEquals("广州越秀印染有限公司", field(form, R.id.wrymc).getText().toString());
        assertEquals("91440104MA59A0003X", field(form, R.id.wrybh).getText().toString());
        assertEquals("越秀区", field(form, R.id.ssqx).getText().toString());

        answerProblem(form, 0);
        pickFirstCode(form, R.id.inspect_illegal_type);
        pickFirstCode(form, R.id.inspect_solution);
        field(form, R.id.xcqk).setText("废水直排");

        ViewGroup evidences = form.findViewById(R.id.evidences_container);
        // The last child is the add tile, which opens the album for a result.
        evidences.getChildAt(evidences.getChildCount() - 1).performClick();
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SuperviseIntent.ACTION_IMAGE_BROWSER, album.getAction());
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : new String[] {"IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"}) {
            ImageItem item = new ImageItem();
            item.imagePath = photo(name).getPath();
            picked.add(item);
        }
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("IMAGE_ITEMS", picked));
        // Three photos plus the add tile make four children.
        assertEquals(4, evidences.getChildCount());
        evidences.getChildAt(1).performClick();
        Intent preview = shadowOf(form).getNextStartedActivity();
        assertEquals(SuperviseIntent.ACTION_IMAGE_SHOW, preview.getAction());
        File second = new File(form.getExternalCacheDir(), "IMG_2.jpg");
        // The preview receives the copy in the external cache directory, not the file that was
        // picked.
        assertEquals(second.getPath(), preview.getStringExtra("image_paths"));
        evidences.getChildAt(1).performLongClick();
        assertEquals("您是否要移除该证据？", message());
        tap(R.id.bright_dialog_positive);
        // Removing the second photo, IMG_2, leaves two photos and the add tile.
        assertEquals(3, evidences.getChildCount());

        submit(form);
        // Waits for any message with this prefix, then checks that it is the success message.
        waitUntil("submit answer", () -> message().startsWith("提交"));
        assertEquals("提交成功", message());
        tap(R.id.bright_dialog_positive);
        assertTrue(form.isFinishing());

        SuperviseRecord local = DbHelper.getDao().findFirst(SuperviseRecord.class);
        assertTrue(local.isSubmitted());
        JSONObject held = detail(local.getXh());
        assertEquals("W0003", held.getString("WRYID"));
        // Problem answer 0 is sent as 1, and the district is sent as its region code, 440104.
        assertEquals("1", held.getString("SFFXWT"));
        assertEquals("0201", held.getString("WTLX"));
        assertEquals("0402,0403", held.getString("PWYZ"));
        assertEquals("440104", held.getString("SSQX"));
        assertEquals("张三", held.getString("ZFRY"));
        JSONArray photos = held.getJSONArray("evidences");
        assertEquals(2, photos.length());
        // Photos 1 and 3 remain, so index i maps to IMG_(2i+1): 0 to IMG_1 and 1 to IMG_3; each
        // upload is fetched back and compared byte for byte.
        for (int i = 0; i < 2; i++) {
            File sent = new File(form.getExternalCacheDir(), "IMG_" + (2 * i + 1) + ".jpg");
            assertEquals(sent.getName(), photos.getJSONObject(i).getString("NAME"));
            try (InputStream in = new URL(photos.getJSONObject(i).getString("REMOTEPATH")).openStream()) {
                assertArrayEquals(java.nio.file.Files.readAllBytes(sent.toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void submitIsStoppedByAMissingFieldAndKeptAsDraftWhenTheServerIsDown() throws Exception {
        Activity form = open();
        submit(form);
        // Validation stops at the first gap: the company name, then the illegal type once answer 0
        // is chosen, then the handling method.
        assertEquals("请填写企业名称", message());
        tap(R.id.bright_dialog_positive);
        field(form, R.id.wrymc).setText("测试企业");
        field(form, R.id.wrydz).setText("测试地址");
        answerProblem(form, 0);
        submit(form);
        assertEquals("请选择违法类型", message());
        tap(R.id.bright_dialog_positive);
        pickFirstCode(form, R.id.inspect_illegal_type);
        submit(form);
        assertEquals("请选择处理方式", message());
        tap(R.id.bright_dialog_positive);
        // No record is saved while validation fails.
        assertNull(DbHelper.getDao().findFirst(SuperviseRecord.class));

        // Answer 1 needs neither code, so this submit reaches the server.
        answerProblem(form, 1);
        server.stop();
        submit(form);
        waitUntil("failure dialog", () -> message().startsWith("服务"));
        assertEquals("服务开小差了，请稍后再试", message());
        // The failed submit still leaves the record saved locally as not submitted.
        SuperviseRecord draft = DbHelper.getDao().findFirst(SuperviseRecord.class);
        assertEquals("测试企业", draft.getWrymc());
        assertFalse(draft.isSubmitted());

        // Sent again once the server is back, the record keeps its number.
        server = new StubServer();
        // Port 0 lets the stub server take any free port, so the service URL preference is
        // rewritten to point at it.
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(form).edit().putString("ydzf_service_url", server.getServiceUrl()).commit();
        submit(form);
        waitUntil("success dialog", () -> message().startsWith("提交成功"));
        assertTrue(DbHelper.getDao().findFirst(SuperviseRecord.class).isSubmitted());
        // The server now holds the record under the draft's number.
        assertEquals("测试企业", detail(draft.getXh()).getString("WRYMC"));
    }

    @Test
    public void leftFormIsOfferedAgainAndContinuedOrDropped() throws Exception {
        Activity form = open();
        field(form, R.id.wrymc).setText("测试企业");
        field(form, R.id.wrydz).setText("测试地址");
        form.onBackPressed();
        // Back with data entered asks before leaving, and confirming finishes the form and keeps
        // the record.
        assertEquals("数据未提交，是否确定退出？", message());
        tap(R.id.bright_dialog_positive);
        assertTrue(form.isFinishing());
        leave();
        String xh = DbHelper.getDao().findFirst(SuperviseRecord.class).getXh();

        form = open();
        // Reopening finds the unsubmitted record and names its company in the offer to continue.
        assertEquals("检测到您对[测试企业]的检查未提交，是否继续检查？", message());
        tap(R.id.bright_dialog_positive);
        assertEquals("测试地址", field(form, R.id.wrydz).getText().toString());
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertEquals("数据未提交，是否确定退出？", message());
        tap(R.id.bright_dialog_positive);
        assertTrue(form.isFinishing());
        leave();
        // Leaving a second time updates the same record instead of adding another.
        assertEquals(1, DbHelper.getDao().findAll(SuperviseRecord.class).size());
        assertEquals(xh, DbHelper.getDao().findFirst(SuperviseRecord.class).getXh());

        form = open();
        // Declining the offer starts an empty form and deletes the draft.
        tap(R.id.bright_dialog_negative);
        assertEquals("", field(form, R.id.wrymc).getText().toString());
        assertNull(DbHelper.getDao().findFirst(SuperviseRecord.class));
    }

    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 JPEG at quality 90 gives each photo real image bytes for the album and
            // for the upload check.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The record as GET_XCJC_DETAIL returns it, asked with the app's own resident parameters. */
    private static JSONObject detail(String xh) throws Exception {
        InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_DETAIL);
        params.addQueryStringParameter("xh", xh);
        // Each query parameter is URL-encoded as UTF-8 and followed by '&', the last one included.
        StringBuilder url = new StringBuilder(params.getUri()).append('?');
        for (org.xutils.http.RequestParams.Param p : params.getQueryStringParams()) {
            url.append(p.name).append('=').append(URLEncoder.encode(String.valueOf(p.value), "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The record is the data object inside the JSON reply.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
        }
    }
}
