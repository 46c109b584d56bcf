/*
 * Downloads and extracts the firmware archive whose URL an earlier backend check saved in the SDK,
 * and reports the outcome to a ConfigureListener. onPreExecute reads the saved version on the UI
 * thread into a static field, doInBackground then uses that field, and onPostExecute turns the
 * background result into a completed-progress or error callback.
 */
package de.evlabex.accept.extension.refactor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.FirmwareNumberAndUrl;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.TerminalInfo;

import java.io.IOException;

public class DownloadFirmwareAsync extends AsyncTask<Void, Void, String> {

    private PaymentFlowController.ConfigureListener delegate;
    /**
     * Static, so all instances share it, and each onPreExecute overwrites it before its own
     * background run.
     */
    private static FirmwareNumberAndUrl firmwareNumberAndUrl;
    private Context context;

    public DownloadFirmwareAsync(Context context, PaymentFlowController.ConfigureListener delegate){
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        firmwareNumberAndUrl = AcceptSDK.getCurrentVersionOfSavedFirmwareInBackend();
        if (firmwareNumberAndUrl == null) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_INVALID, "Firmware is empty");
            // nothing to download, skip doInBackground
            cancel(true);
            return;
        }
        if (TextUtils.isEmpty(firmwareNumberAndUrl.getFwUrl())) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_INVALID, "Firmware url is empty");
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            TerminalInfo.downloadSaveAndExtractZipFile(context, firmwareNumberAndUrl.getFwUrl());
        } catch (IOException e) {
            Log.e(DownloadFirmwareAsync.class.getSimpleName(), e.getMessage());
            // A returned message marks failure, while null means the archive was saved and
            // extracted.
            return e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        // This is not reached after cancel(true) in onPreExecute, because AsyncTask sends
        // cancelled tasks to onCancelled instead.
        if (response == null) {
            delegate.onConfigurationInProgress(PaymentFlowController.ConfigProgressState.FW_DOWNLOAD_COMPLETED, null);
        } else {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED, "Failed to open the zipped configuration file");
        }
    }
}
