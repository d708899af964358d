/*
 * Runs a location client while tracing and writes every GPS or network fix to the log of the
 * current trace. A bound activity drives it through ControlBinder. start opens a new log and
 * starts the client. stop ends the client and the service. runForeground also starts the service
 * and shows a notification. After each fix, the listener restarts the client with the current
 * mode's option if the mode state has changed since the client started.
 */
package com.alrolix.android.trace;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.alrolix.android.trace.state.IModeState;
import com.alrolix.android.trace.util.TraceLogUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Records the officer's route while an inspection timer runs: periodic fixes taken with the option of
 * the current location mode, each appended as one JSON line to a trace log under files/trace/.
 */
public class TraceService extends Service {

    /** Milliseconds between two fixes of the trace. */
    public static final int TRACE_SCAN_SPAN = 10000;
    private static final int NOTIFICATION_ID = 0x7ace;
    private static final String CHANNEL_ID = "trace";

    private LocationClient mClient;
    private IModeState mAppliedState;
    private String mLogName;

    private final BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            saveFix(location);
            // The mode may have changed since the client started (GPS or network switched).
            if (mClient != null && mAppliedState != TraceProxy.getInstance().getModeHolder().getState()) {
                mClient.stop();
                startClient();
            }
        }
    };

    private final class ControlBinder extends Binder implements TraceControlor {
        @Override
        public void start() {
            startTrace();
        }

        @Override
        public void stop() {
            stopTrace();
        }

        @Override
        public void runForeground() {
            runInForeground();
        }
    }

    private final ControlBinder mBinder = new ControlBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mClient != null) {
            mClient.stop();
            mClient = null;
        }
        super.onDestroy();
    }

    void startTrace() {
        // A start while a trace is running is ignored, so no second client starts and the current
        // log keeps growing.
        if (mClient != null) {
            return;
        }
        // Each start gets a new file named by the start time in milliseconds; restarts after a
        // mode change keep writing to the same file, because startClient leaves the name alone.
        mLogName = "trace_" + System.currentTimeMillis() + ".log";
        mClient = new LocationClient(this);
        mClient.registerLocationListener(mListener);
        startClient();
    }

    private void startClient() {
        // This is stored before the option is read, so the listener's comparison refers to the
        // state this option came from.
        mAppliedState = TraceProxy.getInstance().getModeHolder().getState();
        LocationClientOption modeOption = mAppliedState.getOptionHolder().getOption();
        LocationClientOption option = modeOption == null ? new LocationClientOption() : new LocationClientOption(modeOption);
        if (modeOption == null) {
            option.setOpenGps(mAppliedState.getOptionHolder().isGpsOpened());
        }
        // The span is set after the mode's option is taken over, so every trace client asks for a
        // fix every 10 seconds whatever the mode's option says.
        option.setScanSpan(TRACE_SCAN_SPAN);
        mClient.setLocOption(option);
        mClient.start();
    }

    void stopTrace() {
        if (mClient != null) {
            mClient.stop();
            mClient = null;
        }
        // This drops the notification and ends the started state. Activities still bound keep the
        // service alive until they unbind.
        stopForeground(true);
        stopSelf();
    }

    void runInForeground() {
        // Started as well as bound, so the service outlives the activities that unbind it.
        startService(new Intent(this, TraceService.class));
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "执法轨迹", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("执法计时中")
                .setContentText("正在记录执法轨迹")
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    void saveFix(BDLocation location) {
        // Fixes of any other type are dropped, so the log holds only GPS and network positions.
        if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Coordinates and radius are stored as strings, and the time as the SDK gives it.
            json.put("JD", String.valueOf(location.getLongitude()));
            json.put("WD", String.valueOf(location.getLatitude()));
            json.put("SJ", location.getTime());
            json.put("JD_ACC", String.valueOf(location.getRadius()));
            json.put("MODE", location.getLocType() == BDLocation.TypeGpsLocation ? "gps" : "network");
            // The trailing newline keeps one JSON object per line of the log.
            TraceLogUtil.saveTraceLog(new File(getFilesDir(), "trace").getAbsolutePath(), mLogName,
                    json.toString() + "\n", true);
        } catch (JSONException e) {
            // A fix that cannot be encoded is skipped, and tracing goes on.
            e.printStackTrace();
        }
    }
}
