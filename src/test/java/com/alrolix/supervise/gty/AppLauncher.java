/*
 * Starts the stub server on port 0 and stores its URL in the default shared preferences. It then
 * builds the activity named by the app's launcher intent, runs the main looper's pending work, and
 * draws the decor view into a bitmap saved as a PNG. The Config qualifiers fix the screen at 360
 * by 640 dp at xhdpi, and NATIVE graphics mode makes the drawing render real pixels.
 */
package com.alrolix.supervise.gty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (README): the replacement server, then the app from its launcher entry; what the screen
 * shows goes to target/screen-launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Written before the activity is built, so the stored URL is in place when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ydzf_service_url", server.getServiceUrl()).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by the name in the launch intent's component, and the same intent is
        // given to the activity.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + " against " + server.getServiceUrl()
                + "; screen written to target/screen-launch.png");
        server.stop();
    }
}
