package de.evlabex.accept.sdk.extensions;

import android.content.Context;

import de.evlabex.accept.sdk.CustomRequest;
import de.evlabex.accept.sdk.cnp.CNPController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A plug-in of the SDK (AcceptSDK.addExtension): it gives terminal controllers and swipers by
 * name, requests by name, login steps, and hears the SDK's events.
 */
public abstract class Extension {

    protected Extension(Context context) {
    }

    public abstract String getName();

    public abstract CNPController getControllerForName(String name, Context context, boolean usbMode, boolean isUsb);

    public abstract void finish();

    public abstract <T> CustomRequest<T> getRequestByName(String requestName, Object[] args);

    public abstract void onExtensionEvent(ExtensionEvent event);

    public abstract Set<String> getSupportedCNPControllers();

    public abstract Set<String> getSupportedSwipers();

    /** @return the steps the login runs for this extension; the list may be added to */
    public List<LoginStep> getLoginSteps() {
        return new ArrayList<>();
    }
}
