/*
 * Checks DisposableAsyncTask's contract: execute shows a progress dialog at once, passes its
 * varargs to doInBackground on a thread other than the main looper, and hands even a null result
 * to onPostExecute, after which the dialog is no longer showing.
 */
package com.fenrito.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.alrolix.supervise.gty.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisposableAsyncTaskTest {

    @Test
    public void paramsGoToTheBackgroundAndNullResultComesBackWhileTheDialogShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Synchronized because doInBackground adds from a worker thread while waitUntil reads the
        // size from the test thread.
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        new DisposableAsyncTask<String, String>(activity, "正在处理...") {
            @Override
            public String doInBackground(String... params) {
                seen.add(String.join(",", params));
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                seen.add(result);
            }
        }.execute("a", "b");
        // Read straight after execute, so the dialog must already be showing before the background
        // work can finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        AppTestBase.waitUntil("result posted", () -> seen.size() == 3);
        // In order: the joined params, false because doInBackground did not run on the main
        // looper, then the null result.
        assertEquals(Arrays.asList("a,b", false, null), seen);
        assertFalse(dialog.isShowing());
    }
}
