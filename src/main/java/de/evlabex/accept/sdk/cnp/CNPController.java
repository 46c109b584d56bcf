/*
 * Holds one listener for card device events and replays the most recent event to a listener that
 * attaches later. Each protected dispatch method records its event kind and payload in lastState
 * under listenerLock, then posts the callback to an ObserverHandler. That handler's thread reads
 * the listener again, under the same lock, before calling it. setCNPListener and resetActionCode
 * read lastState under that lock and re-send the stored event through the same dispatch methods.
 * Subclasses supply the device work: connecting, starting and cancelling transactions, and the
 * default state used before any event exists.
 */
package de.evlabex.accept.sdk.cnp;

import android.content.Context;
import android.os.Handler;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;

import java.io.File;
import java.util.List;

/**
 * Base controller for card device communication.
 */
public abstract class CNPController<T extends CNPDevice<?>> {
    /**
     * Created in the constructor, so every posted callback runs on the thread that built the
     * controller.
     */
    protected ObserverHandler handler;
    private final File filesDir;
    private CNPListener listener = null;
    /**
     * Guards listener and lastState, and is also held while each posted callback runs, so a
     * listener change never overlaps a callback.
     */
    private Object listenerLock = new Object();
    /**
     * Stays null until the first dispatch or setCNPListener, and afterwards always names the kind
     * of the last event sent.
     */
    private LastProcessState lastState = null;

    /**
     * entryType and allowGratuity are plain fields read and written without the lock, unlike
     * listener and lastState.
     */
    protected CardEntryType entryType = CardEntryType.ICC;
    protected boolean allowGratuity = false;

    public CNPController(Context context) {
        handler = new ObserverHandler();
        // Only the files directory is kept from the context; getFilesDir returns it.
        filesDir = context.getFilesDir();
    }

    /**
     * Helper for listening on CNP Events.
     * Sets the listener and replays the last known state to it.
     *
     * @param listener         the listener, may be null
     * @param requestPreviousS if set, the last state is forced to an established connection
     */
    public final void setCNPListener(CNPListener listener, boolean requestPreviousS) {
        synchronized (listenerLock) {
            this.listener = listener;

            if (lastState != null) {
                L.v("CNP", "LS: " + lastState.name() + "  / " + lastState.processResult);

                // With requestPreviousS the stored state is replaced by an established connection
                // without restart, but nothing is sent now. For example, a stored PROCESS_FINISHED
                // becomes CONNECTION_ESTABLISHED and the new listener hears nothing until the next
                // dispatch or resetActionCode.
                if (requestPreviousS) {
                    lastState = LastProcessState.CONNECTION_ESTABLISHED;
                    lastState.restartRequired = false;
                    return;
                } else {
                    // only an established connection is replayed
                    if (lastState != LastProcessState.CONNECTION_ESTABLISHED)
                        return;
                }
            }

            // Reached only before anything has been dispatched. The subclass default becomes the
            // state to publish, with restartRequired cleared. A stored CONNECTION_ESTABLISHED
            // skips this block and is replayed with its own restartRequired.
            if (lastState == null) {
                lastState = getDefaultLastProcessState();
                L.e("CNP", "LS: " + lastState.name() + "  / " + lastState.processResult);
                lastState.restartRequired = false;
            }


            // A null listener still leaves the default stored in lastState, so the next listener
            // gets it by replay.
            if (listener == null || lastState == null)
                return;

            // publish the pending state as the start state for the process to UI.
            switch (lastState) {
                // Replay goes through the dispatch methods, which store the state again and post
                // to the handler. The listener is therefore called later on the handler thread,
                // not inside this call; the lock is reentrant, so the nested synchronized blocks
                // do not block.
                case ADAPTER_EVENT:
                    dispatchOnAdapterEvent(lastState.adapterEvent);
                    break;
                case CONNECTION_START:
                    dispatchOnConnectionStarted();
                    break;
                case CONNECTION_ESTABLISHED:
                    dispatchOnConnectionEstablished(lastState.restartRequired);
                    break;
                case PROCESS_FINISHED:
                    dispatchOnProcessFinished(lastState.processResult, null);
                    break;
                case PROCESS_STARTED:
                    dispatchOnProcessStarted();
                    break;
                case PROCESS_UPDATE:
                    dispatchOnProcessUpdate(lastState.processState);
                    break;
                case TERMINAL_EVENT:
                    dispatchOnTerminalEvent(lastState.terminalEvent);
                    break;
            }
        }
    }


    /**
     * Sets action code 1 on a stored adapter event and, unless secondRun is set, re-sends the
     * stored state the way setCNPListener does. With secondRun only the adapter event's code
     * changes and nothing is sent.
     */
    public final void resetActionCode(boolean secondRun) {
        synchronized (listenerLock) {

            // lastState must be non-null here: switching on a null enum throws
            // NullPointerException, so call this only after setCNPListener or a dispatch.
            switch (lastState) {
                case ADAPTER_EVENT:
                    // The stored event object itself is changed, so this and every later replay
                    // carry the new code.
                    lastState.adapterEvent.setActionCode(1);
                    if (!secondRun)
                        dispatchOnAdapterEvent(lastState.adapterEvent);
                    break;

                case CONNECTION_START:
                    if (!secondRun)
                        dispatchOnConnectionStarted();
                    break;

                case CONNECTION_ESTABLISHED:
                    if (!secondRun)
                        dispatchOnConnectionEstablished(lastState.restartRequired);
                    break;

                case PROCESS_FINISHED:
                    if (!secondRun)
                        dispatchOnProcessFinished(lastState.processResult, null);
                    break;

                case PROCESS_STARTED:
                    if (!secondRun)
                        dispatchOnProcessStarted();
                    break;

                case PROCESS_UPDATE:
                    if (!secondRun)
                        dispatchOnProcessUpdate(lastState.processState);
                    break;

                case TERMINAL_EVENT:
                    if (!secondRun)
                        dispatchOnTerminalEvent(lastState.terminalEvent);
                    break;
            }

        }
    }

    /**
     * Must not return null, because setCNPListener logs the result's name right after taking it.
     */
    protected abstract LastProcessState getDefaultLastProcessState();


    /**
     * Dispatch adapter event.
     */
    protected void dispatchOnAdapterEvent(final AdapterEvent event) {
        synchronized (listenerLock) {
            // lastState is set at once, before the callback runs. A listener set after this call
            // but before the runnable runs still gets the event, because the runnable reads the
            // listener field only when it runs.
            lastState = LastProcessState.ADAPTER_EVENT;
            // The payload lives on the shared enum constant, so the next adapter event from any
            // controller overwrites it.
            lastState.adapterEvent = event;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Holding the lock during the callback makes setCNPListener and every dispatch
                    // wait until listener code returns.
                    synchronized (listenerLock) {
                        // listener may have been removed in between our dispatch
                        if (listener == null) return;
                        listener.onAdapterEvent(event);
                    }
                }
            });
        }
    }

    /**
     * Dispatch terminal event.
     */
    protected void dispatchOnTerminalEvent(final TerminalEvent event) {
        synchronized (listenerLock) {
            lastState = LastProcessState.TERMINAL_EVENT;
            lastState.terminalEvent = event;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        // listener may have been removed in between our dispatch
                        if (listener == null) return;
                        listener.onTerminalEvent(event);
                    }
                }
            });
        }
    }

    /**
     * dispatch listener event
     */
    protected void dispatchOnConnectionStarted() {
        synchronized (listenerLock) {
            lastState = LastProcessState.CONNECTION_START;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        // listener may have been removed in between our dispatch
                        if (listener == null) return;

                        listener.onConnectionStarted();
                    }
                }
            });
        }
    }

    /**
     * dispatch listener event
     */
    protected void dispatchOnProcessStarted() {
        synchronized (listenerLock) {
            lastState = LastProcessState.PROCESS_STARTED;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        // listener may have been removed in between our dispatch
                        if (listener == null) return;

                        listener.onProcessStarted();
                    }
                }
            });
        }
    }

    /**
     * dispatch listener event
     */
    protected void dispatchOnProcessUpdate(final ProcessState state) {
        synchronized (listenerLock) {
            lastState = LastProcessState.PROCESS_UPDATE;
            // Stored so a later replay can resend the same process state.
            lastState.processState = state;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        // listener may have been removed in between our dispatch
                        if (listener == null) return;

                        listener.onProcessUpdate(state);
                    }
                }
            });
        }
    }

    /**
     * dispatch listener event
     */
    protected void dispatchOnProcessFinished(final ProcessResult result, final Exception errorException) {
        synchronized (listenerLock) {
            lastState = LastProcessState.PROCESS_FINISHED;
            // errorException is handed only to the posted callback and is not stored, so every
            // replay of PROCESS_FINISHED passes null instead.
            lastState.processResult = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) return;
                        listener.onProcessFinished(result, errorException);
                    }
                }
            });
        }
    }


    /**
     * dispatch listener event
     */
    protected void dispatchOnConnectionEstablished(final boolean restartRequired) {
        synchronized (listenerLock) {
            lastState = LastProcessState.CONNECTION_ESTABLISHED;
            // Stored so replays report the same value; setCNPListener clears it when it forces or
            // defaults to this state.
            lastState.restartRequired = restartRequired;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) return;
                        listener.onConnectionEstablished(restartRequired);
                    }
                }
            });
        }
    }


    @Deprecated
    public abstract void enableAdapter();


    @Deprecated
    public abstract void connectAndConfigure(CNPDevice device, ConfigureListener l);

    /**
     * Connect and bind to the current service.
     */
    protected abstract void connect(T device, boolean forceReconnect, boolean reBind);


    public abstract void restartDevice();

    public abstract void destroy(boolean detachEventSystem);

    public abstract List<T> getBoundDevices();

    public abstract T getLastConnectedDevice();

    /**
     * the device type of this controller
     */
    public abstract String getDeviceType();


    public abstract void setPreauthorizationResult(PreAuthorisationResult authorisationResult);

    /**
     * Receives the allowed entry type and gratuity flag as arguments, while the entryType and
     * allowGratuity fields are reached through the getters below.
     */
    protected abstract void startTransaction(CardEntryType allow, boolean promptGratuity, AcceptTerminalConfiguration terminalConfig) throws IllegalArgumentException;

    public abstract void disconnect();

    public abstract void cancel();

    /** The app handed in the cardholder's signature (AcceptSDK.setSignatureBytes); a terminal that asked for it goes on. */
    public void onSignatureCaptured() {
    }


    protected File getFilesDir() {
        return this.filesDir;
    }

    protected CardEntryType getCardEntryType() {
        return entryType;
    }

    protected void setEntryType(CardEntryType entryType) {
        this.entryType = entryType;
    }

    protected boolean allowPromptingGratuity() {
        return allowGratuity;
    }


    @Deprecated
    public interface ConfigureListener {
        void onConfigurationStarted();

        void onConfigureSuccess(boolean restartRequired);

        void onConfigureError(String message);
    }

    /**
     * Handler bound to the looper of the thread that creates the controller.
     */
    public static class ObserverHandler extends Handler {
        protected ObserverHandler() {
            // The no-argument Handler constructor takes the calling thread's Looper and throws if
            // that thread has none, so controllers must be built on a looper thread.
            super();
        }

    }

    /**
     * Each constant is one instance per process, so its payload fields are shared by every
     * controller and overwritten by the next dispatch of that kind. Each dispatch method sets only
     * the payload field that belongs to its constant.
     */
    public enum LastProcessState {
        /**
         * Adapter event.
         */
        ADAPTER_EVENT,
        CONNECTION_START,
        CONNECTION_ESTABLISHED,
        TERMINAL_EVENT,
        PROCESS_STARTED,
        PROCESS_UPDATE,
        PROCESS_FINISHED;


        /**
         * Set by dispatchOnConnectionEstablished and setCNPListener; every replay of
         * CONNECTION_ESTABLISHED passes it on.
         */
        protected boolean restartRequired = false;

        public AdapterEvent adapterEvent = null;
        protected ProcessState processState = null;
        protected ProcessResult processResult = null;
        protected TerminalEvent terminalEvent = null;
    }

}
