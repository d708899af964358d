/*
 * Robolectric tests, on the app's AppTestBase, of the platform utility classes. They cover the app
 * detector that sends the user to a store action for missing packages, network state and server
 * probing against the base's stub server, date parsing and day descriptions, view measuring,
 * copying and cross-fading, and the Gson adapters behind BeanUtil for dates and JSON fields. Each
 * test builds its own inputs; they share only the application and the server from the base class.
 */
package com.fenrito.android.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appDetectorOpensTheStoreWithOnlyTheMissingPackages() {
        // The list holds this app's own package, which is installed, and one absent package. Only
        // the absent one should reach the store intent.
        Intent detect = new Intent(AppDetector.DetectPackageReceiver.ACTION_DETECT_PACKAGE)
                .putExtra(AppDetector.DetectPackageReceiver.EXTRA_ACTION_APP_STORE, "alrolix.action.APP_STORE")
                .putStringArrayListExtra(AppDetector.DetectPackageReceiver.EXTRA_PACKAGE_LIST,
                        new ArrayList<>(List.of(app.getPackageName(), "com.example.absent")));
        // The receiver is called directly, so it starts the store activity at once without any
        // broadcast being sent.
        new AppDetector.DetectPackageReceiver().onReceive(app, detect);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("alrolix.action.APP_STORE", store.getAction());
        assertEquals(app.getPackageName(), store.getPackage());
        assertEquals(List.of("com.example.absent"),
                store.getStringArrayListExtra(AppDetector.DetectPackageReceiver.EXTRA_PACKAGE_LIST));
        // With every listed package installed, detectPackage returns true, and the check below
        // shows that no store activity is started.
        assertTrue(new AppDetector(app).setAppStoreAction("x").detectPackage(new ArrayList<>(List.of(app.getPackageName()))));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, AppInfoHelper.getVersionCode(app));
    }

    @Test
    public void networkUtilsReadsTheActiveNetworkAndProbesTheServer() {
        // Robolectric's default active network counts as open but is not Wi-Fi.
        assertTrue(NetworkUtils.isNetworkOpened(app));
        assertFalse(NetworkUtils.isWifiTurnOn(app));
        // With no active network, the open check fails and the state is reported as
        // "DISCONNECTED".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkOpened(app));
        assertEquals("DISCONNECTED", NetworkUtils.getNetworkState(app));

        // The stub server's invoke URL answers. Replacing "invoke" with "none" gives a path the
        // probe treats as unreachable.
        assertTrue(NetworkUtils.validHostConnected(server.getServiceUrl()));
        assertFalse(NetworkUtils.validHostConnected(server.getServiceUrl().replace("invoke", "none")));
        List<String> done = new ArrayList<>();
        // The callback has already run when the next line checks the list, with no looper idle in
        // between.
        NetworkUtils.setMobileDataEnabled(app, true, () -> done.add("next"));
        assertEquals(List.of("next"), done);
    }

    @Test
    public void dateUtilsParsesByLengthAndDescribesDays() {
        // A 19-character date-time and a 10-character date are both parsed. The seconds are
        // dropped by the format, not rounded, so 08:30:59 prints as 08:30, and a date alone gives
        // midnight.
        assertEquals("2024-03-05 08:30", DateUtils.formatDate(DateUtils.parseDate("2024-03-05 08:30:59"), "yyyy-MM-dd HH:mm"));
        assertEquals("2024-03-05 00:00", DateUtils.formatDate(DateUtils.parseDate("2024-03-05"), "yyyy-MM-dd HH:mm"));
        // Equal dates pass. A start later than the end fails even when one string has a time and
        // the other does not.
        assertTrue(DateUtils.validDateRationality("2024-03-05", "2024-03-05"));
        assertFalse(DateUtils.validDateRationality("2024-03-05 08:00", "2024-03-04"));
        // 2024 is a leap year, so 28 February to 1 March spans the 29th and counts as 2 days.
        assertEquals(2, DateUtils.getIntervalDays("2024-02-28", "2024-03-01"));
        long now = System.currentTimeMillis();
        // Two days before now is described as the day before yesterday. Eight days ahead falls
        // under the one-week-later description.
        assertEquals("前天", DateUtils.getDayDescription(new Date(now - 2 * DateUtils.MILLIS_OF_DAY)));
        assertEquals("一周后", DateUtils.getDayDescription(new Date(now + 8 * DateUtils.MILLIS_OF_DAY)));
    }

    @Test
    public void viewUtilsMeasuresCopiesAndCrossFades() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView in = new TextView(activity);
        in.setId(View.generateViewId());
        in.setText("巡查记录");
        // Wrap-content width with a fixed 80 px height, so measureView must report a positive
        // width and exactly 80 for the height.
        in.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80));
        View out = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(in);
        root.addView(out);
        activity.setContentView(root);

        int[] size = ViewUtils.measureView(in);
        assertTrue(size[0] > 0);
        assertEquals(80, size[1]);
        // The result type comes from the assignment target, so no cast is needed here.
        TextView found = ViewUtils.findViewAutoConvert(activity, in.getId());
        Bitmap copy = ViewUtils.getViewBitmap(found);
        assertEquals(in.getMeasuredWidth(), copy.getWidth());

        // A 300 ms fade. Advancing the looper by 500 ms lets it finish, after which the incoming
        // view is fully opaque and the outgoing view is GONE.
        ViewUtils.crossFade(in, out, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, in.getAlpha(), 0f);
        assertEquals(View.GONE, out.getVisibility());
    }

    /** A bean as the app's Gson (BeanUtil) reads it. */
    static class Record {
        /**
         * Read from a "yyyy-MM-dd HH:mm:ss" string on the wire.
         */
        Date found;
        /**
         * Read from an object whose time field holds epoch milliseconds, 0 here.
         */
        Date checked;
        /**
         * Arrives as a string holding JSON and is parsed into an object.
         */
        JSONObject extra;
        /**
         * Arrives as a plain JSON array.
         */
        JSONArray photos;
    }

    @Test
    public void gsonAdaptersReadServerFormsAndRoundTrip() throws Exception {
        Record r = BeanUtil.convertJsonStr2Entity("{\"found\":\"2024-03-05 08:30:00\",\"checked\":{\"time\":0},"
                + "\"extra\":\"{\\\"a\\\":1}\",\"photos\":[\"p1.jpg\"]}", Record.class);
        assertEquals("2024-03-05 08:30", DateUtils.formatDate(r.found, "yyyy-MM-dd HH:mm"));
        assertEquals(0, r.checked.getTime());
        assertEquals(1, r.extra.getInt("a"));
        assertEquals("p1.jpg", r.photos.getString(0));

        JSONObject json = BeanUtil.entitys2JsonObj(r);
        // On the way out the JSONObject field is written back as a string, which is the same form
        // it is read from.
        assertEquals("{\"a\":1}", json.getString("extra")); // carried as a string
        // Reading the written JSON gives equal values, so each adapter accepts what it writes.
        Record back = BeanUtil.convertJsonStr2Entity(json.toString(), Record.class);
        assertEquals(r.found, back.found);
        assertEquals(1, back.extra.getInt("a"));
        assertEquals("p1.jpg", back.photos.getString(0));
    }
}
