/*
 * Holds the identity of a connected payment terminal and provides static helpers for its firmware.
 * The terminal family comes from the firmware version prefix: versions starting with "t2.", "2."
 * or "vt2." count as SPm2, and anything else, including null or empty, counts as PosMate.
 * needsFirmwareUpdate reads the current terminal from AcceptSDK, so device configuration must have
 * run first. downloadSaveAndExtractZipFile fetches a firmware archive into app storage, checks it
 * with isZipFile, and unpacks its entry into the "thyron_boot" file.
 */
package de.evlabex.accept.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

public class TerminalInfo {

    /**
     * isZipFile reads the first four bytes of a file as one big-endian int and compares them with
     * this value.
     */
    private static final int ZIP_HEADER_SIGNATURE = 0x504b0304;

    public final String serialNumber;
    public final String firmwareVersion;
    public final String familyName;
    public final String vendor;

    public TerminalInfo(String serialNumber, String firmwareVersion, String familyName, String vendor) {

        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.familyName = familyName;
        this.vendor = vendor;

    }

    public boolean isSPM2() {
        return isSPM2(firmwareVersion);
    }


    /**
     * The empty check makes both null and "" fall back to "PosMate"; only an SPm2 prefix such as
     * "vt2.0" yields "SPm2".
     */
    public static String getTerminalFamilyName(String firmwareVersion) {

        if (TextUtils.isEmpty(firmwareVersion)) {
            return "PosMate";
        }

        if (isSPM2(firmwareVersion)) {
            return "SPm2";
        }

        return "PosMate";

    }

    private static boolean isSPM2(String firmwareVersion) {

        if (firmwareVersion == null) {
            return false;
        }

        return firmwareVersion.startsWith("t2.")
                || firmwareVersion.startsWith("2.")
                || firmwareVersion.startsWith("vt2.");

    }

    /**
     * Contactless is reported only when the caller's flag is true and the terminal is SPM2, so
     * true on firmware "2.1" gives true and true on "1.5" gives false.
     */
    public boolean isContactLess(boolean isContactLess) {
        if (!isContactLess) {
            return false;
        }
        return this.isSPM2();
    }


    /**
     * A development build has a "t" before the first dot, so "t2.3" is development and "2.3" is
     * production. A mismatch between the new and current environment throws instead of returning.
     * Otherwise the method returns true for any case-insensitive difference, so "2.3" against
     * "2.4" gives true and "T2.3" against "t2.3" gives false.
     */
    public static boolean needsFirmwareUpdate(String newFirmwareVersion) throws RuntimeException {

        if(AcceptSDK.getTerminalInfo() == null) {
            throw new IllegalStateException("Missing terminal information, do device config first");
        }

        String currentFirmwareVersion = AcceptSDK.getTerminalInfo().firmwareVersion;

        // An empty or null target version never triggers an update, and it returns before the
        // environment check runs.
        if (TextUtils.isEmpty(newFirmwareVersion)) {
            return false;
        }

        boolean newDevEnv = newFirmwareVersion.substring(0, newFirmwareVersion.indexOf(".")).contains("t");
        boolean deviceDevEnv = currentFirmwareVersion.substring(0, currentFirmwareVersion.indexOf(".")).contains("t");

        if(newDevEnv != deviceDevEnv) {

            String msg;
            if(newDevEnv) {
                msg = "Tried to upload production firmware on development device\n" +
                    "Version on device: " + currentFirmwareVersion + "\n" +
                    "Version to upload: " + newFirmwareVersion + "\n" +
                    "Firmware not uploaded in order to prevent damage.";
            } else {
                msg = "Tried to upload development firmware on production device\n" +
                    "Version on device: " + currentFirmwareVersion + "\n" +
                    "Version to upload: " + newFirmwareVersion + "\n" +
                    "Firmware not uploaded in order to prevent damage.";
            }

            L.e("TerminalInfo", msg);

            throw new RuntimeException(msg);
        }

        // Versions are compared as strings, not ordered, so a downgrade also counts as needing an
        // update.
        return !newFirmwareVersion.equalsIgnoreCase(currentFirmwareVersion);
    }


    /**
     * The archive goes to a temporary file first so its type can be checked before extraction.
     * Each call overwrites both the temporary file and the extracted file.
     */
    public static void downloadSaveAndExtractZipFile(Context context, final String url) throws IOException {

        URL u = new URL(url);
        URLConnection connection = u.openConnection();
        connection.connect();

        InputStream input = connection.getInputStream();
        OutputStream output;


        int count;
        byte[] data = new byte[1024];

        // store the zip file.
        File tmp = new File(context.getFilesDir(), "tmp_" + "thyron_boot");
        output = new FileOutputStream(tmp);
        // The finally block closes the file and the connection stream even when the copy fails
        // partway through.
        try {
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } finally {
            output.close();
            input.close();
        }

        if (!isZipFile(tmp)) {
            throw new IOException("Firmware file not zip");
        }


        // extract the zip file
        int filecounter;
        // Every entry's bytes are appended to the same output file. The entry count is checked
        // only after both streams are closed.
        ZipInputStream zis = new ZipInputStream(new FileInputStream(tmp));
        output = new FileOutputStream(new File(context.getFilesDir(), "thyron_boot"));

        try {
            filecounter = 0;
            while (zis.getNextEntry() != null) {
                filecounter++;
                while ((count = zis.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            zis.close();
            output.close();
        }

        if (filecounter != 1) {
            throw new IOException("Firmware invalid number of files");
        }
    }

    /**
     * Returns false for directories and for files under four bytes, and throws when the file can't
     * be read. Otherwise it compares the first four bytes, read big-endian, with
     * ZIP_HEADER_SIGNATURE.
     */
    public static boolean isZipFile(File file) throws IOException {
        if (file.isDirectory()) {
            return false;
        }
        if (!file.canRead()) {
            throw new IOException("Cannot read file " + file.getAbsolutePath());
        }
        if (file.length() < 4) {
            return false;
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        int test = in.readInt();
        in.close();
        return test == ZIP_HEADER_SIGNATURE;
    }

}
