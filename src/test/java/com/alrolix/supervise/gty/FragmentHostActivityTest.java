/*
 * Checks that each screen action the app sends resolves, through the package manager, to
 * FragmentHostActivity, and that the host then shows the matching fragment in its container, with
 * a view, the KEY extra as a fragment argument and a non-empty title. The actions are tried one
 * after another in one logged-in session, and each host is set up, checked and torn down before
 * the next action is tried.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alrolix.supervise.gty.fragment.NewPolluterFragment;
import com.alrolix.supervise.gty.fragment.SelectPersonFragment;
import com.alrolix.supervise.gty.fragment.SelectPolluterFragment;
import com.alrolix.supervise.gty.fragment.SelectRegionFragment;
import com.alrolix.supervise.gty.fragment.SuperviseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


public class FragmentHostActivityTest extends AppTestBase {

    @Test
    public void everyActionSentInTheCodeOpensItsFragment() throws Exception {
        logInSeedUser();
        // Each row pairs an action string at index 0 with the fragment class expected for it at
        // index 1.
        Object[][] screens = {
                {SuperviseIntent.ACTION_SUPERVISE, SuperviseFragment.class},
                {SuperviseIntent.ACTION_STATISTIC, StatisticFragment.class},
                {SuperviseIntent.ACTION_LAW_MAUNAL, LawManualFragment.class},
                {SuperviseIntent.ACTION_LAW_MAUNAL_SEARCH, LawManualListFragment.class},
                {SuperviseIntent.ACTION_IMAGE_BROWSER, ImageBrowserFragment.class},
                {SuperviseIntent.ACTION_IMAGE_SHOW, ImageShowFragment.class},
                {SuperviseIntent.ACTION_SELECT_REGION, SelectRegionFragment.class},
                {SuperviseIntent.ACTION_SELECT_POLLUTER, SelectPolluterFragment.class},
                {SuperviseIntent.ACTION_SELECT_PERSON, SelectPersonFragment.class},
                {SuperviseIntent.ACTION_NEW_POLLUTER, NewPolluterFragment.class}};
        for (Object[] screen : screens) {
            // Every action gets the same extras, so screens that read showType or image_paths have
            // something to start from; only KEY is checked afterwards.
            Intent intent = new Intent((String) screen[0]).putExtra("KEY", "大气")
                    .putExtra("showType", 2).putExtra("image_paths", "/sdcard/none.jpg");
            // Resolving through the manifest, not naming the activity, is what proves the action
            // is declared for the host; an unresolved action gives a null target and fails on the
            // next line.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertEquals((String) screen[0], FragmentHostActivity.class.getName(), target.activityInfo.name);

            // The resolved component is set on the intent so the host is built with the intent a
            // device would deliver.
            ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class,
                    intent.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup();
            Fragment shown = host.get().getFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(screen[1], shown.getClass());
            assertNotNull(screen[0] + " has a view", shown.getView());
            assertEquals("大气", shown.getArguments().getString("KEY"));
            assertTrue(host.get().getHostTitle().length() > 0);
            // Idling the main looper for a second lets work posted with a delay of up to a second
            // run before the host is destroyed.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // Each host is torn down before the next pass, so hosts do not pile up across the
            // loop.
            host.pause().stop().destroy();
        }
    }
}
