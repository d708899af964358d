/*
 * Drives the main screen against the base class's stub server. The dashboard shows a default city
 * until a location fix arrives, statistic cards flip on a leftward fling and open the record list
 * for their type, home tables sync into the local database, and settings change the service URL.
 * Locations are fed through Robolectric's shadow location manager, and FixedGeocoder, filled in
 * before every test, turns any fix into one fixed locality. The static helpers are also imported
 * by other tests.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.SpecialActionBatch;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.alrolix.supervise.gty.tree.Handbook;
import com.fenrito.android.platform.db.DbHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Installing FixedGeocoder makes every Geocoder the screen creates answer with the address set
 * before each test.
 */
@Config(shadows = FixedGeocoder.class)
public class HomeScreenTest extends AppTestBase {

    /**
     * Runs before each test because the address is a static field; left unset, getFromLocation
     * would return a list holding null.
     */
    @Before
    public void locateInShenzhen() {
        FixedGeocoder.address = new Address(Locale.CHINA);
        FixedGeocoder.address.setLocality("深圳市");
    }

    /** The server's seed user 13800000000 (u001, 张三), logged in. */
    static MainActivity openMainScreen() throws Exception {
        return openMainScreen(Robolectric.buildActivity(MainActivity.class));
    }

    /**
     * Logs in before setup drives create, start and resume, so those steps already run with a
     * session; passing a controller lets callers pause and resume the same screen later.
     */
    static MainActivity openMainScreen(ActivityController<MainActivity> controller) throws Exception {
        logInSeedUser();
        return controller.setup().get();
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass, or a ClassCastException
        // is thrown.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static ShadowLocationManager locationManager() {
        // Shadow of the application's LocationManager, used to switch providers on and off and to
        // feed fixes.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    public static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall-clock time and the elapsed-realtime nanoseconds are stamped with now, so
        // the fix is current whichever clock a listener reads.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void fling(View view, float fromX, float toX) {
        // Three events 10 ms apart: down, a move halfway, then up. For example, fling(card, 300,
        // 20) crosses 280 px leftward at y 100 in 20 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void dashboardShowsDefaultCityThenLocatedCityAndCardFlipsAndOpensList() throws Exception {
        // No provider: the fix fails and the default city stays.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openMainScreen(controller);
        // The value is awaited rather than read at once, since it is only set after the request to
        // the stub server completes.
        waitUntil("default city's data", () -> "68".equals(text(main, R.id.aqi_value)));
        assertEquals("广州", text(main, R.id.city));
        assertEquals("良", text(main, R.id.aqi_level_indicator));
        assertEquals("PM2.5", text(main, R.id.principal_factor));
        assertEquals("42", text(main, R.id.pm25_value));
        assertEquals("全部检查", text(main, R.id.statistic_title));
        assertEquals("3", text(main, R.id.statistic_count));

        // Pausing and resuming after the network provider is enabled gives the screen a chance to
        // request a location again, so the simulated fix has a listener to reach.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller.pause().resume();
        // FixedGeocoder ignores these coordinates and answers the 深圳市 locality set before the
        // test; the screen then shows 深圳, without the 市 suffix.
        locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.54, 114.06));
        waitUntil("located city's data", () -> "41".equals(text(main, R.id.aqi_value)));
        assertEquals("深圳", text(main, R.id.city));
        assertEquals("-", text(main, R.id.principal_factor));

        View card = main.findViewById(R.id.supervise_count_decorate);
        // Two leftward flings step from the first card to the third, and each title is awaited
        // before the next fling so the second fling does not land mid-change.
        fling(card, 300, 20);
        waitUntil("next card", () -> "检查正常".equals(text(main, R.id.statistic_title)));
        fling(card, 300, 20);
        waitUntil("third card", () -> "发现问题".equals(text(main, R.id.statistic_title)));
        assertEquals("2", text(main, R.id.statistic_count));
        // Clicking the card that is shown starts the list for that card's type; for the third card
        // that type is abnormal.
        card.performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(SupervisedListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("abnormal", list.getStringExtra("type"));
    }

    @Test
    public void refreshWithFewerStatisticsAfterFlingShowsFirstCard() throws Exception {
        // The network provider is on, so a later pause/resume followed by a simulated fix brings a
        // refresh.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openMainScreen(controller);
        waitUntil("first card", () -> "全部检查".equals(text(main, R.id.statistic_title)));
        View card = main.findViewById(R.id.supervise_count_decorate);
        fling(card, 300, 20);
        waitUntil("next card", () -> "检查正常".equals(text(main, R.id.statistic_title)));
        fling(card, 300, 20);
        waitUntil("third card", () -> "发现问题".equals(text(main, R.id.statistic_title)));

        // The next refresh is answered with a single statistic.
        byte[] one = "{\"result\":\"1\",\"data\":{\"statistic\":[{\"title\":\"今日检查\",\"count\":\"1\",\"type\":\"all\"}]}}"
                .getBytes(StandardCharsets.UTF_8);
        // A throwaway server on a free loopback port (port 0) answers every path with the same
        // single-statistic JSON and leaves the shared stub server untouched.
        HttpServer shorter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        shorter.createContext("/", ex -> {
            // The declared length is the UTF-8 byte count, not the character count, because the
            // body holds multi-byte text.
            ex.sendResponseHeaders(200, one.length);
            ex.getResponseBody().write(one);
            ex.close();
        });
        shorter.start();
        try {
            // commit, not apply, writes the preference synchronously, so the very next request
            // already goes to the new URL.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("ydzf_service_url",
                    "http://127.0.0.1:" + shorter.getAddress().getPort() + "/ydzf/invoke").commit();
            controller.pause().resume();
            locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.54, 114.06));
            // The screen was on the third card; with only one statistic left, it must come back to
            // the first card.
            waitUntil("single card", () -> "今日检查".equals(text(main, R.id.statistic_title)));
        } finally {
            // Stopped in finally so that a timed-out wait does not leave the port bound for later
            // tests.
            shorter.stop(0);
        }
        assertEquals("1", text(main, R.id.statistic_count));
    }

    /**
     * Any failure from the DAO becomes -1, so wait conditions that compare with a positive count
     * evaluate to false instead of aborting the wait.
     */
    static long count(Class<?> cls) {
        try {
            return DbHelper.getDao().selector(cls).count();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void homeTablesSyncAndAnswerSpecialActionLookups() throws Exception {
        openMainScreen();
        // ActorPool reaching 3 rows is the signal that the sync is done; the other tables are then
        // asserted directly, on the basis that they are written no later than ActorPool.
        waitUntil("home tables synced", () -> count(ActorPool.class) == 3);
        assertEquals(3, count(Zzjgb.class));
        assertEquals(6, count(ZfryXx.class));
        assertEquals(2, count(SpecialAction.class));
        assertEquals(3, count(SpecialActionBatch.class));

        assertTrue(SpecialActionManager.isActioning());
        assertEquals("ZX2024001", SpecialActionManager.getAction().getSerialNum());
        assertEquals("RY001", SpecialActionManager.getSpecialActor().getXh());
        List<ZfryXx> actors = SpecialActionManager.getActors();
        assertEquals(1, actors.size());
        assertEquals("张三", actors.get(0).getXm());
        assertEquals("广州市生态环境局", actors.get(0).getZzjg());
    }

    @Test
    public void settingsChangeServiceUrlForNextRequestAndSyncAllTables() throws Exception {
        MainActivity main = openMainScreen();
        waitUntil("dashboard", () -> "68".equals(text(main, R.id.aqi_value)));
        // The intent from the settings icon is resolved through the package manager, so the check
        // holds whether the intent names a class or only an action.
        main.findViewById(R.id.img_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        EditText url = settings.findViewById(R.id.settings_service_url);
        // The field opens with the URL in use, which is the shared stub server's.
        assertEquals(server.getServiceUrl(), url.getText().toString());

        StubServer moved = new StubServer();
        moved.start(0);
        try {
            // Stopping the old server first makes the first sync fail, which shows that a sync
            // uses the URL in effect when it is clicked.
            server.stop();
            settings.findViewById(R.id.settings_sync).performClick();
            waitUntil("sync failed", () -> "数据同步失败".equals(ShadowToast.getTextOfLatestToast()));
            url.setText(moved.getServiceUrl());
            // Saving updates SystemConfig at once, so the second sync goes to the moved server.
            settings.findViewById(R.id.settings_save).performClick();
            assertEquals(moved.getServiceUrl(), SystemConfig.getInstance().getServiceUrl());
            settings.findViewById(R.id.settings_sync).performClick();
            // No progress dialog on the application context (on a device it would throw).
            assertNull(ShadowDialog.getLatestDialog());
            waitUntil("sync done", () -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            moved.stop();
        }
        // Lower bounds are used where the row counts come from the stub server's data.
        // SpecialActionBatch stays at exactly 3, as after the home sync, so a full sync adds no
        // duplicate rows.
        assertTrue(count(CommonCode.class) > 4);
        assertTrue(count(Handbook.class) > 1);
        assertTrue(count(Region.class) > 3);
        assertEquals(3, count(SpecialActionBatch.class));
    }
}
