package de.evlabex.accept.extension.thyron.hardware;

/**
 * The state of the link to the terminal. It travels as an int in handler messages.
 */
public enum DeviceHwState {
    IDLE(0), CONNECTING(1), CONNECTED(2), DISABLED(3);

    private final int value;

    DeviceHwState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeviceHwState valueOf(int value) {
        for (DeviceHwState state : values()) {
            if (state.value == value)
                return state;
        }
        throw new IllegalArgumentException("no state " + value);
    }
}
