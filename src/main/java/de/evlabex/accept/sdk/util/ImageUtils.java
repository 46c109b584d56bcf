package de.evlabex.accept.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class for storing bitmaps to files, loading bitmaps from files and converting bitmaps and
 * drawables to base64 strings.
 */

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Save a bitmap either as a PNG or a JPG to a temporary file
     *
     * @param context the context whose cache directory is used
     * @param bitmap the bitmap to save
     * @param format the compression format
     * @return the name of the created temporary file or "" if something went wrong while creating the file
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, Bitmap.CompressFormat format) {

        File cacheDirectory = context.getCacheDir();
        try {
            // createTempFile inserts a unique random part between prefix and suffix. Any format
            // other than PNG gets the ".jpg" suffix. The cache directory can be cleared by the
            // system.
            File imageFile = File.createTempFile("mobile-android-photo",
                    format.equals(Bitmap.CompressFormat.PNG) ? ".png" : ".jpg",
                    cacheDirectory);
            FileOutputStream fileoutput = new FileOutputStream(imageFile);
            // Quality 100 is ignored for PNG, which is lossless. A false result is only logged,
            // and the path is still returned.
            boolean success = bitmap.compress(format, 100, fileoutput);
            L.d(TAG, "Picture saved ? :" + success + " filename:" + imageFile.getAbsolutePath());
            fileoutput.flush();
            fileoutput.close();

            return imageFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            L.e(TAG, "Error while saving bitmap to cache, file not found", e);
        } catch (IOException e) {
            L.e(TAG, "Error while saving bitmap to cache", e);
        }

        // Failure is reported as an empty string, not null.
        return "";
    }

    /**
     * @param filepath the filepath of the file from which the bitmap should be loaded
     * @return the bitmap that is loaded
     */
    public static Bitmap getBitmapFromFile(String filepath) {
        // BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(filepath);
    }

    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Always encodes as PNG. NO_WRAP keeps the Base64 output on a single line with no line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Converts drawable to the base64 string of its bitmap.
     * This method should be used with caution.
     * Strange drawable/bitmap combinations can result in exceptions.
     * For example: casting drawable to a bitmap drawable and have the associated bitmap of type resource.
     *
     * @param drawable the drawable is converted to a bitmap
     * @return base64 string of the drawable's bitmap
     */
    public static String drawableToBase64(Drawable drawable) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        return bitmapToBase64(((BitmapDrawable) drawable).getBitmap());
    }

}
