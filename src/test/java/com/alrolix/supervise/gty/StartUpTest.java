/*
 * Checks start-up: on an app whose DAO, database file and trace mode state already exist, the
 * launcher intent leads to LoginActivity. The login screen starts TraceService and enables its
 * button only when there is a phone number and a password that is not blank. CrashHandler writes
 * an uncaught exception to a file under crash/ and then passes it to the handler that was
 * installed before it.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alrolix.android.trace.TraceProxy;
import com.alrolix.android.trace.TraceService;
import com.alrolix.supervise.gty.login.LoginActivity;
import com.fenrito.android.platform.db.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartUpTest extends AppTestBase {

    @Test
    public void launcherOpensLoginScreenOnAnInitialisedApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        assertNotNull(DbHelper.getDao());
        assertTrue(app.getDatabasePath(SuperviseApplication.APP_DB_NAME).exists());
        assertNotNull(TraceProxy.getInstance().getModeHolder().getState());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Building the login screen starts TraceService, which appears as the application's next
        // started service.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(TraceService.class.getName(), bound.getComponent().getClassName());
        Button loginButton = login.findViewById(R.id.login_btn);
        // The button stays disabled while both fields are empty, with only a phone number, and
        // with a password made of spaces; it is enabled once both fields hold real text.
        assertFalse(loginButton.isEnabled());
        ((EditText) login.findViewById(R.id.phone_num_input)).setText("13800000000");
        assertFalse(loginButton.isEnabled());
        ((EditText) login.findViewById(R.id.password_input)).setText("  ");
        assertFalse(loginButton.isEnabled());
        ((EditText) login.findViewById(R.id.password_input)).setText("123456");
        assertTrue(loginButton.isEnabled());
    }

    @Test
    public void crashIsWrittenToFileThenHandedOn() {
        // The previous default handler is restored in finally, so a failing assertion cannot leave
        // the recording lambda installed for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Replaces the platform's default handler and records what CrashHandler passes on, instead
        // of ending the process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            IllegalStateException crash = new IllegalStateException("boom-for-test");
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            // Exactly one hand-off shows that init kept the lambda as the handler to chain to.
            assertEquals(1, handedOn.size());
            File[] logs = new File(SystemConfig.getInstance().getFileRootPath() + "crash/").listFiles();
            // The crash folder holds exactly one log, which must contain the exception's message.
            assertEquals(1, logs.length);
            assertTrue(read(logs[0]).contains("boom-for-test"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    static String read(File file) {
        try {
            // An IOException becomes an AssertionError, so tests can call this without declaring
            // it.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
