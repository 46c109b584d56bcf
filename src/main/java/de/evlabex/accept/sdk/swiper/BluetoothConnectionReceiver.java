/*
 * Tracks whether a Bluetooth terminal link is up by listening for ACL connect and disconnect
 * broadcasts. Each change is forwarded to the swiper as a headset change, and the flag can also be
 * set directly.
 */
package de.evlabex.accept.sdk.swiper;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    private final Swiper swiper;

    private boolean bluetoothTerminalConnected = false;

    public boolean isBluetoothTerminalConnected() {
        return bluetoothTerminalConnected;
    }

    public void setBluetoothTerminalConnected(boolean bluetoothTerminalConnected) {
        this.bluetoothTerminalConnected = bluetoothTerminalConnected;
    }

    public BluetoothConnectionReceiver(Swiper swiper) {
        super();
        this.swiper = swiper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connect and disconnect are checked separately; any other action leaves the flag and the
        // swiper untouched.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            bluetoothTerminalConnected = true;
            swiper.onHeadsetChanged(true);
        }

        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            bluetoothTerminalConnected = false;
            swiper.onHeadsetChanged(false);
        }
    }
}
