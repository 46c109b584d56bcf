package de.evlabex.accept.extension;

import android.content.Context;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.RequestMode;
import de.evlabex.accept.sdk.extensions.LoginStep;

/**
 * Login step that downloads the extension configuration as part of login.
 */
public class GetConfigLoginStep extends LoginStep {

    Context context;

    public GetConfigLoginStep(Context context){
        this.context = context;
    }

    @Override
    public ApiResult execute() {
        ApiResult result = null;
        L.d(this, "Starting execution of config download");
        try {
            // Runs synchronously, so the step returns only after the download ends. Any exception
            // is logged and leaves the result null, and null is what login receives.
            result = AcceptSDK.executeRequestByName(SpireExtensionRequests.CONFIG_UPDATE, RequestMode.SYNCHRONOUS, null, new Object[]{null});
        }catch (Exception e){
            L.e(this, "config download failed", e);
        }
        L.d(this, "finished execution of config download with result: " + (result != null ? result.isSuccess() + " " + result.getCode() : "null"));
        return result;
    }

    @Override
    public void cancel() {
        AcceptSDK.cancelRequestByName(SpireExtensionRequests.CONFIG_UPDATE);
    }
}
