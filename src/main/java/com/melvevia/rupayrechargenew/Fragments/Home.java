/*
 * Builds the home dashboard: a banner pager with dot indicators and auto-scroll, a scrolling news
 * line, and a four-column grid of service tiles whose list depends on the logged-in role.
 * onCreateView reads the stored login, binds views in getId (which also starts the banner and news
 * requests), then fills the grid from the cached operator types and fetches them again through
 * UtilMethods when the cache lacks them. A tile tap reaches openNewScreen with an action code that
 * opens a recharge, report or payment screen, swaps in the money-transfer fragment, or, for AEPS,
 * fetches BC details and launches the AEPS library, whose result is handled in onActivityResult.
 * While resumed, the fragment listens on EventBus for summary figures, and the hosting
 * Dashboard_new can push fresh operator types through onRefresh.
 */
package com.melvevia.rupayrechargenew.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Activities.AppUserListActivity;
import com.melvevia.rupayrechargenew.Activities.CreateUserActivity;
import com.melvevia.rupayrechargenew.Activities.DMRReport;
import com.melvevia.rupayrechargenew.Activities.DisputeReport;
import com.melvevia.rupayrechargenew.Activities.FundOrderPendingActivity;
import com.melvevia.rupayrechargenew.Activities.FundRecReport;
import com.melvevia.rupayrechargenew.Activities.FundReqReport;
import com.melvevia.rupayrechargenew.Activities.LedgerReport;
import com.melvevia.rupayrechargenew.Activities.PaymentRequest;
import com.melvevia.rupayrechargenew.Activities.RechargeActivity;
import com.melvevia.rupayrechargenew.Activities.RechargeHistory;
import com.melvevia.rupayrechargenew.Activities.RechargeProviderActivity;
import com.melvevia.rupayrechargenew.Activities.UserDayBookActivity;
import com.melvevia.rupayrechargenew.Api.Object.Banners;
import com.melvevia.rupayrechargenew.Api.Request.BasicRequest;
import com.melvevia.rupayrechargenew.Api.Response.AppUserListResponse;
import com.melvevia.rupayrechargenew.Api.Response.Data;
import com.melvevia.rupayrechargenew.Api.Response.RechargeResponse;
import com.melvevia.rupayrechargenew.CommissionSlab.ui.CommissionScreen;
import com.melvevia.rupayrechargenew.DMRNEW.ui.DMRLogin;
import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.Fragments.Adapter.DashboardOptionListAdapter;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.ApiClient;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.Util.BCDetail;
import com.melvevia.rupayrechargenew.Util.BCDetailResponse;
import com.melvevia.rupayrechargenew.Util.CustomAlertDialog;
import com.melvevia.rupayrechargenew.Util.EndPointInterface;
import com.melvevia.rupayrechargenew.Util.FragmentActivityMessage;
import com.melvevia.rupayrechargenew.Util.OpTypeResponse;
import com.melvevia.rupayrechargenew.Util.Summary;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;
import com.melvevia.rupayrechargenew.usefull.Preferences;
import com.tapits.fingpay.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.briradex.aepslib.DashboardActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener for the refresh icon and RefreshCallBack so the host can deliver
 * operator types. The fragment must be attached to a Dashboard_new, because onAttach casts the
 * context to that class.
 */
public class Home extends Fragment implements View.OnClickListener, RefreshCallBack {
    /**
     * Static, so every Home instance shares it; BannerApi replaces it with one dot per banner, and
     * the page listener indexes it by page position, so its length must match the pager adapter's
     * count.
     */
    public static TextView[] mDotsText;
    public static TextView tv_error;
    /**
     * Holds the banners from the latest successful banner answer; it is cleared and refilled
     * rather than replaced, so an adapter built from it keeps pointing at the same list object.
     */
    public ArrayList<Banners> bannerList=new ArrayList<>();
    TextView tv_userdetail;
    LinearLayout profile;
    LinearLayout support;
    LinearLayout dotsCount;
    LinearLayout ll_logout;
    LinearLayout ll_summaryDashboard;
    /**
     * Set to the banner adapter's count once banners load and used as the loop bound for the dots;
     * it is null until then, and only code that runs after it is set reads it.
     */
    Integer mDotsCount;
    TextView openingBalance,todaysPurchase;
    TextView todaysEarning, todaysSuccess, todaysFailed, todaysExpected;
    ViewPager mViewPager;
    RecyclerView rechargeRecyclerView;
    WebView NewsWeb;
    Dialog alertDialog;
    DashboardOptionListAdapter mDashboardOptionListAdapter;
    SharedPreferences myPrefs;
    /**
     * Parsed in onCreateView from the stored login JSON; onRefresh reads its role ID, so onRefresh
     * depends on onCreateView having run first.
     */
    LoginResponse LoginPrefResponse;
    CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Refers to the Handler of the most recent auto-scroll tick, because postDelayedScrollNext
     * replaces it on every call; onDestroyView clears pending work on this one.
     */
    Handler handler;
    AlertDialog.Builder alertDialog1;
    /**
     * Chooses which list the grid adapter receives: the assigned operator types when true, the
     * report service list when false; the role check sets it before each adapter is built.
     */
    boolean isRechargeViewEnable;
    TextView tv_title;
    int AEPSFLAG=0;
    EditText emailaddr;
    private String version="";
    String versionName="";
    int versionCode=-1;
    ImageView refreshOperator;
    CustomLoader loader ;
    Preferences pref;
    Button Notification;
    private int notificationCount;

    /**
     * Request code for the AEPS DashboardActivity launch in showBCDetail, matched first in
     * onActivityResult.
     */
    private static final int INTENT_CODE = 0; // Intent Code

    String wallet = "1";

    BCDetailResponse bcDetail2 = new BCDetailResponse();
    RechargeResponse bcDetail = new RechargeResponse();
    /**
     * Second request code handled in onActivityResult; its result extras are MESSAGE, RRN,
     * TRANS_TYPE, TRANS_AMOUNT, BALANCE_AMOUNT and TRANS_STATUS rather than the AEPS JSON
     * response.
     */
    private static final int CODE = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching (false), since the framework adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.cell_home_fragment, container, false);
        try {
            // Starts an operator-type fetch with no loader and no callback, so its answer is not
            // handed back here; any exception is swallowed so the screen still builds.
            UtilMethods.INSTANCE.GetOpTypes(getActivity(), null, null);
        } catch (Exception e) {
        }
        // Marks the dashboard as showing; onResume sets the same flag again each time the fragment
        // comes back to the front.
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), true);
        freeMemory();
        pref = new Preferences(getActivity());
        // getId must run before DashboardApi, because it creates the loader that DashboardApi
        // passes to GetOpTypes and MyCommission, and before the login lines below, because it
        // looks up tv_userdetail.
        getId(view);

        DashboardApi();

        myPrefs = getActivity().getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE);
        // An empty or missing login string makes Gson return null, and the getData calls below
        // would then throw, so a saved login is a precondition for building this screen.
        String loginResponse = myPrefs.getString(ApplicationConstant.INSTANCE.LoginPref, "");
        LoginPrefResponse = new Gson().fromJson(loginResponse, LoginResponse.class);
        // Shows the name followed by the role in brackets; a name X with role name Y is shown as
        // "X (Y)".
        tv_userdetail.setText(LoginPrefResponse.getData().getName() + " (" + LoginPrefResponse.getData().getRoleName() + ")");
        Log.e("role", "setDashboardData   " + LoginPrefResponse.getData().getRoleID());

        // Role ID 3 or 2, compared without regard to case, gets the recharge title and the
        // assigned operator types; every other role gets the reports title and the report service
        // list.
        if (LoginPrefResponse.getData().getRoleID().equalsIgnoreCase("3") || LoginPrefResponse.getData().getRoleID().equalsIgnoreCase("2")) {
            tv_title.setText(getActivity().getResources().getString(R.string.Recharge_string));
            isRechargeViewEnable = true;

            // Reads the operator types cached by UtilMethods; if they are absent or the assigned
            // list is empty, setRetailerDashboardData starts a fetch and fills the grid when the
            // answer arrives.
            setRetailerDashboardData(new Gson().fromJson(UtilMethods.INSTANCE.GetOperatortypes(getActivity()), OpTypeResponse.class));
        } else {
            tv_title.setText(getActivity().getResources().getString(R.string.reports));
            isRechargeViewEnable = false;
            Log.e("role", "" + LoginPrefResponse.getData().getRoleID());
            // This path treats a present but empty assigned list as usable and builds the grid at
            // once, unlike the retailer path, which fetches again in that case.
            setDashboardData(new Gson().fromJson(UtilMethods.INSTANCE.GetOperatortypes(getActivity()), OpTypeResponse.class));
        }
        // The summary block ends up hidden on every path here: role 3, any other role, and a
        // failure while reading the role.
        try {
            if (LoginPrefResponse.getData().getRoleID().equalsIgnoreCase("3")) {
                ll_summaryDashboard.setVisibility(View.GONE);
            } else {
                ll_summaryDashboard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ll_summaryDashboard.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A null response, null data or an empty assigned list counts as missing. When data is
     * non-null, getAssignedOpTypes is assumed to be non-null.
     */
    private static boolean hasAssignedTypes(OpTypeResponse mOpTypeResponse) {
        return mOpTypeResponse != null && mOpTypeResponse.getData() != null && mOpTypeResponse.getData().getAssignedOpTypes().size() > 0;
    }

    /**
     * Unlike setRetailerDashboardData, this uses the distributor report list when the recharge
     * view is off. A null response, null data or an empty assigned list starts a new fetch, and
     * this method is called again with the result if it has assigned types. With no network it
     * shows the error instead.
     */
    private void setDisDashboardData(OpTypeResponse mOpTypeResponse) {
        if (hasAssignedTypes(mOpTypeResponse)) {
            mDashboardOptionListAdapter = new DashboardOptionListAdapter(isRechargeViewEnable ? mOpTypeResponse.getData().getAssignedOpTypes() : mOpTypeResponse.getData().getShowableDisReportSerive(), getActivity(), new DashboardOptionListAdapter.ClickView() {
                @Override
                public void onClick(int clickAction) {
                    openNewScreen(clickAction);
                }
            });
            rechargeRecyclerView.setAdapter(mDashboardOptionListAdapter);
        } else {
            if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
                try {
                    UtilMethods.INSTANCE.GetOpTypes(getActivity(), null, new UtilMethods.ApiCallBack() {
                        @Override
                        public void onSucess(Object data) {
                            if (hasAssignedTypes((OpTypeResponse) data))
                                setDisDashboardData((OpTypeResponse) data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
            }
        }
    }

    /**
     * Same fallback rule as setDisDashboardData: an empty assigned list counts as missing and
     * causes one more fetch, whose answer is shown only if it has assigned types.
     */
    private void setRetailerDashboardData(OpTypeResponse mOpTypeResponse) {
        if (hasAssignedTypes(mOpTypeResponse)) {
            // The click callback built here forwards a tile's action code to openNewScreen, so
            // every tile on this grid is dispatched there.
            mDashboardOptionListAdapter = new DashboardOptionListAdapter(isRechargeViewEnable ? mOpTypeResponse.getData().getAssignedOpTypes() : mOpTypeResponse.getData().getShowableOtherReportSerive(), getActivity(), new DashboardOptionListAdapter.ClickView() {
                @Override
                public void onClick(int clickAction) {
                    openNewScreen(clickAction);
                }
            });
            rechargeRecyclerView.setAdapter(mDashboardOptionListAdapter);
        } else {
            // Without a network no fetch starts; the grid keeps whatever adapter it had and the
            // network error dialog is shown.
            if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
                try {
                    UtilMethods.INSTANCE.GetOpTypes(getActivity(), null, new UtilMethods.ApiCallBack() {
                        @Override
                        public void onSucess(Object data) {
                            if (hasAssignedTypes((OpTypeResponse) data))
                                setRetailerDashboardData((OpTypeResponse) data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
            }
        }
    }

    private void setDashboardData(OpTypeResponse mOpTypeResponse) {

        // Only a null response or null data leads to a fetch; a response whose assigned list is
        // empty still builds an adapter, which gives an empty grid.
        if (mOpTypeResponse != null && mOpTypeResponse.getData() != null) {
            mDashboardOptionListAdapter = new DashboardOptionListAdapter(isRechargeViewEnable ? mOpTypeResponse.getData().getAssignedOpTypes() : mOpTypeResponse.getData().getShowableOtherReportSerive(), getActivity(), new DashboardOptionListAdapter.ClickView() {
                @Override
                public void onClick(int clickAction) {
                    openNewScreen(clickAction);
                }
            });
            rechargeRecyclerView.setAdapter(mDashboardOptionListAdapter);

        } else {
            if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
                try {
                    UtilMethods.INSTANCE.GetOpTypes(getActivity(), null, new UtilMethods.ApiCallBack() {
                        @Override
                        public void onSucess(Object data) {
                            // The answer is passed straight back without a check, so a null answer
                            // reaches the null branch again and, while the network is up, starts
                            // another fetch.
                            setDashboardData((OpTypeResponse) data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
            }
        }

    }

    private void getId(View view) {
        // A translucent full-screen loader shared with DashboardApi; it is created first in getId
        // so it exists before any request that uses it.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Looked up in the activity's layout rather than in the fragment view, so the host
        // activity's layout must contain R.id.tv_userdetail by the time this runs.
        tv_userdetail = (TextView) getActivity().findViewById(R.id.tv_userdetail);
        tv_title = (TextView) view.findViewById(R.id.title);
        openingBalance = (TextView) view.findViewById(R.id.openingBalance);
        todaysPurchase = (TextView) view.findViewById(R.id.todaysPurchase);
        todaysEarning = (TextView) view.findViewById(R.id.todaysEarning);
        todaysSuccess = (TextView) view.findViewById(R.id.todaysSuccess);
        todaysFailed = (TextView) view.findViewById(R.id.todaysFailed);
        todaysExpected = (TextView) view.findViewById(R.id.todaysExpected);
        ll_summaryDashboard = (LinearLayout) view.findViewById(R.id.summaryDashboard);
        NewsWeb= (WebView) view.findViewById(R.id.News);
        // Loads a scrolling welcome line built from the app name into the news WebView; NewsApi at
        // the end of getId is handed the same WebView.
        String html = "<Marquee>Welcome to "+getResources().getString(R.string.app_name)+"<Marquee>";
        NewsWeb.loadData(html, "text/html", "UTF-8");
        rechargeRecyclerView = (RecyclerView) view.findViewById(R.id.rechargeRecyclerView);
        // Four tiles per row; the adapter's list length decides how many rows appear, e.g. 10
        // tiles give three rows with two tiles in the last.
        rechargeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        dotsCount = (LinearLayout) view.findViewById(R.id.image_count);
        refreshOperator= (ImageView) view.findViewById(R.id.refreshOperator);
        // The listener and the two network requests start only after every view above is bound,
        // because their callbacks write to the pager, the dot row and the WebView.
        setListners();
        BannerApi();
        UtilMethods.INSTANCE.NewsApi(getActivity(),false,NewsWeb);
    }

    public void BannerApi(){
        try {

            // Builds the Retrofit service and a BasicRequest from the stored login: user ID, login
            // type, app ID, IMEI, an empty field, a fixed version literal, serial number and both
            // session values.
            EndPointInterface mApiService = ApiClient.getClient().create(EndPointInterface.class);
            String loginPref = UtilMethods.INSTANCE.getLoginPref(getActivity());
            LoginResponse mLoginResponse = new Gson().fromJson(loginPref, LoginResponse.class);

            BasicRequest basicRequest = new BasicRequest(mLoginResponse.getData().getUserID(),mLoginResponse.getData().getLoginTypeID(),ApplicationConstant.INSTANCE.APP_ID,UtilMethods.INSTANCE.getIMEI(getActivity()),"","1.1",UtilMethods.INSTANCE.getSerialNo(getActivity()),mLoginResponse.getData().getSessionID(),mLoginResponse.getData().getSession());

            Call<AppUserListResponse> mCall = mApiService.GetAppBanner(basicRequest);
            // On Android, Retrofit runs the call off the main thread and delivers the callbacks on
            // the main thread, so onResponse can touch views directly.
            mCall.enqueue(new Callback<AppUserListResponse>() {
                @Override
                public void onResponse(Call<AppUserListResponse> call, Response<AppUserListResponse> response) {
                    // Gson turns a null body into the text null, so this log line does not throw
                    // when the server sends no body.
                    Log.e("balance", "is : " + new Gson().toJson(response.body()).toString());
                    try {
                        // Banners are shown only when the body exists, statuscode is 1 and the
                        // banner list is non-empty; any other answer leaves the pager as it was,
                        // and any exception raised inside is swallowed without a message.
                        if (response.body()!=null){

                            if (response.body().getStatuscode()==1) {

                                if (response.body()
                                        .getBanners()!=null &&
                                        response.body().getBanners().size()>0){

                                    bannerList.clear();
                                    bannerList.addAll(response.body().getBanners());
                                    if (bannerList!=null && bannerList.size()>0) {
                                        mCustomPagerAdapter = new CustomPagerAdapter(bannerList,getActivity());
                                        mViewPager.setAdapter(mCustomPagerAdapter);
                                        // Keeps every banner page alive; with 5 banners all 5
                                        // pages stay built, so swiping back and forth never
                                        // rebuilds one.
                                        mViewPager.setOffscreenPageLimit(mCustomPagerAdapter.getCount());

                                        // One dot per page: 3 banners make 3 grey bold dots
                                        // appended to the image_count row, in page order.
                                        mDotsCount = mViewPager.getAdapter().getCount();
                                        mDotsText = new TextView[mDotsCount];

                                        for (int i = 0; i < mDotsCount; i++) {
                                            mDotsText[i] = new TextView(getActivity());
                                            mDotsText[i].setText(".");
                                            mDotsText[i].setTextSize(50);
                                            mDotsText[i].setTypeface(null, Typeface.BOLD);
                                            mDotsText[i].setTextColor(getResources().getColor(R.color.light_grey));
                                            dotsCount.addView(mDotsText[i]);
                                        }

                                        // onPageScrolled fires during drags and settles, so the
                                        // highlight follows the page: every dot is greyed, then
                                        // mDotsText[position] is coloured; while moving from page
                                        // 1 to page 2, position stays 1 until page 2 is fully
                                        // reached.
                                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                for (int i = 0; i < mDotsCount; i++) {
                                                    mDotsText[i].setTextColor(getResources().getColor(R.color.light_grey));
                                                }
                                                mDotsText[position].setTextColor(getResources().getColor(R.color.colorPrimary));
                                            }

                                            @Override
                                            public void onPageSelected(int position) {

                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });

                                        // Auto-scroll starts only after a non-empty adapter is
                                        // set, and each tick checks the adapter again before
                                        // moving the page.
                                        postDelayedScrollNext();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // A failed call shows nothing and leaves the pager without banners.
                @Override
                public void onFailure(Call<AppUserListResponse> call, Throwable t) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void DashboardApi() {
        // Without a network neither request starts and the network error dialog is shown instead.
        if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
            try {
                // Passes the loader created in getId to both calls; GetOpTypes gets no callback
                // here, so its answer is not returned to this fragment by this call.
                UtilMethods.INSTANCE.GetOpTypes(getActivity(), loader, null);
                UtilMethods.INSTANCE.MyCommission(getActivity(),loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
        }
    }

    private void setListners() {
        // Only the refresh icon is registered, so onClick receives clicks from that view alone.
        refreshOperator.setOnClickListener(this);
    }

    /**
     * Each action code matches at most one of the separate if blocks below, and an unknown code
     * does nothing. Codes 1 to 6, 16 and 18 first ask CheckActiveOperator with a service name and
     * show the NotAuthorized error when it returns false.
     */
    void openNewScreen(int ClickType) {
        if (ClickType == 1) {

            // Prepaid and Postpaid share RechargeActivity; the Recharge extra tells that screen
            // which of the two to run.
            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "Prepaid")){
                Intent RechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                RechargeIntent.putExtra("Recharge", "Prepaid");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }
        if (ClickType == 2) {
            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "Postpaid")){
                Intent RechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                RechargeIntent.putExtra("Recharge", "Postpaid");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }
        if (ClickType == 3) {

            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "DTH")){
                // The bill-type services share RechargeProviderActivity and differ only in the
                // lowercase from extra; code 3 sends dth, code 5 sends electricity and code 16
                // sends broadband.
                Intent RechargeIntent = new Intent(getActivity(), RechargeProviderActivity.class);
                RechargeIntent.putExtra("from", "dth");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }
        if (ClickType == 4) {

            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "Landline")){
                Intent RechargeIntent = new Intent(getActivity(), RechargeProviderActivity.class);
                RechargeIntent.putExtra("from", "landline");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }
        if (ClickType == 5) {

            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "Electricity")){
                Intent RechargeIntent = new Intent(getActivity(), RechargeProviderActivity.class);
                RechargeIntent.putExtra("from", "electricity");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }
        if (ClickType == 6) {

            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "Gas")){
                Intent RechargeIntent = new Intent(getActivity(), RechargeProviderActivity.class);
                RechargeIntent.putExtra("from", "gas");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }
        if(ClickType==14){
           // Code 14 swaps the DMRLogin fragment into the frame container instead of starting an
           // activity, with Dmr as the back-stack name.
           ChangeFragmemt(new DMRLogin(),"Dmr");
        }

        if (ClickType == 16) {

            if(UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "Broadband")){
                Intent RechargeIntent = new Intent(getActivity(), RechargeProviderActivity.class);
                RechargeIntent.putExtra("from", "broadband");
                startActivity(RechargeIntent);
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));

        }

        // Code 17 opens the water provider screen with no active-operator check, unlike the other
        // bill services.
        if (ClickType == 17) {
                Intent RechargeIntent = new Intent(getActivity(), RechargeProviderActivity.class);
                RechargeIntent.putExtra("from", "water");
                startActivity(RechargeIntent);
        }

        // AEPS: the BC details from the backend go on to the AEPS screens (showBCDetail).
        if (ClickType == 18) {
            if (UtilMethods.INSTANCE.CheckActiveOperator(getActivity(), "AEPS")) {
                // Builds the request with UtilMethods.basicRequest; only a body with statuscode 1
                // goes on, and it is serialised back to JSON so showBCDetail can parse it again as
                // a RechargeResponse.
                ApiClient.getClient().create(EndPointInterface.class).GetBCDetail(UtilMethods.INSTANCE.basicRequest(getActivity())).enqueue(new Callback<BCDetailResponse>() {
                    @Override
                    public void onResponse(Call<BCDetailResponse> call, Response<BCDetailResponse> response) {
                        if (response.body() != null && response.body().getStatuscode() == 1)
                            showBCDetail(new Gson().toJson(response.body()));
                        else
                            UtilMethods.INSTANCE.Error(getActivity(), response.body() == null ? "Server Error.Please try again later" : response.body().getMsg());
                    }

                    @Override
                    public void onFailure(Call<BCDetailResponse> call, Throwable t) {
                        // A transport failure shows the network error dialog, and no AEPS screen
                        // opens.
                        UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
                    }
                });
            }
            else UtilMethods.INSTANCE.Error(getActivity(), getResources().getString(R.string.NotAuthorized));
        }

        // Codes 100 and 110 open the same PaymentRequest screen. The codes from 100 up open report
        // and account screens with FLAG_ACTIVITY_SINGLE_TOP, so a screen already at the top of the
        // task is reused rather than stacked again.
        if (ClickType == 100 || ClickType == 110) {
            Intent RechargeIntent = new Intent(getActivity(), PaymentRequest.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(RechargeIntent);
        }
        if (ClickType == 101) {
            Intent RechargeIntent = new Intent(getActivity(), RechargeHistory.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 102) {
            Intent RechargeIntent = new Intent(getActivity(), LedgerReport.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 103) {
            Intent RechargeIntent = new Intent(getActivity(), FundReqReport.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 104) {
            Intent RechargeIntent = new Intent(getActivity(), DisputeReport.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 105) {
            Intent RechargeIntent = new Intent(getActivity(), DMRReport.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 107) {
            Intent RechargeIntent = new Intent(getActivity(), FundRecReport.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 108) {
            Intent RechargeIntent = new Intent(getActivity(), UserDayBookActivity.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
        if (ClickType == 109) {
            Intent RechargeIntent = new Intent(getActivity(), FundOrderPendingActivity.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(RechargeIntent);
        }
        if (ClickType == 111) {
            Intent RechargeIntent = new Intent(getActivity(), CreateUserActivity.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(RechargeIntent);
        }
        if (ClickType == 112) {
            Intent RechargeIntent = new Intent(getActivity(), AppUserListActivity.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(RechargeIntent);
        }
        if (ClickType == 113) {
            Intent RechargeIntent = new Intent(getActivity(), CommissionScreen.class);
            RechargeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(RechargeIntent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == profile) {
            Intent intent = new Intent(getActivity(), ProfileDashboard.class);
            startActivity(intent);
        }

        if (view == support) {
            Intent intent = new Intent(getActivity(), SupportDashboard.class);
            startActivity(intent);
        }

        if (view == ll_logout) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setCancelText("No,cancel!")
                    .setConfirmText("Yes,logout!")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog
                                    .setTitleText("Cancelled!")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            sDialog
                                    .setTitleText("Logout Successfully!")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            UtilMethods.INSTANCE.logout(getActivity());
                                            sDialog.dismiss();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .show();
        }
        if (view==refreshOperator){
            // Without a network no animation starts and only the network error dialog is shown.
            if ((UtilMethods.INSTANCE.isNetworkAvialable(getActivity()))){
                // Rotates 0 to 180 degrees around the centre every 500 ms. An INFINITE repeat count
                // repeats until the animation is cleared. The view is handed to
                // NumberList along with the refresh.
                RotateAnimation rotate = new RotateAnimation(0,180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
                rotate.setDuration(500);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                refreshOperator.startAnimation(rotate);
                UtilMethods.INSTANCE.NumberList(getActivity(),refreshOperator);
                // Also refreshes the operator types, with no loader and no callback, so the grid
                // is not rebuilt from this call.
                UtilMethods.INSTANCE.GetOpTypes(getActivity(),null,null);
            }
            else UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));

        }
    }

    private void ChangeFragmemt(Fragment mFragment, String name) {
        // Replaces whatever fragment sits in R.id.frame, which must exist in the host layout, and
        // records the step under name so Back returns to Home.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, mFragment).addToBackStack(name);
        transaction.commit();
    }

    /**
     * Auto-advances the banner pager every 2000 ms and wraps from the last page to page 0. With 3
     * banners the order is 0, 1, 2, 0, and so on, one step every 2 s. Each tick posts the next
     * one, so the chain stops only when the pager has no adapter or the view is destroyed. A new
     * Handler is made on each call, bound to the calling thread's looper.
     */
    private void postDelayedScrollNext() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mViewPager.getAdapter() != null) {
                    if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
                        mViewPager.setCurrentItem(0);
                        postDelayedScrollNext();
                    } else {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        postDelayedScrollNext();
                    }
                }
            }
        }, 2000);
    }

    /**
     * The pending tick is on the newest handler; the banner answer of a new view starts a new chain.
     */
    @Override
    public void onDestroyView() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        // Pairs with the register call in onResume; while the fragment is paused, events posted on
        // the default bus are not delivered to it.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the summary request, so the subscriber is in place for any event that
        // request posts.
        EventBus.getDefault().register(this);
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), true);
        try {
            // An exception from the summary request is only printed; the screen stays up with
            // whatever figures it already shows.
            UtilMethods.INSTANCE.SummaryDashboard(getActivity(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onFragmentActivityMessage(FragmentActivityMessage event) {

        // The first matching test wins: from videogallery, then message Notification, then from
        // SummaryDashboard. getFrom must be non-null for the first test, and getMessage must be
        // non-null for an event to get past the second.
        if (event.getFrom().equalsIgnoreCase("videogallery")) {

            event.getMessage();

        } else if (event.getMessage().equalsIgnoreCase("Notification")) {
            getNews();

        } else if (event.getFrom().equalsIgnoreCase("SummaryDashboard")) {
            // The message text is summary JSON; a malformed string makes Gson throw here, before
            // any of the per-field catches below.
            Summary summary = new Gson().fromJson(event.getMessage().toString(), Summary.class);

            // Each figure has its own try, so a missing value shows NA for that figure only, and a
            // null account summary gives NA in all six.
            try {
                openingBalance.setText(summary.getAccountSummary().getOpening().toString());
            } catch (Exception e) {
                openingBalance.setText("NA");
            }

            try {
                todaysPurchase.setText(summary.getAccountSummary().getPurchase().toString());
            } catch (Exception e) {
                todaysPurchase.setText("NA");
            }

            try {
                todaysEarning.setText(summary.getAccountSummary().getCommission().toString());
            } catch (Exception e) {
                todaysEarning.setText("NA");
            }

            try {
                todaysSuccess.setText(summary.getAccountSummary().getTodaySuccess().toString());
            } catch (Exception e) {
                todaysSuccess.setText("NA");
            }

            try {
                todaysFailed.setText(summary.getAccountSummary().getTodayFailed().toString());
            } catch (Exception e) {
                todaysFailed.setText("NA");
            }

            try {
                todaysExpected.setText(summary.getAccountSummary().getExpected().toString());
            } catch (Exception e) {
                todaysExpected.setText("NA");
            }
        }


    }



    private void getNews() {
        String data = null;

        SharedPreferences myPrefs;
        myPrefs = getActivity().getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE);
        Data getdata;
        data = myPrefs.getString(ApplicationConstant.INSTANCE.prefNotificationPref, null);
        getdata = new Gson().fromJson(data, Data.class);
    }



    /**
     * Uses only the first row of the table, so the table must hold at least one row,
     * or get(0) throws. The values are passed as extras to
     * DashboardActivity under INTENT_CODE, and the result comes back in onActivityResult.
     */
    private void showBCDetail(String body) {


        bcDetail = new Gson().fromJson(body, RechargeResponse.class);

        BCDetail row = bcDetail.getTable().get(0);
        String mobileno = row.getMobileno();
        String secretkey = row.getSecretkey();
        String saltkey = row.getSaltkey();
        String emailId = row.getEmailId();
        String userId = row.getUserId();
        String  BCID= row.getBCID();
        String CPID= row.getCPID();

        // Replacing a null CPID with an empty string keeps the cpid extra non-null for the AEPS
        // screen.
        if(CPID==null) {
            CPID="";
        }
        Intent bcIntent = new Intent(getActivity(), DashboardActivity.class);
        bcIntent.putExtra("saltKey", saltkey);
        bcIntent.putExtra("secretKey", secretkey);
        bcIntent.putExtra("BcId", BCID);
        bcIntent.putExtra("UserId", userId);
        bcIntent.putExtra("bcEmailId", emailId);
        bcIntent.putExtra("Phone1",mobileno);
        bcIntent.putExtra("cpid",CPID);
        // Started from the fragment rather than the activity, so the result is delivered to this
        // fragment's onActivityResult with INTENT_CODE.
        startActivityForResult(bcIntent, INTENT_CODE);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for INTENT_CODE come from the AEPS DashboardActivity, and CODE results use their
        // own extras; any other request code, such as 41, gets no handling beyond the super call.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data must be non-null and TransactionType set, since
                // transactionType is compared later and a null there would throw outside the
                // JSONException catch.
                String transactionType = data.getStringExtra("TransactionType");
                String response = data.getStringExtra("Response");
                String statusCode = data.getStringExtra("StatusCode");
                String message = data.getStringExtra("Message");
                // Shows Message, TransactionType and Response on three lines; a missing extra
                // prints as null, because each value is joined to a string.
                Toast.makeText(getActivity(), "" + data.getStringExtra("Message") + "\n" + data.getStringExtra("TransactionType") + "\n" + data.getStringExtra("Response"), Toast.LENGTH_LONG).show();

                String responseJson = data.getStringExtra("Response");
                try {
                    // Response is parsed as a JSON array of result objects; each needs Message,
                    // StatusCode, RRN, CustNo, bankmessage and Stan_no, because getString throws
                    // JSONException on a missing key, and that ends the whole loop.
                    JSONArray jsonArray = new JSONArray(responseJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String message2 = jsonObject.getString("Message");
                        String code = jsonObject.getString("StatusCode");
                        String rrn = jsonObject.getString("RRN");
                        String CustNo = jsonObject.getString("CustNo");
                        String balanceDetails;
                        String bankmessage = jsonObject.getString("bankmessage");
                        String Stan_no = jsonObject.getString("Stan_no");
                        // Code 001 shows a success dialog: for type BalanceInquiryActivity it
                        // needs Balance_Details, otherwise it needs Amount, and without the needed
                        // key nothing is shown. Code 009 shows an error dialog, and any other code
                        // shows nothing.
                        if (code.equalsIgnoreCase("001")) {

                            if (transactionType.equalsIgnoreCase("BalanceInquiryActivity")) {
                                if (jsonObject.has("Balance_Details")) {
                                    balanceDetails = jsonObject.getString("Balance_Details");
                                    new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                            .setContentText("RRN :" + rrn + "\nCustNo :" + CustNo + "\nBalance :" + balanceDetails + "\nStan_no :" + Stan_no + "\nbankmessage :" + bankmessage)
                                            .setTitleText(message2)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                }
                                            })
                                            .show();
                                }

                            } else if (jsonObject.has("Amount")) {
                                String Amount = jsonObject.getString("Amount");
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setContentText("RRN :" + rrn + "\nCustNo :" + CustNo + "\nAmount :" + Amount + "\nStan_no :" + Stan_no + "\nbankmessage :" + bankmessage)
                                        .setTitleText(message2)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        } else if (code.equalsIgnoreCase("009")) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setContentText("RRN :" + rrn + "\nCustNo :" + CustNo + "\nStan_no :" + Stan_no + "\nbankmessage :" + bankmessage)
                                    .setTitleText(message2)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (data != null) {
                // A result other than OK may arrive with no data; only a non-null one is read, and
                // its status and message are just logged.
                String statusCode = data.getStringExtra("StatusCode");
                String message = data.getStringExtra("Message");
                Log.e("datamessage", statusCode + " , " + message);
            }

        }else if(requestCode == CODE) {
            if (resultCode == Activity.RESULT_OK)
            {
                try {
                    String mMessage = data.getStringExtra("MESSAGE");
                    Log.e("message",mMessage);
                    String agentTransactionId = data.getStringExtra("RRN");
                    // TRANS_TYPE defaults to 1 when absent; the switch labels 1 to 4, 8 and 9, and
                    // any other value leaves the label empty.
                    int mTransactionType = data.getIntExtra("TRANS_TYPE",1);
                    double TRANS_AMOUNT=data.getDoubleExtra("TRANS_AMOUNT",0);
                    double BALANCE_AMOUNT=data.getDoubleExtra("BALANCE_AMOUNT",0);
                    boolean TRANS_STATUS=data.getBooleanExtra("TRANS_STATUS",false);
                    String transactionType = "";

                    switch (mTransactionType)
                    {
                        case 1 :
                            transactionType = "Aadhaar Pay" ;
                            break;
                        case 2 :
                            transactionType = "Cash Withdrawal";
                            break;
                        case 3 :
                            transactionType = "Cash Deposit";
                            break;
                        case 4:
                            transactionType = "Balance Enquiry";
                            break;
                        case 8:
                            transactionType = "UPI";
                            break;
                        case 9:
                            transactionType = "UPI QR";
                            break;
                    }

                    // Nothing is shown unless MESSAGE passes Utils.isValidString; then the message
                    // alert comes first, and a type-specific dialog may follow.
                    if(Utils.isValidString(mMessage)){
                        Log.e("messagealert",mMessage);
                        UtilMethods.INSTANCE.Alert(getActivity(), mMessage);
                        // Type 4 shows the success dialog only with a true status and an RRN that
                        // passes Utils.isValidString.
                        if(mTransactionType == 4){

                            if(TRANS_STATUS && Utils.isValidString(agentTransactionId)){
                                Log.e("messagebal","Transaction Type : " + transactionType + "\nTransaction Id : " + agentTransactionId + "\nBalance Amount : " + BALANCE_AMOUNT);
                                new CustomAlertDialog(getActivity(), true).Successful("Stan_no :" +TRANS_STATUS+"Type :Balance Enquiry\nRRN :"+agentTransactionId+"\nBalance :"+BALANCE_AMOUNT+"\n");
                            }
                        }else if(mTransactionType == 8 || mTransactionType == 9){
                            if(TRANS_STATUS && Utils.isValidString(agentTransactionId)){
                                String TRANSACTION_DETAIL="Transaction Type : " + transactionType + "\nTransaction Id : " + agentTransactionId + "\nTransaction Amount : " + TRANS_AMOUNT;

                            }
                        }
                        else{

                            // Types other than 4, 8 and 9 with a true status and a valid RRN get a
                            // non-cancelable receipt dialog from aeps_print_seecond showing
                            // status, RRN, type label and amount.
                            if(TRANS_STATUS && Utils.isValidString(agentTransactionId)){

                                Log.e("CW","Transaction Type : " + transactionType + "\nTransaction Id : " + agentTransactionId + "\nTransaction Amount : " + TRANS_AMOUNT);

                                alertDialog1=new AlertDialog.Builder(getActivity());
                                LayoutInflater inflater2 =getLayoutInflater();
                                View dialog_layout2= inflater2.inflate(R.layout.aeps_print_seecond, null);
                                alertDialog1.setView(dialog_layout2);
                                alertDialog1.setCancelable(false);
                                final   Button ok= (Button) dialog_layout2.findViewById(R.id.but_ok);
                                final   Button back= (Button) dialog_layout2.findViewById(R.id.but_Back);
                                final Button print= (Button) dialog_layout2.findViewById(R.id.print);
                                print.setVisibility(View.VISIBLE);
                                // The listener reads the alertDialog field only when clicked; the
                                // dialog is created and stored further down before it is shown, so
                                // the field is set by the time print can be tapped.
                                print.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Hide the buttons while the dialog is captured as a receipt image
                                        print.setVisibility(View.GONE);
                                        ok.setVisibility(View.GONE);
                                        // Captures the whole dialog window from its root view
                                        // through the drawing cache; copying it into a new Bitmap
                                        // before turning the cache off keeps the image valid after
                                        // the cache is dropped.
                                        View v1 = alertDialog.getWindow().getDecorView().getRootView();
                                        v1.setDrawingCacheEnabled(true);

                                        Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
                                        v1.setDrawingCacheEnabled(false);
                                        saveBitmap(b,ok);
                                        // The buttons come back only after saveBitmap returns,
                                        // which happens after the file is written and the share
                                        // chooser has been asked to open.
                                        ok.setVisibility(View.VISIBLE);
                                        print.setVisibility(View.VISIBLE);
                                    }
                                });
                                TextView tvStatus  =(TextView)dialog_layout2.findViewById(R.id.STATUS);
                                tvStatus.setText( ""+TRANS_STATUS);
                                TextView tvrrn  =(TextView)dialog_layout2.findViewById(R.id.RRN);
                                tvrrn.setText( ""+agentTransactionId);
                                TextView tvBalanceText  =(TextView)dialog_layout2.findViewById(R.id.balanceText);
                                tvBalanceText.setText( "Cash Withdrawl");
                                TextView tvTransactionType  =(TextView)dialog_layout2.findViewById(R.id.Bcname);
                                tvTransactionType.setText( ""+transactionType);
                                TextView tvAmount  =(TextView)dialog_layout2.findViewById(R.id.Balance);
                                tvAmount.setText( ""+TRANS_AMOUNT);
                                alertDialog=alertDialog1.create();
                                alertDialog.show();
                                back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {alertDialog.dismiss();

                                    }
                                });
                                // OK and Back both just dismiss the receipt dialog, which is the
                                // only way to close it, since it is not cancelable.
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                    @Override
                                    public void onClick(View v) {

                                        alertDialog.dismiss();

                                    }
                                });

                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("exception",e.getMessage());
                }

            }
        }

    }

    public void saveBitmap(Bitmap b, final Button ok) {
        Log.v("first", "first");
        // The file name is the current date and time to the second, so two saves in the same
        // second share a name and the later one overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        // Written to the root of external storage, which needs storage write permission on the
        // device for the stream to open.
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/" + timeStamp + ".jpg");
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(imagePath);
            // Encoded as PNG, which is lossless, so the quality value of 100 has no effect on the
            // output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Log.v("first", "second");
            // The share starts only after the file is written and closed; on an I/O error the
            // failure is logged and no share opens.
            sendMail(imagePath.toString());

        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }


    public void sendMail(String path) {

        Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent1.putExtra(android.content.Intent.EXTRA_SUBJECT, "Money Transaction");
        emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, "Receipt");

        // The image/png type matches the PNG encoding that saveBitmap writes.
        emailIntent1.setType("image/png");

        // A file URI built from the saved image's path; the receiving app reads the image from
        // that path.
        emailIntent1.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

        // Wrapping the intent in a chooser lets the user pick which app receives the receipt each
        // time.
        startActivity(Intent.createChooser(emailIntent1, "Share via Northwind..."));

    }


    private void getVersionInfo(){
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
             versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            if(version!=null && version.length()>0 && !version.equals(versionName) ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alert ! NEW UPDATE AVAILABLE");

                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goToVersionUpdate();
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
            Log.e("vers",versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void goToVersionUpdate() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ "com.melvevia.rupayrechargenew")), 41);
        } catch (ActivityNotFoundException anfe) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"com.melvevia.rupayrechargenew")), 41);
        }
    }


    public void freeMemory() {
        // Asks the runtime to run pending finalizers and collect garbage; these are hints the VM
        // may ignore, and System.gc goes to the same Runtime.gc call made on the line before it.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be Dashboard_new, and any other host throws
        // ClassCastException; storing this reference is how the host later calls onRefresh.
        super.onAttach(context);

        ((Dashboard_new) context).mRefreshCallBack = this;
    }

    @Override
    public void onRefresh(Object data) {
        // Both branches call setDashboardData, and the role only sets which list it shows. Unlike
        // onCreateView, roles 3 and 2 go through setDashboardData here, so an empty assigned list
        // gives an empty grid instead of a new fetch.
        if (LoginPrefResponse.getData().getRoleID().equalsIgnoreCase("3") || LoginPrefResponse.getData().getRoleID().equalsIgnoreCase("2")) {
            isRechargeViewEnable = true;
            setDashboardData((OpTypeResponse) data);
        } else {
            isRechargeViewEnable = false;
            setDashboardData((OpTypeResponse) data);
        }
        // The summary block stays hidden on every path, matching what onCreateView does.
        try {
            if (LoginPrefResponse.getData().getRoleID().equalsIgnoreCase("3")) {
                ll_summaryDashboard.setVisibility(View.GONE);
            } else {
                ll_summaryDashboard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ll_summaryDashboard.setVisibility(View.GONE);
        }
    }
}
