/*
 * onCreate starts the session and wires three clickable views. A transaction click builds the
 * request map from the session and the typed customer number, then send enqueues it behind a
 * progress dialog. The callback either finishes with a result or shows a Snackbar and keeps the
 * screen open.
 */
package org.briradex.aepslib;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import maha.AepsApiService;
import maha.AppUtils;
import maha.SessionManager;
import maha.UiConstants;

import org.briradex.aepslib.Aeps.ChangeDeviceRegisterActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The AEPS library's entry screen. It takes the agent's session from the host app's extras, runs a
 * balance enquiry or a cash withdrawal against the AEPS backend and hands the backend's answer
 * back as the result: TransactionType, Response (the JSON array), StatusCode and Message.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sent back as the TransactionType extra, so the host app can tell which call the result
     * answers.
     */
    public static final String BALANCE_ENQUIRY = "BalanceInquiryActivity";
    public static final String CASH_WITHDRAWAL = "CashWithdrawalActivity";

    private View parentLayout;
    private EditText customerNoEdit, amountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_dashboard);
        // Restarts the process-wide session from this launch's extras before any click can read
        // it. Where there are no extras the session is empty, and UserId, Password and BcId are
        // put into the request as null.
        SessionManager.getInstance().start(getIntent().getExtras());
        parentLayout = findViewById(R.id.parentLayout);
        customerNoEdit = findViewById(R.id.edit_customerNo);
        amountEdit = findViewById(R.id.edit_amount);
        findViewById(R.id.btn_balanceEnquiry).setOnClickListener(this);
        findViewById(R.id.btn_withdrawal).setOnClickListener(this);
        findViewById(R.id.ll_changeDevice).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_changeDevice) {
            // The device change screen opens with no backend call made here.
            startActivity(new Intent(this, ChangeDeviceRegisterActivity.class));
            return;
        }
        SessionManager session = SessionManager.getInstance();
        Map<String, String> request = new HashMap<>();
        request.put("UserId", session.getUserId());
        request.put("Password", session.getPassword());
        request.put("BcId", session.getBcId());
        request.put("CustNo", customerNoEdit.getText().toString().trim());
        // A new Retrofit service is built on every click. Its callbacks run on the main thread, so
        // send can touch views and call finish directly.
        AepsApiService service = AepsApiService.create(AepsApiService.BASE_URL);
        if (id == R.id.btn_balanceEnquiry) {
            send(service.balanceEnquiry(request), BALANCE_ENQUIRY);
        } else if (id == R.id.btn_withdrawal) {
            // Only the withdrawal carries Amount, and it is sent as the trimmed text without any
            // check here.
            request.put("Amount", amountEdit.getText().toString().trim());
            send(service.cashWithdrawal(request), CASH_WITHDRAWAL);
        }
    }

    private void send(Call<JsonArray> call, final String transactionType) {
        // Shown before enqueue and dismissed first in both callbacks, because the user cannot
        // cancel it.
        final Dialog dialog = new AppUtils().showProgress(this);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                dialog.dismiss();
                // A non-200 code, a missing body and an empty array all count as a server error.
                // The screen stays open so the user can try again.
                if (response.code() != 200 || response.body() == null || response.body().size() == 0) {
                    new AppUtils().showSnackbar(parentLayout, "Server Error.Please try again later", UiConstants.DURATION_SHORT);
                    return;
                }
                JsonObject first = response.body().get(0).getAsJsonObject();
                Intent result = new Intent();
                result.putExtra("TransactionType", transactionType);
                // Response keeps the whole array as JSON text, while StatusCode and Message are
                // lifted from its first element. For example, a body whose first object has
                // StatusCode 001 returns 001 in the StatusCode extra.
                result.putExtra("Response", response.body().toString());
                result.putExtra("StatusCode", first.get("StatusCode").getAsString());
                result.putExtra("Message", first.get("Message").getAsString());
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                dialog.dismiss();
                new AppUtils().showSnackbar(parentLayout, "Connection Problem.Please try again later.", UiConstants.DURATION_SHORT);
            }
        });
    }
}
