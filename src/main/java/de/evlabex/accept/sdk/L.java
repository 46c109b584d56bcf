package de.evlabex.accept.sdk;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Wrapper class to control log messages issued to logcat.
 */
public class L {

    //
    // Constants
    //

    public static final int DEBUG = 0x01;
    public static final int INFO = 0x02;
    public static final int ERROR = 0x04;
    public static final int VERBOSE = 0x08;
    public static final int WARNING = 0x10;
    public static final int ERROR_STACK = 0x40;
    public static final int GENERIC_STACK = 0x80;

    private static String empty = "N/A";
    /**
     * The default is 1+2+4+8+16 = 0x1F, all level bits but neither stack bit. Throwables are
     * therefore left out of messages until setFlags adds 0x40 or 0x80.
     */
    private static int flags = DEBUG + INFO + ERROR + VERBOSE + WARNING;
    private static String prefix = "";
    /**
     * Receives every message whenever logging is permitted, regardless of flags. 10000 is only the
     * initial capacity, and the buffer keeps growing until clearLogs.
     */
    private static StringBuffer buffer = new StringBuffer(10000);
    private static String packagePrefix = null;
    /**
     * A separate buffer, filled only through addToBuffer.
     */
    private static StringBuffer logBuffer = new StringBuffer(10000);

    private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The default permits all logging. setLogPermission ignores null, so this can only be replaced
     * with another permission.
     */
    private static LogPermission perm = new LogPermission() {

        @Override
        public boolean shouldLog() {
            return true;
        }
    };

    //
    // Public methods
    //

    public static void setFlags(int flags) {
        L.flags = flags;
    }

    /**
     * The buffer write depends only on the permission. Logcat output needs both the ERROR bit and
     * the permission.
     */
    public static void e(Object source, String message) {
        if (useLogs()) {
            buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append(" e: ")
                    .append(getName(source))
                    .append("; ")
                    .append(message)
                    .append("\n");
        }

        if (hasFlag(ERROR)) {
            Log.e(getName(source), message);
        }
    }

    /**
     * With ERROR_STACK the text gets a second timestamp and the stack trace. Otherwise the
     * throwable is dropped.
     */
    public static void e(Object source, String message, Throwable toThrow) {
        if (hasFlag(ERROR_STACK)) {
            e(source, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " :" + message + "\n"
                    + getStackString(toThrow));
        }
        else {
            e(source, message);
        }
    }

    public static void i(Object source, String message) {
        if (useLogs()) {
            buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append(" i: ")
                    .append(getName(source))
                    .append("; ")
                    .append(message)
                    .append("\n");
        }

        if (hasFlag(INFO)) {
            Log.i(getName(source), message);
        }
    }

    /**
     * Unlike e, the info, debug, verbose and warning variants check GENERIC_STACK.
     */
    public static void i(Object source, String message, Throwable toThrow) {
        if (hasFlag(GENERIC_STACK)) {
            i(source, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " :" + message + "\n"
                    + getStackString(toThrow));
        }
        else {
            i(source, message);
        }
    }

    public static void d(Object source, String message) {
        if (useLogs()) {
            buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append(" d: ")
                    .append(getName(source))
                    .append("; ")
                    .append(message)
                    .append("\n");
        }

        if (hasFlag(DEBUG)) {
            Log.d(getName(source), message);
        }
    }

    public static void d(Object source, String message, Throwable toThrow) {
        if (hasFlag(GENERIC_STACK)) {
            d(source, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " :" + message + "\n"
                    + getStackString(toThrow));
        }
        else {
            d(source, message);
        }
    }

    public static void v(Object source, String message) {
        if (useLogs()) {
            buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append(" v: ")
                    .append(getName(source))
                    .append("; ")
                    .append(message)
                    .append("\n");
        }

        if (hasFlag(VERBOSE)) {
            Log.v(getName(source), message);
        }
    }

    public static void v(Object source, String message, Throwable toThrow) {
        if (hasFlag(GENERIC_STACK)) {
            v(source, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " :" + message + "\n"
                    + getStackString(toThrow));
        }
        else {
            v(source, message);
        }
    }

    public static void w(Object source, String message) {
        if (useLogs()) {
            buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append(" w: ")
                    .append(getName(source))
                    .append("; ")
                    .append(message)
                    .append("\n");
        }

        if (hasFlag(WARNING)) {
            Log.w(getName(source), message);
        }
    }

    public static void w(Object source, String message, Throwable toThrow) {
        if (hasFlag(GENERIC_STACK)) {
            w(source, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " :" + message + "\n"
                    + getStackString(toThrow));
        }
        else {
            w(source, message);
        }
    }

    //
    // Private methods
    //

    /**
     * Return the name of the item that is either of type string or class instance, or 'empty'
     */
    private static String getName(Object source) {
        // With the default prefix "" and empty "N/A", a null source gives the tag "-N/A".
        if (source == null) {
            return prefix + "-" + empty;
        }

        if (source instanceof String) {
            return prefix + "-" + source.toString();
        }

        // The package prefix is computed once and cached, with "" on any failure. It is then
        // removed from the class name, so with prefix "" de.evlabex.accept.sdk.GetUserRequest
        // becomes "-GetUserRequest".
        try {
            if (packagePrefix == null) {
                packagePrefix = L.class.getPackage()
                        .getName() + ".";
            }
        }
        catch (Exception noPackage) {
            packagePrefix = "";
        }

        // use the class, mask it with the package name where L is placed
        return prefix + "-" + source.getClass()
                .getName()
                .replace(packagePrefix, "");
    }

    /**
     * Return something about the stack trace
     */
    private static String getStackString(Throwable toThrow) {
        // A null throwable yields this literal text instead of a trace.
        if (toThrow == null) {
            return "Stack is null";
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        toThrow.printStackTrace(printWriter);

        return stringWriter.toString();
    }

    /**
     * Check if the flag is set
     */
    private static boolean hasFlag(int flag) {
        // Needs both the bit in flags and a permission that allows logging.
        return (flag & flags) > 0 && useLogs();
    }

    /** Return the logs of the SDK. */
    public static String getLogs() {
        return buffer.toString();

    }

    /** Clear the logs of the SDK. */
    public static void clearLogs() {
        buffer.setLength(0);
    }

    /**
     * Set own check of logging permission by overriding the LogPermission interface
     * 
     * @param permission
     */
    public static void setLogPermission(LogPermission permission) {
        if (permission == null)
            return;

        perm = permission;
    }

    /**
     * Set the prefix put in front of every log tag
     * 
     * @param _prefix
     */
    public static void setPrefix(String _prefix) {
        prefix = _prefix;
    }

    /**
     * Set the string used as name when no source object is passed to the logger calls
     * 
     * @param string
     *        used when the source parameter is null
     */
    public static void setEmptyString(String string) {
        empty = string;
    }

    // -- this selects if strings should be passed to logcat --------------------------------------
    private static boolean useLogs() {
        if (perm == null)
            return false;

        return perm.shouldLog();
    }

    public static void addToBuffer(String message) {
        if (useLogs()) {
            logBuffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append(" : ")
                    .append(message)
                    .append("\n");
        }
    }

    /**
     * User defined log buffer
     */
    public static String getLogBuffer() {
        return logBuffer.toString();
    }

    /**
     * Swaps in a new buffer, whereas clearLogs truncates the existing one.
     */
    public static void clearLogBuffer() {
        logBuffer = new StringBuffer(10000);
    }

    /**
     * Defines a class with method that returns true if logging is wanted.
     */
    public static interface LogPermission {

        boolean shouldLog();

    }

}
