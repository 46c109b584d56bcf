/*
 * Activity that checks the typed credentials and the network, shows a loader and sends a
 * LoginRequest through the shared Retrofit client. The answer is handled on the main thread. On
 * success it writes the whole LoginResponse as JSON, starts the number list fetch and opens the
 * dashboard. Any failure leaves the user on this screen with a message.
 */
package com.melvevia.rupayrechargenew.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Api.Request.LoginRequest;
import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.ApiClient;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.Util.EndPointInterface;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: sends the user id and password to the backend, stores its LoginResponse under
 * LoginPref, fetches the number list and opens the dashboard. A stored login opens it at once.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUserId, etPassword;
    private CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored login skips setContentView, so the fields stay unset; onClick cannot run on
        // this path because no button exists.
        if (UtilMethods.INSTANCE.getLoginPref(this) != null) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        etUserId = findViewById(R.id.et_userId);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.bt_login).setOnClickListener(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    private void openDashboard() {
        startActivity(new Intent(this, Dashboard_new.class));
        // finish() drops this screen, so pressing back from the dashboard does not return to
        // login.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the user ID is trimmed; the password is sent exactly as typed, spaces included.
        String userId = etUserId.getText().toString().trim(), password = etPassword.getText().toString();
        if (userId.isEmpty() || password.isEmpty()) {
            UtilMethods.INSTANCE.Error(this, "Please enter User Id and Password");
            return;
        }
        if (!UtilMethods.INSTANCE.isNetworkAvialable(this)) {
            UtilMethods.INSTANCE.NetworkError(this, getString(R.string.err_msg_network_title), getString(R.string.err_msg_network));
            return;
        }
        // The loader is shown only after both checks pass, so refused input never flashes it.
        loader.show();
        // Passes the literal "1.1", the app ID, and the device IMEI and serial number from
        // UtilMethods.
        LoginRequest request = new LoginRequest(userId, password, ApplicationConstant.INSTANCE.APP_ID,
                UtilMethods.INSTANCE.getIMEI(this), "1.1", UtilMethods.INSTANCE.getSerialNo(this));
        ApiClient.getClient().create(EndPointInterface.class).Login(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Dismissed before any branch, so the loader never stays on screen.
                loader.dismiss();
                LoginResponse login = response.body();
                // Only statuscode 1 counts as success. Statuscode 0 shows the backend's msg, and a
                // null body, which Retrofit gives for a non-2xx reply, shows the fixed server
                // error.
                if (login == null || login.getStatuscode() != 1) {
                    UtilMethods.INSTANCE.Error(LoginActivity.this, login == null ? "Server Error.Please try again later" : login.getMsg());
                    return;
                }
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE).edit()
                        .putString(ApplicationConstant.INSTANCE.LoginPref, new Gson().toJson(login)).apply();
                // Starts the number list fetch before the dashboard opens; its result is not
                // awaited here.
                UtilMethods.INSTANCE.NumberList(LoginActivity.this, null, 1);
                openDashboard();
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                loader.dismiss();
                // Every call failure, timeouts included, shows the same network error dialog.
                UtilMethods.INSTANCE.NetworkError(LoginActivity.this, getString(R.string.err_msg_network_title), getString(R.string.err_msg_network));
            }
        });
    }
}
