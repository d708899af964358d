/*
 * Checks the code-table sync that opening the login screen starts, and the XML parser's refusal of
 * a malformed sync document. The test instance subscribes to EventBus and collects each
 * SyncFinishEvent into a list guarded by its own lock, because the polling lambda reads it while
 * events are added. After three events it checks row counts and sample rows of CommonCode,
 * Handbook and Region, then deletes one row and runs a direct second sync of that table to show
 * only changes are fetched.
 */
package com.alrolix.supervise.gty.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.login.LoginActivity;
import com.alrolix.supervise.gty.tree.Handbook;
import com.fenrito.android.platform.db.DbHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CodeTableSyncTest extends AppTestBase {

    /**
     * The first test waits until exactly three events are here, one per synced table.
     */
    private final List<SyncFinishEvent> finished = new ArrayList<>();

    @Subscribe
    public void onSyncFinished(SyncFinishEvent event) {
        synchronized (finished) {
            finished.add(event);
        }
    }

    /**
     * Returns -1 when the query throws, for example on a table that was never created, so the
     * "greater than" assertions fail instead of erroring.
     */
    private static long count(Class<?> cls) {
        try {
            return DbHelper.getDao().selector(cls).count();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void loginScreenSyncsCodeTablesAndLaterSyncsOnlyChanges() throws Exception {
        // Registering before the activity is built means no finish event can be posted before the
        // subscriber exists; the finally block unregisters so this instance stops receiving events
        // after the test.
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildActivity(LoginActivity.class).setup();
            waitUntil("three tables synced", () -> {
                synchronized (finished) {
                    return finished.size() == 3;
                }
            });
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(count(CommonCode.class) > 4);
        assertTrue(count(Handbook.class) > 1);
        assertTrue(count(Region.class) > 3);
        CommonCode code = DbHelper.getDao().findById(CommonCode.class, "0201");
        assertNotNull(code);
        assertNotNull(DbHelper.getDao().findById(Handbook.class, "ROOT"));
        assertEquals("440000", DbHelper.getDao().findById(Region.class, "440100").getAreaParent());

        // A second sync asks only for rows changed since the first, so a row removed here stays away.
        long codes = count(CommonCode.class);
        DbHelper.getDao().deleteById(CommonCode.class, "0201");
        // No wait follows, so syncTable must have stored its answer by the time it returns;
        // because only rows changed since the first sync are requested, 0201 is not sent again and
        // the count stays one lower.
        DataSyncManager.getInstance().syncTable(CommonCode.class);
        assertNull(DbHelper.getDao().findById(CommonCode.class, "0201"));
        assertEquals(codes - 1, count(CommonCode.class));
    }

    @Test
    public void documentWithUnreadableTagStoresNothingAndFails() throws Exception {
        // Creating the table first makes the final lookup read an empty table rather than fail on
        // a missing one.
        DbHelper.createTableIfNotExist(CommonCode.class);
        File xml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sync.xml");
        // The response-time value is not a readable time, so parseXml must return false and commit
        // none of the data items, including the 9901 row that follows it.
        Files.write(xml.toPath(), ("<sync><table>T_ZFPT_GGDMZ</table><response-time>soon</response-time>"
                + "<data-item><data-field field=\"DMZBH\">9901</data-field></data-item></sync>").getBytes("UTF-8"));
        assertFalse(new SyncXmlParser().parseXml(xml));
        assertNull(DbHelper.getDao().findById(CommonCode.class, "9901"));
    }
}
