/*
 * Runs the main screen after login: it reads the stored login JSON to label the user and decide
 * whether the Report tab shows, then swaps bottom-bar fragments into R.id.frame. On creation and
 * on a manual refresh, DashboardApi fires a batch of UtilMethods calls for summary, balances,
 * operator types, commission, wallet type, notifications and company profile. The unread badge is
 * driven by the shared notificationCount field. It is set by GetNotifications callbacks at
 * startup, on refresh and on the local "New_Notification_Detect" broadcast, and is reduced when
 * NotificationListActivity returns. EventBus is registered only between onResume and onPause, so
 * "balanceUpdate" messages redraw the balance only while the screen is in the foreground.
 */
package com.melvevia.rupayrechargenew;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Activities.MoreFragment;
import com.melvevia.rupayrechargenew.Api.Response.AppUserListResponse;
import com.melvevia.rupayrechargenew.Fragments.Home;
import com.melvevia.rupayrechargenew.Fragments.ProfileDashboard;
import com.melvevia.rupayrechargenew.Fragments.RefreshCallBack;
import com.melvevia.rupayrechargenew.Fragments.ReportFragment;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.Notification.NotificationListActivity;
import com.melvevia.rupayrechargenew.Util.ActivityActivityMessage;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.Util.ChangePassUtils;
import com.melvevia.rupayrechargenew.Util.CustomAlertDialog;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Dashboard_new extends AppCompatActivity implements View.OnClickListener  {
     LinearLayout ll_Supportlayout;
     TextView tv_userdetail,utility,balance;
     ImageView refresh,fab;
    public View bottomlayout;
     RelativeLayout homeButton,ll_Report,profiles,ll_logout,ll_more;
    SharedPreferences myPrefs;
     /**
      * Receives the operator-type result after a manual refresh; while it is null the refresh
      * result is dropped.
      */
     public RefreshCallBack mRefreshCallBack;
    private CustomAlertDialog customAlertDialog;
    CustomLoader loader;
    ChangePassUtils mChangePassUtils;
    View notificationView;
    TextView badges_Notification;
    /**
     * Request code for the notification list, matched in onActivityResult so other results leave
     * the badge alone.
     */
    private int INTENT_NOTIFICATIONS = 538;
    /**
     * Unread count shown in the badge; callbacks overwrite it and returning from the list
     * subtracts from it.
     */
    private int notificationCount;
    /**
     * A new Handler is created on each refresh tap and used only to stop the spin animation.
     */
    Handler handler;
    /**
     * Compared with the installed versionName in getVersionInfo; while it is empty no update
     * dialog appears.
     */
    private String version = "";
    String versionName = "";
    int versionCode = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_main);
        UtilMethods.INSTANCE.setDashboardStatus(this, true);
        customAlertDialog = new CustomAlertDialog(Dashboard_new.this, true);
        mChangePassUtils = new ChangePassUtils(Dashboard_new.this);

        // Must run before anything below, since it binds every view and creates the loader that
        // ChangeFragment passes on.
        getID();
        try {
            // Failures here are swallowed so the dashboard still opens; DashboardApi requests
            // operator types again with the loader.
            UtilMethods.INSTANCE.GetOpTypes(this, null, null);
        }catch (Exception e)
        {

        }
        // Home is the first fragment; ChangeFragment also triggers a balance check on every
        // switch.
        ChangeFragment(new Home(),"Home");
        myPrefs = getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, MODE_PRIVATE);
        // A login response must already be stored, because the parsed result is dereferenced below
        // without a null check.
        String logindata = myPrefs.getString(ApplicationConstant.INSTANCE.LoginPref, "");

        Gson gson = new Gson();
        LoginResponse mLoginResponse = gson.fromJson(logindata, LoginResponse.class);
        tv_userdetail.setText(mLoginResponse.getData().getOutletName()+" ("+mLoginResponse.getData().getRoleName()+")");

        // Role IDs "3" and "2" get the Report tab; Home is visible in both branches.
        if(mLoginResponse.getData().getRoleID().equalsIgnoreCase("3") || mLoginResponse.getData().getRoleID().equalsIgnoreCase("2") ){
            ll_Report.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
        }else {
            ll_Report.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
        }
        DashboardApi(false);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity, not only while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewNotificationReciver, new IntentFilter("New_Notification_Detect"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        UtilMethods.INSTANCE.BalancecheckNew(this, loader,customAlertDialog,mChangePassUtils);
        // Paired with the unregister in onPause; EventBus throws if the same subscriber registers
        // twice.
        EventBus.getDefault().register(this);
    }



    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


    /**
     * Replaces the frame content and pushes the transaction onto the back stack under "a", so Back
     * returns to the previous tab.
     */
    public void ChangeFragment(Fragment fragment , String fragName){
        UtilMethods.INSTANCE.BalancecheckNew(this, loader,customAlertDialog,mChangePassUtils);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment).addToBackStack("a");
        fragmentTransaction.commit();
    }


    /**
     * Creates the full-screen loader, looks up each view by id, then attaches click listeners;
     * listeners need the views bound first.
     */
    private void getID() {
       loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        balance = findViewById(R.id.balance);
        bottomlayout = findViewById(R.id.bottomlayout);
        notificationView = findViewById(R.id.notificationView);
        badges_Notification = findViewById(R.id.badgesNotification);

        tv_userdetail = findViewById(R.id.tv_userdetail);
        utility = findViewById(R.id.utility);
        refresh = findViewById(R.id.refresh);
        ll_more = findViewById(R.id.ll_more);

        ll_Supportlayout = findViewById(R.id.ll_Supportlayout);
        homeButton = findViewById(R.id.homeButton);
        ll_Report = findViewById(R.id.ll_Report);
        ll_logout = findViewById(R.id.ll_logout);
        profiles = findViewById(R.id.profiles);
        fab= findViewById(R.id.fab);

        setLisener();

    }

    private void setLisener() {
        refresh.setOnClickListener(this);
        fab.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        ll_Report.setOnClickListener(this);
        profiles.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        notificationView.setOnClickListener(this);
    }


    /**
     * Outside the dashboard state the default Back pops the fragment back stack; on it, an exit
     * confirmation is shown instead.
     */
    @Override
    public void onBackPressed() {

        if (UtilMethods.INSTANCE.isOnDashboard(Dashboard_new.this)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(Dashboard_new.this, true);
            customAlertDialog.ExitWithCallBack("Do you really want to Exist?",this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each branch compares the clicked view by identity, so exactly one action runs per tap.
     */
    @Override
    public void onClick(View v) {

        if (v == notificationView) {
            Intent notificationList = new Intent(Dashboard_new.this, NotificationListActivity.class);
            startActivityForResult(notificationList,INTENT_NOTIFICATIONS);
        }
        if (v == refresh) {
            // Half-turn about the icon centre, 500 ms per cycle, repeating; the 2000 ms post below
            // stops it after about 2000 / 500 = 4 cycles, whether or not the requests have
            // finished.
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            refresh.startAnimation(rotate);
            DashboardApi(true);
            // The refresh tap also requests a number list alongside the dashboard reload.
            UtilMethods.INSTANCE.NumberList(this, null, 1);

            //Stop Update
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh.clearAnimation();
                }
            }, 2000);




        }
        if (v == fab) {

            // Toggles the support panel: when hidden it slides in and shows, otherwise it fades
            // out and is set GONE.
            if (ll_Supportlayout.getVisibility() == View.GONE) {
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left_slide);
                ll_Supportlayout.startAnimation(slideDown);
                ll_Supportlayout.setVisibility(View.VISIBLE);

            } else {
                // Animation
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                ll_Supportlayout.startAnimation(slideDown);
                ll_Supportlayout.setVisibility(View.GONE);
            }

        }
        if (v == homeButton) {
            ChangeFragment(new Home(),"Home");
        }
        if (v == ll_Report) {
            ChangeFragment(new ReportFragment(),"Report");
        }
        if (v == ll_more) {
            ChangeFragment(new MoreFragment(),"More");
        }
        if (v == profiles) {
            ChangeFragment(new ProfileDashboard(),"Profile");
        }
        if (v == ll_logout) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(Dashboard_new.this, true);
            customAlertDialog.Successfullogout("Do you really want to Logout?",this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned extra is read only on RESULT_OK; for example, 5 unread minus 2 read gives a
        // badge of 3.
        if (requestCode == INTENT_NOTIFICATIONS && resultCode == RESULT_OK) {
            notificationCount = notificationCount - data.getIntExtra("Notification_Count",0);
            setNotificationCount();
        }

    }

    /**
     * A new-notification broadcast refetches the full count from the server instead of
     * incrementing locally.
     */
    private BroadcastReceiver mNewNotificationReciver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UtilMethods.INSTANCE.GetNotifications(Dashboard_new.this, new UtilMethods.ApiCallBack() {
                @Override
                public void onSucess(Object object) {
                    notificationCount =(int) object;
                    setNotificationCount();
                }
            });
        }
    };

    /**
     * Zero hides the badge; 1 to 99 show the number; anything above 99, for example 150, shows
     * "99+".
     */
    void setNotificationCount() {
        if (notificationCount!=0) {
            badges_Notification.setVisibility(View.VISIBLE);
            if (notificationCount > 99)
                badges_Notification.setText("99+");
             else
                badges_Notification.setText(""+notificationCount);
        }
        else
            badges_Notification.setVisibility(View.GONE);
    }


    /**
     * Does nothing but show a network error when offline. A refresh adds a forced balance check
     * and a summary call before the shared requests, and after them an operator-type request whose
     * result goes to mRefreshCallBack.
     */
    public void DashboardApi(boolean isRefresh)
    {
        if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
            try {
                if (isRefresh) {
                    UtilMethods.INSTANCE.BalancecheckNew(Dashboard_new.this, loader,customAlertDialog,mChangePassUtils);
                    UtilMethods.INSTANCE.SummaryDashboard(Dashboard_new.this, loader);

                }

                UtilMethods.INSTANCE.SummaryDashboard(Dashboard_new.this, loader);
                UtilMethods.INSTANCE.Balancecheck(Dashboard_new.this, loader);
                UtilMethods.INSTANCE.GetOpTypes(this, loader,null);
                UtilMethods.INSTANCE.MyCommission(Dashboard_new.this, loader);
                UtilMethods.INSTANCE.WalletType(Dashboard_new.this, loader);
                UtilMethods.INSTANCE.GetNotifications(Dashboard_new.this, new UtilMethods.ApiCallBack() {
                    @Override
                    public void onSucess(Object object) {
                        notificationCount =(int) object;
                        setNotificationCount();
                    }
                });

                // The company profile comes from a local cache and is fetched only when the cache
                // is missing or has no profile.
                AppUserListResponse appUserListResponse = new Gson().fromJson(UtilMethods.INSTANCE.getCompanyProfile(this), AppUserListResponse.class);
                if (appUserListResponse == null || (appUserListResponse != null && appUserListResponse.getCompanyProfile() == null)) {
                    UtilMethods.INSTANCE.GetCompanyProfile(this, null);
                }
                if (isRefresh) {
                    UtilMethods.INSTANCE.GetOpTypes(Dashboard_new.this, null, new UtilMethods.ApiCallBack() {
                        @Override
                        public void onSucess(Object object) {
                            if (mRefreshCallBack != null) {
                                mRefreshCallBack.onRefresh(object);
                            }
                        }
                    });
                }
            } catch (Exception ea) {
                ea.printStackTrace();
            }
        }else {
            UtilMethods.INSTANCE.NetworkError(Dashboard_new.this,getResources().getString(R.string.err_msg_network_title),getResources().getString(R.string.err_msg_network));
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewNotificationReciver);
        super.onDestroy();
    }

    /**
     * Delivered only while registered, between onResume and onPause; the message text is matched
     * ignoring case.
     */
    @Subscribe
    public void onActivityActivityMessage(ActivityActivityMessage message) {
        if (message.getMessage().equalsIgnoreCase("balanceUpdate")) {
            SetBalance();

        }
    }

    /**
     * Reads the balance JSON from a preference file separate from the login one and parses it as a
     * LoginResponse. The text is formatted as " <rupiya string>. <balance>", with utility fixed at
     * 0. Missing or malformed data throws and is swallowed, leaving the previous text shown.
     */
    public void SetBalance() {
        try {
            SharedPreferences balancePrefs = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
            String balancepref = balancePrefs.getString(ApplicationConstant.INSTANCE.balancePref, "");
            Gson gson = new Gson();
            LoginResponse mLoginResponse = gson.fromJson(balancepref, LoginResponse.class);
            String balance2 = mLoginResponse.getData().getBalance();
            balance.setText(" " + getResources().getString(R.string.rupiya) + ". " + balance2);
            utility.setText( "Utility : "+getResources().getString(R.string.rupiya) + ". 0");

        } catch (Exception ex) {

        }
    }


    /**
     * Reads the installed version name and code. It shows a cancelable update dialog only when
     * version is non-empty and differs from versionName. OK opens the store and then dismisses the
     * dialog.
     */
    private void getVersionInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;


            if (version != null && version.length() > 0 && !version.equals(versionName)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Alert ! NEW UPDATE AVAILABLE");
                builder.setCancelable(true);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                goToVersionUpdate();
                                dialog.dismiss();
                            }
                        });

                builder.show();

            }
            Log.e("vers", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries the store app's market: URI first; if no activity handles it, the
     * ActivityNotFoundException falls back to the Play Store web page. Both use request code 41.
     */
    private void goToVersionUpdate() {

        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.melvevia.rupayrechargenew")), 41);
        } catch (ActivityNotFoundException anfe) {

            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.melvevia.rupayrechargenew")), 41);
        }

    }


}
