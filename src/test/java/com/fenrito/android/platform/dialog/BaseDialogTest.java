/*
 * Runs under Robolectric and checks three things about a MessageDialog shown in a fresh activity.
 * The dialog takes that activity as its owner and has no title bar. With clickWithDismiss off, its
 * positive button runs the handler and leaves the dialog open. The back key then closes it and
 * calls the cancel listener, which is recorded after the handler.
 */
package com.fenrito.android.platform.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;

import com.fenrito.android.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void buttonRunsItsHandlerAndBackReportsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog dialog = new MessageDialog(activity, "确认删除该记录？");
        List<String> calls = new ArrayList<>();
        dialog.setPositiveButton("删除", (d, v) -> calls.add("delete"));
        dialog.setOnCancleListener(() -> calls.add("cancel"));
        // With this off, the click must leave the dialog showing, and the isShowing check after
        // performClick relies on that.
        dialog.clickWithDismiss = false;
        dialog.show();
        assertSame(activity, dialog.getOwnerActivity());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        // The handler given to setPositiveButton is expected on this view, so clicking it adds
        // "delete" to the recorded calls.
        dialog.findViewById(R.id.message_http_positive).performClick();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("delete", "cancel"), calls);
    }
}
