/*
 * Tests SQLiteUpgradeListener, which runs per-version upgrade steps looked up as string-array
 * resources, and SQLiteDao.getDataList. withUpgradeArrays wraps the app context so the two
 * version-2 resource names resolve to ids 1 and 2 with fixed arrays, and any other name resolves
 * to 0, as if missing. The upgrade test opens a fresh database at version 1 and watches that open
 * through DbOpenedListenerWrapper. It then requests the same config at version 2 and checks the
 * drop, the column added and the table's recreation.
 */
package com.fenrito.android.platform.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.tree.Handbook;
import com.fenrito.android.platform.util.BeanUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLiteUpgradeListenerTest extends AppTestBase {

    /** The app context, plus the upgrade arrays for version 2 that SQLiteUpgradeListener looks up by name. */
    private static Context withUpgradeArrays(Context app) {
        Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Ids 1 and 2 mean something only to the getStringArray override below; 0 is what
                // getIdentifier returns for a name it does not know.
                return name.equals("supervise_upgrade_drop_table_2") ? 1 : name.equals("supervise_upgrade_sql_2") ? 2 : 0;
            }

            @Override
            public String[] getStringArray(int id) {
                // Any id other than 1 gets the SQL list. "BAD SQL" comes first, so the ALTER after
                // it runs only if the listener carries on past a failing statement, which the
                // column check below confirms.
                return id == 1 ? new String[]{"T_HBSC"} : new String[]{"BAD SQL", "ALTER TABLE T_KEEP ADD B TEXT"};
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    @Test
    public void risingVersionRunsThatVersionsStepsOnTheOpenedDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Configured as DbHelper does, with its own directory so that this open is the first one.
        DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName("supervise.db")
                .setDbDir(new File(app.getFilesDir(), "upgrade")).setDbVersion(1)
                .setDbOpenListener(DbOpenedListenerWrapper.getInstance())
                .setDbUpgradeListener(new SQLiteUpgradeListener(withUpgradeArrays(app), "supervise.db"));
        List<DbManager> opened = new ArrayList<>();
        // opened::add fills DbOpenListener's single method, collecting each DbManager the wrapper
        // passes on.
        DbManager.DbOpenListener listener = opened::add;
        DbOpenedListenerWrapper.getInstance().registerListener("supervise.db", listener);
        DbManager db = DbManagerImpl.getInstance(config);
        DbOpenedListenerWrapper.getInstance().unregisterListener("supervise.db", listener);
        // Exactly one notification, carrying the same manager, shows the wrapper forwards the open
        // to listeners registered under the database name.
        assertEquals(Collections.singletonList(db), opened);

        // Saving creates Handbook's table, the T_HBSC that the version-2 drop list names.
        Handbook row = BeanUtil.convertJsonStr2Entity("{\"xh\":\"ROOT\"}", Handbook.class);
        db.save(row);
        db.execNonQuery("CREATE TABLE T_KEEP (A TEXT)");

        config.setDbVersion(2);
        // The same config at a higher version returns the same cached manager, upgraded in place;
        // going from 1 to 2 runs only version 2's drop and SQL arrays.
        assertEquals(db, DbManagerImpl.getInstance(config));
        assertFalse(DbHelper.isTableExist("T_HBSC"));
        try (Cursor c = db.execQuery("SELECT * FROM T_KEEP")) {
            assertTrue(c.getColumnIndex("B") >= 0);
        }
        // The dropped table was also forgotten by the manager, so the next save creates it again.
        db.save(row);
        // One row, not two, because the drop took the first save's row with it.
        assertEquals(1, db.selector(Handbook.class).count());
    }

    @Test
    public void dataListMatchesEveryGivenProperty() throws Exception {
        SQLiteDao dao = DbHelper.getDao();
        dao.save(BeanUtil.convertJsonStr2Entity("{\"xh\":\"A\",\"wjmc\":\"a.pdf\",\"sfwj\":\"1\"}", Handbook.class));
        dao.save(BeanUtil.convertJsonStr2Entity("{\"xh\":\"B\",\"wjmc\":\"b.pdf\",\"sfwj\":\"1\"}", Handbook.class));
        // Names and values pair by index. Both rows have SFWJ "1" but only A has a.pdf, so a
        // single hit shows every condition must match.
        List<Handbook> found = dao.getDataList(null, new String[]{"WJMC", "SFWJ"}, new String[]{"a.pdf", "1"}, Handbook.class);
        assertEquals(1, found.size());
        assertEquals("A", found.get(0).getXh());
    }
}
