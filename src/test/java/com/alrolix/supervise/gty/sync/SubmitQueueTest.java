/*
 * Exercises SyncSubmitManager's persistent upload queue of rows and files against the stub server.
 * Each test installs a main-looper Handler whose messages carry the outcome in arg1; submit()
 * starts an upload and waits for the next message. The manager is a shared singleton, so finally
 * blocks clear the handler. The first test shows queued items survive a failed upload and go out
 * once a reachable service URL is stored in the default shared preferences. The second shows that
 * only rows actually queued are sent and that a row queued during an upload stays for the next
 * one.
 */
package com.alrolix.supervise.gty.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.alrolix.supervise.gty.login.LoginUser;
import com.fenrito.android.platform.db.DbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

public class SubmitQueueTest extends AppTestBase {

    /**
     * Filled by the handler callback in message order; submit reads the entry at the index it
     * recorded before starting.
     */
    private final List<Integer> outcomes = new ArrayList<>();

    /** Submits the queue and returns its outcome (0 stored, 1 failed) once the answer is in. */
    private int submit(SyncSubmitManager manager) {
        // Recording the size first keeps an earlier outcome from being taken as this answer: with
        // one outcome already stored, it waits for a second and returns outcomes.get(1).
        int before = outcomes.size();
        manager.submitSyncData();
        waitUntil("submit answered", () -> outcomes.size() > before);
        return outcomes.get(before);
    }

    @Test
    public void refusedUploadStaysQueuedForTheNextSubmit() throws Exception {
        LoginUser user = new LoginUser();
        user.setUserId("u001");
        SystemConfig.getInstance().initLoginedUser(user);
        TimeRecord record = new TimeRecord();
        record.setId("TR-queue-1");
        record.setInspector("u001");
        record.setStart(new Date(1717200000000L));
        // End is start plus 3600000 ms, and this exact millisecond value must reach the server as
        // END_TIME.
        record.setEnd(new Date(1717203600000L));
        record.setFinish(true);
        DbHelper.getDao().saveOrUpdate(record);
        File trace = new File(SystemConfig.getInstance().getFileRootPath() + "trace/20240601.log");
        trace.getParentFile().mkdirs();
        // A one-line JSON trace file, queued under the "trace" kind beside the record; that is why
        // two queue rows remain after the failed submit.
        Files.write(trace.toPath(), "{\"JD\":\"113.3\"}\n".getBytes("UTF-8"));

        SyncSubmitManager manager = SyncSubmitManager.getInstance();
        manager.setHandler(new Handler(Looper.getMainLooper(), msg -> outcomes.add(msg.arg1)));
        try {
            manager.appendSubmitItem(record);
            manager.appendSubmitFile(trace, "trace");
            // With the server stopped, the submit answers 1 and both SyncSubmitItem rows stay
            // queued.
            server.stop();
            assertEquals(1, submit(manager));
            assertEquals(2, DbHelper.getDao().selector(SyncSubmitItem.class).count());

            // start(0) lets the new server pick a free port; writing its URL under
            // ydzf_service_url is what lets the next submit reach it and empty the queue.
            StubServer back = new StubServer();
            back.start(0);
            try {
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("ydzf_service_url", back.getServiceUrl()).commit();
                assertEquals(0, submit(manager));
                assertEquals(0, DbHelper.getDao().selector(SyncSubmitItem.class).count());
                // The server keeps the end time as the epoch-millisecond string.
                assertEquals("1717203600000", back.row("T_TIMER_RECORD", "TR-queue-1").get("END_TIME").getAsString());
            } finally {
                back.stop();
            }
        } finally {
            manager.setHandler(null);
        }
    }

    @Test
    public void submitSendsOnlyQueuedRowsAndKeepsRowsQueuedDuringTheUpload() throws Exception {
        logInSeedUser();
        File photo = new File(SystemConfig.getInstance().getFileRootPath() + "photo/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        DbHelper.createTableIfNotExist(Zzjgb.class);
        TimeRecord[] records = new TimeRecord[3];
        for (int i = 0; i < 3; i++) {
            records[i] = new TimeRecord();
            records[i].setId("TR-" + i);
            DbHelper.getDao().saveOrUpdate(records[i]);
        }
        // TR-1 is queued only as an organisation id, not as a time record.
        Zzjgb org = new Zzjgb();
        org.setSsjgid("TR-1");
        SyncSubmitManager manager = SyncSubmitManager.getInstance();
        manager.setHandler(new Handler(Looper.getMainLooper(), msg -> outcomes.add(msg.arg1)));
        try {
            // No table was ever exported, so the working folder does not exist yet.
            manager.appendSubmitFile(photo);
            // Outcome 0 and an empty queue show that uploading the file also removes its queue
            // row.
            manager.submitSyncFile(photo.getAbsolutePath());
            waitUntil("file submitted", () -> outcomes.size() == 1);
            assertEquals(0, (int) outcomes.get(0));
            assertEquals(0, DbHelper.getDao().selector(SyncSubmitItem.class).count());

            manager.appendSubmitItem(records[0]);
            manager.appendSubmitItem(org);
            manager.submitSyncData();
            // The pause ensures TR-2's queue time is strictly later than when this submit began,
            // so the upload in progress leaves it out.
            Thread.sleep(2); // queue times are kept in milliseconds
            manager.appendSubmitItem(records[2]);
            waitUntil("rows submitted", () -> outcomes.size() == 2);
            assertEquals(0, (int) outcomes.get(1));
            assertNotNull(server.row("T_TIMER_RECORD", "TR-0"));
            // TR-1 is saved locally as a time record but was queued only through the Zzjgb, so the
            // server holds no TR-1 time record.
            assertNull(server.row("T_TIMER_RECORD", "TR-1"));
            SyncSubmitItem left = DbHelper.getDao().selector(SyncSubmitItem.class).findFirst();
            assertEquals(1, DbHelper.getDao().selector(SyncSubmitItem.class).count());
            assertEquals("TR-2", left.getPkValue());
        } finally {
            manager.setHandler(null);
        }
    }
}
