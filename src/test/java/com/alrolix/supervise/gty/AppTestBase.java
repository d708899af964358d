package com.alrolix.supervise.gty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.alrolix.supervise.gty.login.LoginUser;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the replacement server on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        forgetDatabaseOfEarlierTest();
        server = new StubServer();
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ydzf_service_url", server.getServiceUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's seed user u001 (13800000000, org 440100), as a login leaves it. */
    public static void logInSeedUser() throws Exception {
        LoginUser user = new LoginUser();
        user.setUserId("u001");
        user.setName("张三");
        user.setPhoneNum("13800000000");
        user.setZzjg("440100");
        user.setLoginTime(new Date());
        DbHelper.getDao().saveOrUpdate(user);
        SystemConfig.getInstance().initLoginedUser(user);
    }

    /**
     * Robolectric keeps static state between tests while each test has its own files, so the DAO
     * singleton opened by an earlier test is dropped (the app itself opens it once per process), and
     * so are FileProvider's cached roots.
     */
    private static void forgetDatabaseOfEarlierTest() throws Exception {
        Field dao = SQLiteDao.class.getDeclaredField("DAO");
        dao.setAccessible(true);
        SQLiteDao stale = (SQLiteDao) dao.get(null);
        if (stale != null) {
            stale.close();
            dao.set(null, null);
        }
        Field opened = DbHelper.class.getDeclaredField("sOpenedDb");
        opened.setAccessible(true);
        opened.set(null, null);
        // FileProvider caches the roots of the first test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
