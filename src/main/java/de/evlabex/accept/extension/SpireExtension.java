/*
 * Plugs the thyron card reader into the SDK by naming one supported controller, building a
 * ThyronController for that name, serving the config download request and adding a config download
 * step to login. The USB flag passed to getControllerForName is kept in a field and handed to each
 * later ThyronConfigRequest, so it decides whether the USB or the Bluetooth terminal file is
 * extracted.
 */
package de.evlabex.accept.extension;

import android.content.Context;

import de.evlabex.accept.extension.requests.ThyronConfigRequest;
import de.evlabex.accept.extension.thyron.ThyronController;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.CustomRequest;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.extensions.Extension;
import de.evlabex.accept.sdk.extensions.ExtensionEvent;
import de.evlabex.accept.sdk.extensions.LoginStep;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Encapsulates registration of the thyron extension.
 */
public class SpireExtension extends Extension {

    Context context;
    /**
     * Starts false and is overwritten by each getControllerForName call, and getRequestByName
     * reads it.
     */
    boolean isUsb;

    public SpireExtension(Context context) {
        super(context);
        this.context = context;
        isUsb = false;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public CNPController getControllerForName(String name, Context context, boolean usbMode,boolean isUsb) {
        this.isUsb = isUsb;
        // The match ignores case, and any other name yields null.
        if (name.equalsIgnoreCase("SpireExtension")) {
            return new ThyronController(context, isUsb, usbMode);
        }
        return null;
    }

    @Override
    public void finish() {

    }

    @Override
    public <T> CustomRequest<T> getRequestByName(String requestName, Object[] args) {
        if(requestName.equals(SpireExtensionRequests.CONFIG_UPDATE)){
            // The request is always built with config version 0, so the download is skipped only
            // when the backend reports version 0.
            return (CustomRequest<T>) new ThyronConfigRequest(0,isUsb,context);
        }
        return null;
    }

    /**
     * reaction on {@link ExtensionEvent}
     * @param event extension event containing identification code
     */
    @Override
    public void onExtensionEvent(ExtensionEvent event){
        switch (event.getCode()) {
            case 0:
                break;
            // Code 1 disconnects the active controller and then destroys it, while code 0 and any
            // other code do nothing.
            case 1:
                final CNPController cnpController = AcceptSDK.getCNPController();
                if (cnpController != null) {
                    cnpController.disconnect();
                    cnpController.destroy(true);
                }
                break;
        }
    }

    @Override
    public Set<String> getSupportedCNPControllers()
    {
        HashSet<String> set = new HashSet<>();
        set.add("SpireExtension");
        return set;
    }

    @Override
    public Set<String> getSupportedSwipers()
    {
        return null;
    }
    @Override
    public List<LoginStep> getLoginSteps() {
        // The config step is placed after whatever steps the base class returns.
        List<LoginStep> steps = super.getLoginSteps();
        steps.add(new GetConfigLoginStep(context));
        return steps;
    }
}
