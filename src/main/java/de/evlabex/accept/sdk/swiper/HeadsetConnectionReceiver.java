/*
 * Keeps its own plugged-in flag from headset broadcasts and calls the swiper's onHeadsetChanged
 * only when the "state" extra reports a change from that flag.
 */
package de.evlabex.accept.sdk.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.evlabex.accept.sdk.L;

/**
 * Tracks the headset plug state and notifies the swiper when it changes.
 */
public class HeadsetConnectionReceiver extends BroadcastReceiver {

    private boolean headsetConnected = false;
    private final Swiper swiper;


    public HeadsetConnectionReceiver(Swiper swiper) {
        this.swiper = swiper;
    }

    public boolean isHeadsetConnected() {
        return headsetConnected;
    }

    /**
     * Sets the flag without notifying the swiper; the flag decides which next broadcast counts as
     * a change.
     */
    public void setHeadSetConnected(boolean headsetConnected) {
        this.headsetConnected = headsetConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("state")) {
            // State 0 only counts while marked connected, and 1 only while not connected; repeated
            // states and other values are ignored.
            if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                headsetConnected = false;
                swiper.onHeadsetChanged(false);
                L.v("Swiper","Headset disconnected");
            } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                L.v("Swiper","Headset connected");
                headsetConnected = true;
                swiper.onHeadsetChanged(true);
            }
        }
    }
}
