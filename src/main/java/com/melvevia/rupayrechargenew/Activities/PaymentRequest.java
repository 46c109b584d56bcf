/*
 * Builds the fund-request screen. The submit tap checks the inputs, then sends the trimmed amount,
 * bank and reference as a JsonObject through UtilMethods.Submit under the name "FundRequest", with
 * a fresh CustomLoader. The success callback shows the answer's msg in a CustomAlertDialog.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.CustomAlertDialog;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

/**
 * A fund request: the amount the user paid in, the bank and the payment's reference; it waits
 * for approval (FundReqReport).
 */
public class PaymentRequest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_request);
        final EditText amount = findViewById(R.id.et_amount), bank = findViewById(R.id.et_bank),
                reference = findViewById(R.id.et_reference);
        // The three fields are read when the button is tapped, not when the screen is created, so
        // any edits made before the tap are sent.
        findViewById(R.id.bt_submit).setOnClickListener(v -> {
            // Amount and bank must be non-blank after trimming. The reference may be empty, and
            // the amount is sent as the typed text without being parsed as a number.
            if (amount.getText().toString().trim().isEmpty() || bank.getText().toString().trim().isEmpty()) {
                UtilMethods.INSTANCE.Error(this, "Please enter Amount and Bank");
                return;
            }
            JsonObject form = new JsonObject();
            form.addProperty("amount", amount.getText().toString().trim());
            form.addProperty("bank", bank.getText().toString().trim());
            form.addProperty("reference", reference.getText().toString().trim());
            UtilMethods.INSTANCE.Submit(this, "FundRequest", form,
                    new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen),
                    answer -> new CustomAlertDialog(this, true).Successful(((JsonObject) answer).get("msg").getAsString()));
        });
    }
}
