/*
 * Builds SweetAlert dialogs on the given context: one Yes/No warning shared by the exit and logout
 * prompts, and a success message. The cancelable flag from the constructor applies to every dialog
 * it builds and decides whether the back key can dismiss it.
 */
package com.melvevia.rupayrechargenew.Util;

import android.app.Activity;
import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's confirmation and success dialogs.
 */
public class CustomAlertDialog {

    private final Context context;
    private final boolean cancelable;

    public CustomAlertDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    /**
     * Callers attach only a confirm listener, so what Yes does is set by each caller and No keeps
     * the library's own behaviour.
     */
    private SweetAlertDialog confirm(String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText(message)
                .setCancelText("No")
                .setConfirmText("Yes");
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Closes the app on Yes. */
    public void ExitWithCallBack(String message, final Activity activity) {
        confirm(message).setConfirmClickListener(dialog -> {
            dialog.dismiss();
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            activity.finishAffinity();
        }).show();
    }

    /** Logs out on Yes. */
    public void Successfullogout(String message, final Activity activity) {
        confirm(message).setConfirmClickListener(dialog -> {
            dialog.dismiss();
            // Ends the session at the backend, clears stored data and opens the login screen.
            UtilMethods.INSTANCE.logout(activity);
        }).show();
    }

    public void Successful(String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success")
                .setContentText(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
