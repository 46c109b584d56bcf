/*
 * Builds the create-user form. On submit it checks the inputs, packs the trimmed name, mobile
 * number and outlet into a JsonObject, and hands that to UtilMethods.Submit under the name
 * "CreateUser" along with a CustomLoader. The success callback reads the answer's msg and shows it
 * in a CustomAlertDialog.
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
 * Creates a user under the logged-in user: name, mobile number and outlet; the backend answers
 * the new user's id and password.
 */
public class CreateUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        final EditText name = findViewById(R.id.et_name), mobile = findViewById(R.id.et_number),
                outlet = findViewById(R.id.et_outlet);
        findViewById(R.id.bt_submit).setOnClickListener(v -> {
            // After trimming, the mobile number must be exactly 10 characters, so a 9-digit entry
            // such as 987654321 is refused. The outlet is not checked and may be empty.
            if (name.getText().toString().trim().isEmpty() || mobile.getText().toString().trim().length() != 10) {
                UtilMethods.INSTANCE.Error(this, "Please enter Name and a 10 digit Mobile No");
                return;
            }
            JsonObject form = new JsonObject();
            form.addProperty("name", name.getText().toString().trim());
            form.addProperty("mobileNo", mobile.getText().toString().trim());
            form.addProperty("outletName", outlet.getText().toString().trim());
            // A new CustomLoader is made on each tap, so each submission gets its own loader.
            UtilMethods.INSTANCE.Submit(this, "CreateUser", form,
                    new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen),
                    answer -> new CustomAlertDialog(this, true).Successful(((JsonObject) answer).get("msg").getAsString()));
        });
    }
}
