package de.evlabex.accept.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.os.Environment;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Returns null if the file cannot be opened. A read error is swallowed, and the bytes read so
     * far are returned.
     */
    public static byte[] readFile(File f) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (Exception e) {
            L.e("FileUtil", "Unable to open file " + f, e);
            try {
                fis.close();
            } catch (Exception e1) {
                // Do nothing.
            }
            return null;
        }

        ByteArrayOutputStream o = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int byteRead = 0;
        try {
            // read() returns -1 at end of file, which ends the loop.
            while ((byteRead = fis.read(buffer, 0, buffer.length)) > 0) {
                o.write(buffer, 0, byteRead);
            }

        } catch (Exception e) {
            // fail silently
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                // Do nothing.
            }
        }
        return o.toByteArray();
    }


    /**
     * MODE_PRIVATE replaces any existing file of that name in the app's private files directory.
     */
    public static void writeFileToInternal(Context context, String fileName, byte[] fileBytes) throws IOException {
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(fileBytes);
        }
    }

    public static byte[] readFileFromInternal(Context context, String fileName) throws IOException {
        byte[] buffer = new byte[1024];
        // Throws FileNotFoundException if the private file does not exist.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int byteRead;

        try (FileInputStream fis = context.openFileInput(fileName)) {
            while ((byteRead = fis.read(buffer, 0, buffer.length)) > 0) {
                o.write(buffer, 0, byteRead);
            }
        }
        return o.toByteArray();
    }

    /**
     * Read a file from the application assets.
     *
     * @param ctx The context whose assets are used.
     * @param assetPath The path of the asset.
     * @return The file content, or null if the asset cannot be opened.
     */
    public static byte[] readFileFromAssets(Context ctx, String assetPath) {
        // Returns null if the asset cannot be opened. If reading fails partway, the bytes read so
        // far are returned.
        AssetManager assets = ctx.getAssets();
        InputStream fis = null;
        try {
            fis = assets.open(assetPath);
        } catch (IOException e) {
            L.e("FileUtil", "Unable to open file " + assetPath, e);
            return null;
        }

        ByteArrayOutputStream o = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int byteRead = 0;
        try {
            while ((byteRead = fis.read(buffer, 0, buffer.length)) > 0) {
                o.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            L.e("FileUtil", "Unable to write to file " + assetPath, e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                // Do nothing.
            }
        }
        return o.toByteArray();
    }

    /**
     * Any failure is ignored. A file with no parent directory makes getParentFile() return null,
     * and the exception is swallowed.
     */
    public static void createDirs(File f) {
        try {
            f.getParentFile().mkdirs();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Write the file to storage.
     * @param f The file to write to.
     * @param data The data to write.
     * @return True if the write succeeds.
     */
    public static boolean writeFile(File f, byte[] data) {
        // Make sure the parent directories exist.
        try {
            // mkdirs() returns false when the directories already exist. Its result is not
            // checked, and a real failure shows up when the stream is opened below.
            f.getParentFile().mkdirs();
        } catch (Exception e) {
            L.e("fileutil", "failed to make dir", e);
        }

        // Make sure the file exists.
        if (!f.exists()) {
            try {
                // Only a newly created file is passed to the media scanner. Overwriting an
                // existing file does not trigger a scan.
                f.createNewFile();
                // add this to the library so that it is scanned.
                if (AcceptSDK.getContext() != null) {
                    MediaScannerConnection.scanFile(AcceptSDK.getContext(), new String[]{f.getAbsolutePath()}, null, null);
                }
            } catch (Exception e) {
                L.i("fileutil", "failed creating file: " + f, e);
                return false;
            }
        }

        // open output stream
        FileOutputStream fos = null;
        try {
            // Opening without append truncates any existing content.
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            L.i("fileutil", "failed opening file: " + f, e);
        }

        if (fos == null) {
            return false;
        }

        int bufferStart = 0;
        boolean writeSuccess = false;
        try {
            // Writes in chunks of at most 1024 bytes. For example 2500 bytes go out as 1024, 1024
            // and 452. An empty array writes nothing, leaves the file empty and still reports
            // success.
            while (bufferStart < data.length) {
                int len = 1024;
                if (bufferStart + 1024 > data.length) {
                    len = data.length - bufferStart;
                }
                fos.write(data, bufferStart, len);
                bufferStart += len;
            }
            writeSuccess = true;

        } catch (Exception e) {
            L.e("FileUtil", "Unable to write to file file " + f, e);
        } finally {
            try {
                // A failure on close is ignored and does not change the returned result.
                fos.close();
            } catch (Exception e) {
                // Do nothing.
            }
        }

        if (writeSuccess) {
            L.i("fileutil", "Successfully written file " + f);
        } else {
            L.i("fileutil", "Failed to write file " + f);
        }
        return writeSuccess;
    }

    /**
     * Appends the message to the file 'filename' inside the given directory in the external storage.
     *
     * @param dataDirName A subdirectory in the external storage directory.
     * @param filename The file name to write to (e.g. "myfilelog").
     * @param message The message to write to the file.
     */
    public static void appendToSDFile(String dataDirName, String filename, String message)  {

        File root = Environment.getExternalStorageDirectory();

        File dataDir = new File(root, dataDirName);

        // dataDir is not created here. If it is missing, FileWriter throws IOException, which is
        // only logged.
        File gpxfile = new File(dataDir, filename);
        FileWriter writer;
        try {
            // The true flag appends. The message is written as given, with no newline added, in
            // the platform default charset.
            writer = new FileWriter(gpxfile, true);
            try (BufferedWriter out = new BufferedWriter(writer)) {
                out.write(message);
            }

            // add this to the library so that it is scanned.
            if (AcceptSDK.getContext() != null) {
                try {
                    MediaScannerConnection.scanFile(AcceptSDK.getContext(), new String[] { gpxfile.getAbsolutePath() }, null, null);
                } catch (Exception e1) {
                    // Do nothing.
                }
            }

        } catch (IOException e) {
            L.i("fileutil", "Failed to append to file: " + filename, e);
        }
    }

    /**
     * Writes the file 'filename' inside the given directory in the external storage.
     * The directory gets created if it doesn't exist.
     *
     * @param dataDirName A subdirectory in the external storage directory.
     * @param filename The file name to write to (e.g. "myfilelog").
     * @param data The raw data to write.
     */
    public static void writeToSD(String dataDirName, String filename, byte[] data)  {

        // Use the system root.
        File root = Environment.getExternalStorageDirectory();

        // Use a sub directory in the data directory.
        File gpxfile = new File(root, dataDirName);
        // Make sure that any directories exist.
        if (!gpxfile.exists()) {
            try {
                // The result of mkdirs() is not checked. The log line below records whether the
                // directory exists.
                gpxfile.mkdirs();

                // add this to the library so that it is scanned.
                if (AcceptSDK.getContext() != null) {
                    MediaScannerConnection.scanFile(AcceptSDK.getContext(), new String[]{gpxfile.getAbsolutePath()}, null, null);
                }
            } catch (Exception e) {
                L.e("fileutil", "failed to create dirs", e);
            }
        }

        L.i("fileutil", "Directory " + gpxfile + " exists: " + gpxfile.exists());
        File file = new File(gpxfile, filename);
        // The boolean result is discarded, so callers of writeToSD cannot tell whether the write
        // succeeded.
        writeFile(file, data);
    }
}
