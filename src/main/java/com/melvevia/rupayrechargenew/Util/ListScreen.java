/*
 * Fills the inherited list screen with the names of operators whose opType equals the intent's
 * opType extra. The operators are read from the number list that UtilMethods.NumberList caches in
 * preferences. lines and onPick share the operators list, whose order matches the shown names, so
 * lines must run before any pick. The tapped operator's fields go back to the caller and the
 * screen closes.
 */
package com.melvevia.rupayrechargenew.Util;

import android.content.Intent;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Activities.ListActivity;
import com.melvevia.rupayrechargenew.Api.Response.NumberListResponse;
import com.melvevia.rupayrechargenew.Fragments.dto.OperatorList;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators of one service (extra opType) from the stored number list; the chosen one goes
 * back with result code 1: selected, selectedId, startwith, Min, Max, length, AccountName,
 * AccountRemark and Icon.
 */
public class ListScreen extends ListActivity {

    /**
     * Filled by lines in the same order as the names it returns, so one list position indexes
     * both.
     */
    private final List<OperatorList> operators = new ArrayList<>();

    @Override
    protected List<String> lines() {
        // With nothing cached, Gson yields null and the screen shows no rows.
        NumberListResponse numberList = new Gson().fromJson(
                new Preferences(this).getString(ApplicationConstant.INSTANCE.numberListPref), NumberListResponse.class);
        List<String> names = new ArrayList<>();
        if (numberList != null) {
            for (OperatorList operator : numberList.getData().getOperators()) {
                // Exact, case-sensitive match against the caller's opType extra.
                if (operator.getOpType().equals(getIntent().getStringExtra("opType"))) {
                    operators.add(operator);
                    names.add(operator.getName());
                }
            }
        }
        return names;
    }

    @Override
    protected void onPick(int position) {
        OperatorList operator = operators.get(position);
        // The oid is parsed to an int, so it must hold a decimal number; e.g. "12" is sent as 12.
        setResult(1, new Intent()
                .putExtra("selected", operator.getName())
                .putExtra("selectedId", Integer.parseInt(operator.getOid()))
                .putExtra("startwith", operator.getStartWith())
                .putExtra("Min", operator.getMin())
                .putExtra("Max", operator.getMax())
                .putExtra("length", operator.getLength())
                .putExtra("AccountName", operator.getAccountName())
                .putExtra("AccountRemark", operator.getAccountRemak())
                .putExtra("Icon", operator.getImage()));
        // Finishing hands the result back to the calling screen.
        finish();
    }
}
