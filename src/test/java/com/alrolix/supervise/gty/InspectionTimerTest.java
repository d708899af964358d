/*
 * Covers the inspection timer on the main screen: starting it through a confirm dialog, resuming a
 * running record on a new screen, tracing GPS fixes through TraceService into log files, uploading
 * the finished record, and the back-key prompt while the timer runs. Bind requests are answered by
 * a TraceService set up before each test, and a test that ends that service must bind a new one
 * before opening the next screen. Traced fixes are counted as lines across the files in the trace
 * folder.
 */
package com.alrolix.supervise.gty;

import static com.alrolix.supervise.gty.HomeScreenTest.count;
import static com.alrolix.supervise.gty.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alrolix.android.trace.TraceService;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.sync.SyncSubmitItem;
import com.fenrito.android.platform.db.DbHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class InspectionTimerTest extends AppTestBase {

    /**
     * The service that bind requests currently receive; it is replaced whenever a test rebinds.
     */
    private TraceService service;

    /** What Android does on bindService: a TraceService is created and its binder handed over. */
    @Before
    public void bindNewTraceService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(TraceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TraceService.class),
                service.onBind(null));
        // GPS is enabled because the fixes fed to the trace use the GPS provider.
        HomeScreenTest.locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void answer(String question, boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        // The question text is checked first, so an unexpected dialog fails the test instead of
        // being answered.
        dialog.findViewById(positive ? R.id.bright_dialog_positive : R.id.bright_dialog_negative).performClick();
    }

    private static MainActivity startTimer(ActivityController<MainActivity> controller) throws Exception {
        MainActivity main = HomeScreenTest.openMainScreen(controller);
        main.findViewById(R.id.time_keeper).performClick();
        answer("您要开始执法计时吗？", true);
        // Idling runs posted work, so the label is updated before it is matched against the
        // hh:mm:ss pattern.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(main, R.id.time_keeper).matches("\\d\\d:\\d\\d:\\d\\d"));
        return main;
    }

    /** A GPS fix a trace interval later, then the number of fixes in the trace logs. */
    private int fixAndCountTraced() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TraceService.TRACE_SCAN_SPAN));
        HomeScreenTest.locationManager().simulateLocation(HomeScreenTest.fix(LocationManager.GPS_PROVIDER, 23.13, 113.33));
        shadowOf(Looper.getMainLooper()).idle();
        // Lines are totalled over every trace file, and a missing folder counts as 0, so each
        // traced fix adds one to the result.
        int lines = 0;
        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trace").listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            lines += Files.readAllLines(log.toPath()).size();
        }
        return lines;
    }

    @Test
    public void timerResumesAfterRecreationTracesAndUploadsItsRecordWhenStopped() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class);
        startTimer(first);
        TimeRecord record = DbHelper.getDao().findFirst(TimeRecord.class);
        assertEquals("u001", record.getInspector());
        assertFalse(record.isFinish());
        assertEquals(1, fixAndCountTraced());

        // Closing the screen unbinds (and so ends) the service; the new screen resumes the record.
        first.pause().stop().destroy();
        service.onDestroy();
        // The new screen's bind request must receive a live service, not the one just destroyed.
        bindNewTraceService();
        MainActivity again = HomeScreenTest.openMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(again, R.id.time_keeper).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Still one TimeRecord: the running record is reused rather than created again.
        assertEquals(1, count(TimeRecord.class));
        assertEquals(2, fixAndCountTraced());

        again.findViewById(R.id.time_keeper).performClick();
        answer("您要结束执法计时吗？", true);
        assertEquals(again.getString(R.string.main_begin_inspect), text(again, R.id.time_keeper));
        // The count stays at 2 after the stop, so the fix that follows is not traced.
        assertEquals(2, fixAndCountTraced());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The upload counts as done only when the server holds the row and the local queue of sync
        // items is empty.
        waitUntil("record uploaded", () -> server.row("T_TIMER_RECORD", record.getId()) != null
                && count(SyncSubmitItem.class) == 0);
        JsonObject stored = server.row("T_TIMER_RECORD", record.getId());
        assertEquals("1", stored.get("IS_FINISH").getAsString());
        assertEquals("u001", stored.get("INSPECTOR").getAsString());
        assertTrue(DbHelper.getDao().findById(TimeRecord.class, record.getId()).isFinish());
    }

    @Test
    public void backWhileTimingAsksAndRunningInBackgroundKeepsTracing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = startTimer(controller);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // Answering no keeps the screen open and shows a toast asking to stop the timer first.
        answer("确定退出吗？", false);
        assertEquals("请先停止计时", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(back);
        answer("确定退出吗？", true);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // With the screen gone, the service stays in the foreground and keeps tracing, so the
        // count rises to 1 and then to 2.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(1, fixAndCountTraced());
        assertEquals(2, fixAndCountTraced());
    }
}
