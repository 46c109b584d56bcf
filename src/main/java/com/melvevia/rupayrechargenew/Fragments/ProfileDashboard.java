/*
 * Fragment that reuses the generic list layout. It parses the stored login JSON, takes its
 * LoginData and shows four fixed lines in a simple ListView: name, outlet, role and user ID.
 */
package com.melvevia.rupayrechargenew.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Login.dto.LoginData;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.UtilMethods;

import java.util.Arrays;

/**
 * The logged-in user's profile, from the stored login.
 */
public class ProfileDashboard extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list, container, false);
        // Passes false to the shared dashboard status, as the other sub-screens do.
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), false);
        ((TextView) view.findViewById(R.id.title)).setText("Profile");
        // Expects the login preference to hold a LoginResponse stored by LoginActivity, whose data
        // block supplies every line. The empty view set below shows only when there are no rows,
        // and the four lines built here always give rows.
        LoginData user = new Gson().fromJson(UtilMethods.INSTANCE.getLoginPref(getActivity()), LoginResponse.class).getData();
        ((ListView) view.findViewById(R.id.list)).setEmptyView(view.findViewById(R.id.empty));
        ((ListView) view.findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList("Name: " + user.getName(),
                "Outlet: " + user.getOutletName(), "Role: " + user.getRoleName(), "User Id: " + user.getUserID())));
        return view;
    }
}
