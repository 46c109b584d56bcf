/*
 * Names the Snackbar duration DashboardActivity uses for its error messages.
 */
package maha;

import android.support.design.widget.Snackbar;

public class UiConstants {

    public static final int DURATION_SHORT = Snackbar.LENGTH_SHORT;
}
