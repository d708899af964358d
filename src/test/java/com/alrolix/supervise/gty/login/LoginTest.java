/*
 * Drives the login screen through Robolectric against the test base's stub server and checks both
 * outcomes of the login button. typeAndLogin builds a fresh LoginActivity, fills both inputs and
 * clicks; the answer arrives asynchronously, so each test then polls with waitUntil. The success
 * test follows the returned user into the database, SystemConfig, the query parameters of later
 * requests and the phone field of the next login screen. The failure test checks that only the
 * error dialog appears and nothing is stored.
 */
package com.alrolix.supervise.gty.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.MainActivity;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.fenrito.android.platform.db.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.RequestParams;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginTest extends AppTestBase {

    /**
     * Setup runs the activity through create, start and resume so the views exist before text is
     * set; the click only starts the request and returns before any answer is in.
     */
    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_num_input)).setText(phone);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void rightPasswordSavesUserAndOpensMainScreen() throws Exception {
        // HttpURLConnection asks the cookie handler with each request's full URI.
        List<URI> urls = new CopyOnWriteArrayList<>();
        // The default cookie handler is process-wide, so the finally block resets it to null even
        // if the wait times out; otherwise later tests would keep adding URIs to this list.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                urls.add(uri);
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        LoginActivity login;
        try {
            login = typeAndLogin("13800000000", "123456");
            waitUntil("MainActivity started", () -> shadowOf(login).peekNextStartedActivity() != null);
        } finally {
            CookieHandler.setDefault(null);
        }
        // getRawQuery is null for a URI without a query, and String.valueOf turns that into
        // "null", so such a URI simply fails to match. The first check proves the login went out
        // as a query-string request, the second that no passwordCode field appeared in any
        // requested URL.
        assertTrue(urls.stream().anyMatch(u -> String.valueOf(u.getRawQuery()).contains("service=LOGIN")));
        assertFalse(urls.stream().anyMatch(u -> String.valueOf(u.getRawQuery()).contains("passwordCode")));
        // peekNextStartedActivity only looked at the intent during the wait;
        // getNextStartedActivity consumes it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The stub's user id u001 must come back both from the LoginUser table and from
        // SystemConfig, so a successful login stores the user in both places.
        LoginUser saved = DbHelper.getDao().findFirst(LoginUser.class);
        assertEquals("u001", saved.getUserId());
        assertEquals("13800000000", saved.getPhoneNum());
        assertEquals("u001", SystemConfig.getInstance().getLoginedUser().getUserId());

        // Later requests carry the user and the user's organisation; an empty URL returns to the set one.
        InvokeParams params = new InvokeParams(ServiceType.GET_HOME_DATA);
        Map<String, Object> sent = new HashMap<>();
        for (RequestParams.Param p : params.getQueryStringParams()) {
            sent.put(p.name, p.value);
        }
        assertEquals("u001", sent.get("userid"));
        assertEquals("440100", sent.get("orgid"));
        params.setServicUrl("");
        assertEquals(server.getServiceUrl(), params.getUri());

        // The next start offers the same phone number.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.phone_num_input)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = typeAndLogin("13800000000", "wrong");
        // The latest dialog may be of another type or not yet shown, so the wait requires both an
        // AlertDialog and isShowing before its message view is read.
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号或密码错误", ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        // On a refused login, no next activity is queued and no LoginUser row is written.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(DbHelper.getDao().findFirst(LoginUser.class));
    }
}
