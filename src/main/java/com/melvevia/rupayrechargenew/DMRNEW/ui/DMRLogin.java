/*
 * Fragment whose submit button checks the typed sender number and posts it as senderNo under the
 * DMRSenderLogin action, through UtilMethods.Submit with a full-screen loader. The answer is then
 * written into the name label. Nothing is kept between submits; each tap builds and sends a fresh
 * form.
 */
package com.melvevia.rupayrechargenew.DMRNEW.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

/**
 * Money transfer: the sender logs in with the mobile number; the backend answers the sender's
 * name and remaining monthly limit.
 */
public class DMRLogin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dmr_login, container, false);
        // Passes false to the shared dashboard status, as the profile and report screens also do
        // when they open.
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), false);
        final EditText number = view.findViewById(R.id.et_number);
        final TextView sender = view.findViewById(R.id.tv_name);
        view.findViewById(R.id.bt_submit).setOnClickListener(v -> {
            // Counts the characters of the trimmed text, so "98765 43210" (11 characters) is
            // refused while " 9876543210 " is accepted.
            if (number.getText().toString().trim().length() != 10) {
                UtilMethods.INSTANCE.Error(getActivity(), "Please enter a 10 digit Mobile No");
                return;
            }
            JsonObject form = new JsonObject();
            form.addProperty("senderNo", number.getText().toString().trim());
            UtilMethods.INSTANCE.Submit(getActivity(), "DMRSenderLogin", form,
                    new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), answer -> {
                        JsonObject body = (JsonObject) answer;
                        // Both keys are read as strings. For example, senderName "A Kumar" with
                        // remainingLimit "25000" shows as two lines: the name, then "Remaining
                        // limit:" with the rupiya string and 25000.
                        sender.setText(body.get("senderName").getAsString() + "\nRemaining limit: "
                                + getString(R.string.rupiya) + " " + body.get("remainingLimit").getAsString());
                    });
        });
        return view;
    }
}
