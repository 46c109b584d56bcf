/*
 * Android helpers for the AEPS screens: a package check against the PackageManager, a Snackbar and
 * a progress dialog.
 */
package maha;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.view.View;

public class AppUtils {

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void showSnackbar(View parent, String message, int duration) {
        Snackbar.make(parent, message, duration).show();
    }

    public Dialog showProgress(Context context) {
        // The dialog is indeterminate and not cancelable, so the caller must dismiss it, as
        // DashboardActivity does in both callbacks.
        return ProgressDialog.show(context, null, "Please wait...", true, false);
    }
}
