/*
 * Shows a dialog with two masked password fields and, when Change is pressed, posts the old and
 * new password with the stored session to the ChangePassword endpoint. A body with statuscode 1
 * shows the backend's msg in a success dialog. An empty body or any other statuscode shows an
 * error, and a failed connection shows a connection error. The activity given to the constructor
 * hosts every dialog and supplies the session from its stored login.
 */
package com.melvevia.rupayrechargenew.Util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.Api.Request.BasicRequest;
import com.melvevia.rupayrechargenew.Api.Request.PasswordRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the old and a new password when the backend wants it changed, and sends the change.
 */
public class ChangePassUtils {

    /**
     * Hosts the form and the result dialogs; basicRequest also reads the stored login through it.
     */
    private final Activity activity;

    public ChangePassUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is not cancelable and its only button is Change, so closing it from the dialog
     * always sends a request, even with empty fields.
     */
    public void changePassword(String message) {
        // Final because the button's lambda reads both fields' text after the dialog has been
        // shown.
        final EditText oldPassword = password("Old password"), newPassword = password("New password");
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(oldPassword);
        fields.addView(newPassword);
        new AlertDialog.Builder(activity)
                .setTitle("Change Password")
                .setMessage(message)
                .setView(fields)
                .setCancelable(false)
                .setPositiveButton("Change", (dialog, which) -> send(oldPassword.getText().toString(),
                        newPassword.getText().toString()))
                .show();
    }

    private EditText password(String hint) {
        EditText text = new EditText(activity);
        text.setHint(hint);
        // Combining the text class with the password variation masks the typed characters.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return text;
    }

    private void send(String oldPassword, String newPassword) {
        // Built from the stored login when Change is pressed, so a login must still be stored at
        // that moment.
        BasicRequest auth = UtilMethods.INSTANCE.basicRequest(activity);
        ApiClient.getClient().create(EndPointInterface.class).ChangePassword(new PasswordRequest(auth, oldPassword, newPassword))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        // Only statuscode 1 counts as success; any other value, e.g. 0, takes the
                        // error branch with the backend's msg.
                        if (body != null && body.get("statuscode").getAsInt() == 1)
                            new CustomAlertDialog(activity, true).Successful(body.get("msg").getAsString());
                        else
                            UtilMethods.INSTANCE.Error(activity, body == null ? "Server Error.Please try again later" : body.get("msg").getAsString());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        UtilMethods.INSTANCE.Error(activity, "Connection Problem.Please try again later.");
                    }
                });
    }
}
