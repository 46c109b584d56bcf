package de.evlabex.accept.sdk.extensions;

import de.evlabex.accept.sdk.ApiResult;

/**
 * A step an extension adds to the login; the steps run in order on the login's thread after the
 * user data is stored.
 */
public abstract class LoginStep {

    /** @return the step's result; a network failure stops the login with it */
    public abstract ApiResult execute();

    public void cancel() {
    }
}
