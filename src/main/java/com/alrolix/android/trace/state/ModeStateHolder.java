/*
 * Holds the current location mode and routes GPS and connectivity events to it; the current state
 * picks the next state and writes it back through setState. All access locks on the class object,
 * so every holder instance shares one lock.
 */
package com.alrolix.android.trace.state;

/**
 * 采集模式管理类
 */
public class ModeStateHolder {

    /**
     * The four modes are shared singletons; transitions swap references rather than build new
     * states.
     */
    public final static IModeState STATE_HIGH = new StateHighAccuracy();
    public final static IModeState STATE_BATTERY = new StateBatterySave();
    public final static IModeState STATE_DEVICE = new StateDeviceSensors();
    public final static IModeState STATE_OFFLINE = new StateOffline();

    /**
     * Starts from a mode built from live device readings, which carries no client option.
     */
    private IModeState mState = new StateDefault();

    public void setState(IModeState state) {
        synchronized (ModeStateHolder.class) {
            this.mState = state;
        }
    }

    public IModeState getState() {
        synchronized (ModeStateHolder.class) {
            return mState;
        }
    }

    public void toggleGps(boolean open) {
        synchronized (ModeStateHolder.class) {
            // The class lock is reentrant, which matters here because the state's handler calls
            // getState and setState on this holder while the lock is held.
            if (open) mState.openGps(this);
            else mState.closeGps(this);
        }
    }

    public synchronized void toggleConnect(boolean connected) {
        synchronized (ModeStateHolder.class) {
            if (connected) mState.connected(this);
            else mState.disconnect(this);
        }
    }
}
