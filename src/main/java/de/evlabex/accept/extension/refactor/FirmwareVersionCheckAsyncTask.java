/*
 * Asks the backend for the latest firmware version and tells a FirmwareUpdateListener whether the
 * terminal needs it. The background step first clears any firmware version saved in the SDK and
 * then fetches. The UI-thread step checks, in order, the response, the SDK's terminal info and the
 * body. Only when an update is needed does it save the new version and URL, which a later download
 * reads.
 */
package de.evlabex.accept.extension.refactor;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.FirmwareNumberAndUrl;
import de.evlabex.accept.sdk.backend.AcceptBackendService;
import de.evlabex.accept.sdk.backend.AcceptFirmwareVersion;
import de.evlabex.accept.sdk.extensions.Device;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.TerminalInfo;

/**
 * Async task to check firmware in backend.
 *
 * When an update is needed it stores the firmware version and url via
 * {@link AcceptSDK#saveCurrentVersionOfFirmwareInBackend(FirmwareNumberAndUrl)}.
 */
public class FirmwareVersionCheckAsyncTask extends AsyncTask<String, String, AcceptBackendService.Response<AcceptFirmwareVersion, Void>> {

    private PaymentFlowController.FirmwareUpdateListener delegate;
    /**
     * Holds the last fetched body and is set only in onPostExecute.
     */
    private AcceptFirmwareVersion currentVersionDataFromBackend;
    private Device device;

    /**
     * Make firmware version check in background and report the result to the listener in main thread.
     *
     * @param device {@link Device}
     * @param delegate {@link PaymentFlowController.FirmwareUpdateListener}
     */
    public FirmwareVersionCheckAsyncTask(Device device, PaymentFlowController.FirmwareUpdateListener delegate){
        this.device = device;
        this.delegate = delegate;
    }

    @Override
    protected AcceptBackendService.Response<AcceptFirmwareVersion, Void> doInBackground(String... sUrl) {
        // Clearing first means a failed or update-free check leaves no earlier firmware saved for
        // a download to pick up.
        AcceptSDK.saveCurrentVersionOfFirmwareInBackend(null);
        return AcceptSDK.fetchFirmwareVersionInfo();
    }

    @Override
    protected void onPostExecute(AcceptBackendService.Response<AcceptFirmwareVersion, Void> response) {
        if (response == null || response.hasError()) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM,
                    "Please check your internet connection");
            return;
        }
        if (AcceptSDK.getTerminalInfo() == null) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED,
                    "Please do device configuration first");
            return;
        }
        currentVersionDataFromBackend = response.getBody();
        // A missing body or an empty URL is reported as invalid before any version comparison.
        if (currentVersionDataFromBackend == null || TextUtils.isEmpty(currentVersionDataFromBackend.url)) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_INVALID,
                    "Please check your settings, current version from backend have wrong data");
        } else {
            try {
                // With no device, the update is reported as not needed without comparing versions.
                if (device == null
                        || !TerminalInfo.needsFirmwareUpdate(currentVersionDataFromBackend.version)) {
                    delegate.onFirmwareUpdateNotNeeded();
                } else {
                    AcceptSDK.saveCurrentVersionOfFirmwareInBackend(
                            new FirmwareNumberAndUrl(currentVersionDataFromBackend.version, currentVersionDataFromBackend.url));
                    delegate.onFirmwareUpdateAvailable();
                }
            } catch (RuntimeException e) {
                Log.e("FirmVerCheckAsyncTask", e.getMessage());
                delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED, e.getMessage());
            }
        }
    }
}
