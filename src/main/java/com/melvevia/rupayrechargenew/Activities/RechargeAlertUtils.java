/*
 * Shows one AlertDialog with the given text and Cancel and OK buttons. OK calls the caller's
 * OkBtnClick with the typed PIN when the double factor is on, and with an empty string otherwise;
 * Cancel only closes the dialog.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * The confirmation before a recharge; with the double factor on, it also asks for the PIN, which
 * goes on as the details.
 */
public class RechargeAlertUtils {

    public interface OkBtnClick {
        void onOkClick(String details);
    }

    private final Activity activity;

    public RechargeAlertUtils(Activity activity) {
        this.activity = activity;
    }

    public void RechargeAlert(boolean doubleFactor, String text, final OkBtnClick okBtnClick) {
        final EditText pin = new EditText(activity);
        pin.setHint("PIN");
        // The number class with the password variation gives a digit keyboard and masks what is
        // typed.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Confirm")
                .setMessage(text)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", (dialog, which) -> okBtnClick.onOkClick(doubleFactor ? pin.getText().toString() : ""));
        // The PIN field is attached only here, so without the double factor the dialog shows just
        // the text.
        if (doubleFactor)
            builder.setView(pin);
        builder.show();
    }
}
