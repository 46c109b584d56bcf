/*
 * Drives one payment. The "from" extra picks the title and, through its index in SERVICES, the op
 * type code sent to ListScreen for the provider list. The pick comes back in onActivityResult as
 * an id and a name. pay then checks the inputs and the network, shows the RechargeAlertUtils
 * confirmation and, on OK, calls UtilMethods.Recharge.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.GetLocation;
import com.melvevia.rupayrechargenew.Util.ListScreen;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

import java.util.Arrays;
import java.util.List;

/**
 * A bill or DTH payment (extra from: dth, landline, electricity, gas, broadband or water): pick
 * the provider, enter the account number and the amount, confirm and pay.
 */
public class RechargeProviderActivity extends AppCompatActivity {

    /** The services, in the order of their op type codes. */
    private static final List<String> SERVICES = Arrays.asList("dth", "landline", "electricity", "gas", "broadband", "water");
    /**
     * CODES[i] belongs to SERVICES.get(i); for example, "broadband" at index 4 goes with "16".
     * Adding a service means adding both entries at the same position.
     */
    private static final String[] CODES = {"3", "4", "5", "6", "16", "17"};

    /**
     * Zero means no provider has been chosen yet, and pay refuses to go on while it stays zero.
     */
    private int operatorId;
    private String operatorName = "";
    private TextView tvOperator;
    private EditText etNumber, etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_provider);
        String from = getIntent().getStringExtra("from");
        ((TextView) findViewById(R.id.title)).setText(from.substring(0, 1).toUpperCase() + from.substring(1) + " Payment");
        tvOperator = findViewById(R.id.tv_operator);
        etNumber = findViewById(R.id.et_number);
        etAmount = findViewById(R.id.et_amount);
        // Uses request code 1; the answer is recognised by its result code, not by this request
        // code.
        tvOperator.setOnClickListener(v -> startActivityForResult(new Intent(this, ListScreen.class)
                .putExtra("opType", CODES[SERVICES.indexOf(from)]), 1));
        findViewById(R.id.bt_recharge).setOnClickListener(v -> pay());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 counts as a pick. Any other result, such as a back press, keeps the
        // earlier choice.
        if (resultCode == 1) {
            operatorId = data.getIntExtra("selectedId", 0);
            operatorName = data.getStringExtra("selected");
            tvOperator.setText(operatorName);
        }
    }

    private void pay() {
        final String number = etNumber.getText().toString().trim(), amount = etAmount.getText().toString().trim();
        if (operatorId == 0) {
            UtilMethods.INSTANCE.Error(this, "Please select Operator");
        } else if (number.isEmpty() || amount.isEmpty()) {
            UtilMethods.INSTANCE.Error(this, "Please enter Number and Amount");
        } else if (!UtilMethods.INSTANCE.isNetworkAvialable(this)) {
            UtilMethods.INSTANCE.NetworkError(this, getString(R.string.err_msg_network_title), getString(R.string.err_msg_network));
        } else {
            // The labels are padded with spaces so they line up, and the amount is prefixed with
            // the rupiya string resource.
            String text = "Number   : " + number + "\nAmount   : " + getString(R.string.rupiya) + amount + "\nOperator : " + operatorName;
            new RechargeAlertUtils(this).RechargeAlert(UtilMethods.INSTANCE.getDoubleFactorPref(this), text, details -> {
                // The location is read when OK is pressed and joined as latitude, a comma, then
                // longitude. details is the PIN, or an empty string, from the confirmation.
                GetLocation location = new GetLocation(this);
                UtilMethods.INSTANCE.Recharge(this, operatorId, number, amount, "", "", "", "", "", "",
                        location.getLatitude() + "," + location.getLongitude(), details,
                        new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));
            });
        }
    }
}
