/*
 * Requests location fixes with address lookup, building the client option from the mode state that
 * TraceProxy holds. Each startLocation call first stops the client of the previous call, so this
 * helper runs at most one client at a time. The scan span set beforehand decides between one fix
 * and repeated fixes, and every result is sorted into a success or a failure carrying the location
 * type code.
 */
package com.alrolix.android.trace;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks for fixes with their address, using the option of the current location mode.
 */
public class LocationHelper {

    public interface PinLocationListener {
        void onSuccess(BDLocation location);

        void onFailure(int errorCode);
    }

    private static final LocationHelper INSTANCE = new LocationHelper();

    private LocationClient mClient;
    private int mScanSpan;

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    /** 0 (or anything under 1000 ms) asks for a single fix. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void startLocation(final PinLocationListener listener) {
        // Stopping first keeps a repeated call from leaving the earlier client running with its
        // listener still attached.
        stopRequestLocation();
        TraceProxy proxy = TraceProxy.getInstance();
        LocationClientOption modeOption = proxy.getModeHolder().getState().getOptionHolder().getOption();
        LocationClientOption option;
        // When the mode has an option, the new option is built from it; otherwise a default option
        // is used, with only the GPS switch taken from the mode.
        if (modeOption != null) {
            option = new LocationClientOption(modeOption);
        } else {
            option = new LocationClientOption();
            option.setOpenGps(proxy.getModeHolder().getState().getOptionHolder().isGpsOpened());
        }
        option.setIsNeedAddress(true);
        option.setScanSpan(mScanSpan);
        mClient = new LocationClient(proxy.getContext());
        mClient.setLocOption(option);
        mClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int type = location.getLocType();
                // Only GPS and network fixes count as success; any other type code goes to
                // onFailure unchanged.
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                    listener.onSuccess(location);
                } else {
                    listener.onFailure(type);
                }
            }
        });
        mClient.start();
    }

    public void stopRequestLocation() {
        if (mClient != null) {
            mClient.stop();
            mClient = null;
        }
    }
}
