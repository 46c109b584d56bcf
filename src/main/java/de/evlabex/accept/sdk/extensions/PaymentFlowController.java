package de.evlabex.accept.sdk.extensions;

/**
 * What an app hears while a terminal is configured or its firmware is checked.
 */
public interface PaymentFlowController {

    enum Error {
        EMV_CONFIGURATION_INVALID, EMV_CONFIGURATION_LOAD_FAILED, EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM
    }

    enum ConfigProgressState {
        FW_DOWNLOAD_COMPLETED
    }

    interface ConfigureListener {
        void onConfigureError(Error error, String message);

        void onConfigurationInProgress(ConfigProgressState state, Object data);
    }

    interface FirmwareUpdateListener {
        void onConfigureError(Error error, String message);

        void onFirmwareUpdateNotNeeded();

        void onFirmwareUpdateAvailable();
    }
}
