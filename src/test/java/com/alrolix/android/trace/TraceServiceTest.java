/*
 * Checks that a trace started through TraceControlBridge before the service connects asks for
 * updates from both providers once the binder arrives. It then checks that turning GPS off
 * switches the mode holder to STATE_BATTERY after one scan span, and that the next network fix
 * leaves a single network request at TRACE_SCAN_SPAN intervals. Stopping the trace removes that
 * request.
 */
package com.alrolix.android.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import com.alrolix.android.trace.state.ModeStateHolder;
import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.HomeScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

public class TraceServiceTest extends AppTestBase {

    @Test
    public void bridgeStartsTraceBeforeConnectingAndTraceFollowsTheLocationMode() {
        ShadowLocationManager lm = HomeScreenTest.locationManager();
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Runs the main looper's pending work so the provider changes take effect before the mode
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ModeStateHolder.STATE_HIGH, TraceProxy.getInstance().getModeHolder().getState());

        TraceControlBridge bridge = new TraceControlBridge();
        bridge.getTraceControlor().start();
        TraceService service = Robolectric.setupService(TraceService.class);
        // Hands the service's binder to the bridge directly, with a null component name.
        bridge.onServiceConnected(null, service.onBind(null));
        assertEquals(1, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, lm.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        // GPS off: the next fix restarts the trace on the network alone.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Advances the main looper clock by one TRACE_SCAN_SPAN, running anything due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TraceService.TRACE_SCAN_SPAN));
        assertSame(ModeStateHolder.STATE_BATTERY, TraceProxy.getInstance().getModeHolder().getState());
        lm.simulateLocation(HomeScreenTest.fix(LocationManager.NETWORK_PROVIDER, 23.13, 113.33));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(TraceService.TRACE_SCAN_SPAN,
                lm.getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());

        bridge.getTraceControlor().stop();
        assertTrue(lm.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
