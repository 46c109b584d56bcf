package de.evlabex.accept.sdk;

/**
 * Hears the end of an asynchronous request, on the main thread.
 */
public interface OnRequestFinishedListener<T> {
    void onRequestFinished(ApiResult apiResult, T result);
}
