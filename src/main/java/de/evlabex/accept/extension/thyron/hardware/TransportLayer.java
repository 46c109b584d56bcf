package de.evlabex.accept.extension.thyron.hardware;

import android.content.Context;

import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A link to the terminal (Bluetooth or USB): it connects to a device, writes bytes to it, hands
 * what it reads to its DataReader and tells its listeners of state changes.
 */
public abstract class TransportLayer {

    protected Context mContext;
    protected DataReader dataReader;
    protected DeviceHwState state = DeviceHwState.IDLE;
    protected final List<TransportStateListener> stateListeners = new CopyOnWriteArrayList<>();

    /** @return whether the bytes could be handed to the device */
    public abstract boolean writeBytes(byte[] data);

    public void setDataReader(DataReader dataReader) {
        this.dataReader = dataReader;
    }

    /** @return the device connected to, or null */
    public abstract CNPDevice getCurrentDevice();

    public DeviceHwState getState() {
        return state;
    }

    public abstract void connect(CNPDevice suggestedCNPDevice, boolean resetDevice);

    public void unregisterListener(TransportStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerListener(TransportStateListener listener) {
        stateListeners.add(listener);
    }

    /** Forgets the listeners and pending state changes. */
    public abstract void finish();

    /** @param shutdownMode 0 keeps the device paired, others may release it too */
    public abstract void disconnect(int shutdownMode);
}
