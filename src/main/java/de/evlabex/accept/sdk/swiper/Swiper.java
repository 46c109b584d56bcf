package de.evlabex.accept.sdk.swiper;

/**
 * A magnetic-stripe reader: it hears when it is plugged in or out and names itself for the
 * payment's device_type.
 */
public interface Swiper {

    void onHeadsetChanged(boolean connected);

    String getSwiperInfo();
}
