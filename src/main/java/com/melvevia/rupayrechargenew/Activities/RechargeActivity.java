/*
 * Runs a mobile prepaid recharge or postpaid bill payment screen. The user types or picks a
 * number, and the operator and circle come either from the first four digits, matched against a
 * cached number list, or from separate list screens. The amount is checked against the chosen
 * operator's limits, and after a confirmation dialog the recharge request is sent with the device
 * location. The instance fields are the shared state: SelectOperator, onActivityResult, ItemClick
 * and CircleClick set the operator id, short code, circle id and limits, and the validators and
 * click handlers read them. Picks made on other screens come back either as activity results or as
 * bus messages, which the subscriber handles between onStart and onDestroy.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Api.Object.RechargeStatus;
import com.melvevia.rupayrechargenew.Api.Response.CircleList;
import com.melvevia.rupayrechargenew.Api.Response.NumberListResponse;
import com.melvevia.rupayrechargenew.Api.Response.RechargeReportResponse;
import com.melvevia.rupayrechargenew.Fragments.Adapter.RechargeReportAdapter;
import com.melvevia.rupayrechargenew.Fragments.dto.OperatorList;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.ActivityActivityMessage;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.Util.FragmentActivityMessage;
import com.melvevia.rupayrechargenew.Util.GetLocation;
import com.melvevia.rupayrechargenew.Util.GlobalBus;
import com.melvevia.rupayrechargenew.Util.ListScreen;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A single onClick handles every widget listed in setListners, and it tells them apart by
 * comparing the clicked view with each field.
 */
public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {
    TextView noticePlan;
    TextView AmountError, desc;
    RecyclerView recyclerView;
    TextView recentRechargeTv;
    TextView viewMore;
    TextView tv_roffer_plan;
    TextView tvName;
    ImageView ivPhoneBook;
    ImageView opImg;
    TextView tvOperator;
    TextView tvCircle;
    TextView tvBrowsePlan;
    TextView MobileNoError;
    RadioButton radioPrepaid;
    RadioButton radioPostpaid;
    Preferences pref;
    View operatorView;
    View View1;
    CustomLoader loader;
    /**
     * These are static, so they are shared by every instance of this activity and keep their
     * values when it is recreated. operatorSelectedId below behaves the same way, but the radio
     * handlers clear it, so a new screen or mode starts without an operator.
     */
    public static String OpName = "", mobileFrom = "mobile", mobileType = "1";
    /**
     * 0 means no operator is chosen. validateAmount, the circle picker, the R-offer link and
     * browse plans all test against 0 before going on.
     */
    public static int operatorSelectedId = 0;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * true in prepaid mode, where SelectOperator looks the operator up from the number prefix.
     * Postpaid sets it false, so the prefix can only clear the selection.
     */
    boolean flagOperatorFetch = true;
    // whether operatorSelectedId was found from the number's series, not picked from the list
    boolean operatorFromNumber;
    String OpCircleName = "";
    String OpRefOp = "", OpRefCircleID = "", Number = "";
    String operatorSelected = "";
    /**
     * Length, minLength and maxLength hold numbers as text and are parsed by the validators. They
     * come from the operator chosen by prefix or from the list screen.
     */
    String from, Startwith, RoundPayId = "", minLength, maxLength, Length, AccountName, AccountRemark;
    public String Page = "1";
    String opIcon;
    View view;
    String opid = "", OpCircleCode = "";
    /**
     * The operator list is also started with request code 1, so onActivityResult tells the two
     * apart by result code: RESULT_OK (-1) for a contact and 1 for an operator.
     */
    static final int PICK_CONTACT = 1;//for contact
    private EditText etNumber;
    private EditText etAmount;
    private Button btRecharge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        // These "0" defaults let Integer.parseInt(Length) in validateMobile run before any
        // operator is set, and with Length at 0 the length check is skipped.
        minLength = "0";
        maxLength = "0";
        Length = "0";
        AccountName = "";
        AccountRemark = "";
        opid = "";
        OpCircleCode = "";
        // The screen needs this extra. getIds and setListners call equalsIgnoreCase on it, and it
        // decides the title, the button text and which radio starts selected.
        from = getIntent().getStringExtra("Recharge");
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        UtilMethods.INSTANCE.setDashboardStatus(this, false);
        getIds();
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the month abbreviation in English whatever the device language. Both
        // ends of the range are today, so the recent list asks only for today's recharges.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String toDate = dateFormat.format(calendar.getTime());
        String fromDate = dateFormat.format(calendar.getTime());
        HitApi(toDate, fromDate);


    }

    /**
     * TypedValue.applyDimension multiplies by the display density, so 16 dp on a density-2.0
     * screen gives 32 px. A null context returns 0.
     */
    public static float dpToPx(Context context, float valueInDp) {
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
        }

        return 0;
    }

    private void getIds() {
        Toolbar toolbarvalue = findViewById(R.id.toolbar);
        toolbarvalue.setTitleTextColor(getResources().getColor(R.color.white));
        // "Prepaid" gives the title "Prepaid Recharge", and any other value, for example
        // "Postpaid", gives "Postpaid Bill Payment".
        String payment = from.equalsIgnoreCase("Prepaid") ? "Recharge" : "Bill Payment";
        toolbarvalue.setTitle(from + " " + payment);
        setSupportActionBar(toolbarvalue);
        toolbarvalue.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbarvalue.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        operatorView = findViewById(R.id.operatorView);
        pref = new Preferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        tvName = findViewById(R.id.tv_name);
        desc = findViewById(R.id.desc);
        tvOperator = findViewById(R.id.tv_operator);
        Drawable rightOp = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        tvOperator.setCompoundDrawablesWithIntrinsicBounds(null, null, rightOp, null);
        tvCircle = findViewById(R.id.tv_circle);
        final Drawable rightCircle = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        tvCircle.setCompoundDrawablesWithIntrinsicBounds(null, null, rightCircle, null);
        noticePlan = findViewById(R.id.noticePlan);
        noticePlan.setVisibility(View.GONE);
        tvBrowsePlan = findViewById(R.id.tv_browse_plan);
        tvBrowsePlan.setVisibility(View.VISIBLE);
        tv_roffer_plan = findViewById(R.id.tv_roffer_plan);
        AmountError = findViewById(R.id.Amounterror);
        MobileNoError = findViewById(R.id.MobileNoError);
        ivPhoneBook = findViewById(R.id.iv_phone_book);
        opImg = findViewById(R.id.opImg);
        radioPrepaid = findViewById(R.id.radio_prepaid);
        radioPostpaid = findViewById(R.id.radio_postpaid);
        recentRechargeTv = findViewById(R.id.recentRechargeTv);
        viewMore = findViewById(R.id.viewMore);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btRecharge = findViewById(R.id.bt_recharge);
        View1 = findViewById(R.id.view1);

        etNumber = findViewById(R.id.et_number);
        etAmount = findViewById(R.id.et_amount);

        // The login response is stored as JSON in private preferences. When it is present, its
        // R-offer flag decides whether the R-offer link shows; otherwise the link keeps its layout
        // visibility.
        SharedPreferences sharedPreferences = getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE);
        String strLoginData = sharedPreferences.getString(ApplicationConstant.INSTANCE.LoginPref, null);
        if (strLoginData != null) {
            LoginResponse loginResponse = new Gson().fromJson(strLoginData, LoginResponse.class);

            if (loginResponse.isRoffer()) {
                tv_roffer_plan.setVisibility(View.VISIBLE);
            } else {
                tv_roffer_plan.setVisibility(View.GONE);
            }
        }
        Drawable rupeeLogo = AppCompatResources.getDrawable(this, R.drawable.ic_rupee_indian);
        etAmount.setCompoundDrawablesWithIntrinsicBounds(rupeeLogo, null, null, null);
        // Each change to the number re-runs validation, which enables or disables the recharge
        // button and shows or hides the length error.
        etNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the operator is looked up once the first four digits are typed
                if (s.length() == 4) {
                    // SelectOperator runs first because it can replace Length with the matched
                    // operator's length, and validateMobile then checks against that new value.
                    SelectOperator(s.toString());
                    validateMobile();
                } else {
                    validateMobile();
                }
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The description and plan notice belong to a plan or offer amount, so any edit to
                // the amount hides them.
                desc.setVisibility(View.GONE);
                // The button only tracks whether the field is empty. The real range check happens
                // in validateAmount when the button is tapped.
                if (s.length() == 0) {
                    btRecharge.setEnabled(false);
                } else {
                    btRecharge.setEnabled(true);
                }
                if (noticePlan.getVisibility() == View.VISIBLE) {
                    noticePlan.setVisibility(View.GONE);
                }

            }
        });


        // This runs last because it performs a radio click, and that click resets the number,
        // amount and operator views looked up above.
        setListners();
        View1.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {

                // The cursor holds the contact row behind the picked URI, and its _ID is used to
                // query that contact's phone numbers.
                Cursor cursor = managedQuery(data.getData(), null, null, null, null);

                if (cursor.moveToFirst()) {
                    // Number is reset so that a contact without a phone number ends in the "valid
                    // number" toast rather than reusing an earlier number.
                    Number = "";

                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // HAS_PHONE_NUMBER is "1" when the contact has at least one phone. The phone
                    // query filters by contact id, and only the first row's number is taken.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                        phones.moveToFirst();

                        etNumber.setText("");
                        if (phones != null && phones.moveToFirst()) {
                            //get number
                            Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.e("number is:", Number);
                            phones.close();
                        }
                    }

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    // The name label is shown only when a number was found. SetNumber then cleans
                    // the number and looks up its operator.
                    if (!Number.equals("")) {
                        if (!name.equals("")) {
                            tvName.setText(name);
                            tvName.setVisibility(View.VISIBLE);
                        } else {
                            tvName.setVisibility(View.VISIBLE);
                        }
                        SetNumber(Number);
                    } else {
                        Toast.makeText(this, "Please select a valid number", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // The list screen returns its pick under result code 1. The Min, Max and length extras
        // replace the limits used by the validators. Clearing operatorFromNumber lets a later
        // prefix lookup that finds nothing keep this pick instead of clearing it.
        if (resultCode == 1) {//for mobile
            operatorSelected = data.getExtras().getString("selected");
            operatorSelectedId = data.getExtras().getInt("selectedId");
            operatorFromNumber = false;
            Startwith = data.getExtras().getString("startwith");
            minLength = data.getExtras().getString("Min");
            maxLength = data.getExtras().getString("Max");
            Length = data.getExtras().getString("length");
            AccountName = data.getExtras().getString("AccountName");
            AccountRemark = data.getExtras().getString("AccountRemark");
            opIcon = data.getExtras().getString("Icon");

            tvOperator.setText(operatorSelected);
            // A non-empty short code is enough to open the circle picker even before an operator
            // id is known.
            OpRefOp = UtilMethods.INSTANCE.fetchShortCode(this, operatorSelected);

            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            opImg.setVisibility(View.VISIBLE);


            // The icon URL is the base icon URL plus the returned icon name. It is drawn
            // circle-cropped, with the launcher icon as a placeholder.
            Glide.with(this).load(ApplicationConstant.INSTANCE.baseIconUrl + opIcon).apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round))
                    .into(opImg);


        }
        // The circle picker answers with result code 3. The circle id it returns is what browse
        // plans requires besides the operator id.
        if (resultCode == 3) {
            String circleSelected = data.getExtras().getString("selectedCircleName");
            OpRefCircleID = data.getExtras().getString("selectedCircleId");
            tvCircle.setText(circleSelected);
        }
    }

    /**
     * Without a network an error dialog is shown and the recent list stays empty. On success the
     * report is passed to dataParse.
     */
    private void HitApi(String toDate, String fromDate) {
        if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {

            UtilMethods.INSTANCE.LastRechargeReport(this, "0", "0", fromDate, toDate, "", "", "false", loader, new UtilMethods.ApiCallBack() {
                @Override
                public void onSucess(Object object) {
                    RechargeReportResponse rechargeReportResponse = ((RechargeReportResponse) object);
                    dataParse(rechargeReportResponse);
                }
            });

        } else {
            UtilMethods.INSTANCE.NetworkError(this, getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));

        }

    }

    public void dataParse(RechargeReportResponse rechargeReportResponse) {

        ArrayList<RechargeStatus> rechargeList = rechargeReportResponse.getRechargeReport();

        // An empty report sets no adapter, so the list keeps whatever it showed before.
        if (rechargeList.size() > 0) {
            RechargeReportAdapter reportAdapter = new RechargeReportAdapter(rechargeList, RechargeActivity.this);
            recyclerView.setAdapter(reportAdapter);
        }
    }

    //cleans a picked number, puts it into etNumber and looks up the operator
    //from its first four digits
    public void SetNumber(String num) {

        // Example: "+91 (987) 654-3210" loses "+91", the spaces, the brackets and the dash,
        // leaving "9876543210".
        String Num = num.replace("+91", "");
        Num = Num.replace(" ", "");
        Num = Num.replace("(", "");
        Num = Num.replace(")", "");
        Num = Num.replace("_", "");
        Num = Num.replace("-", "");
        // setText fires the number watcher. For a number longer than four digits it only
        // validates, so the lookup below is called directly with the first four digits.
        etNumber.setText(Num);
        String mobileNum = etNumber.getText().toString();
        if (mobileNum.length() > 0) {

            // Math.min keeps substring in range when the cleaned number has fewer than four
            // characters.
            String sub = mobileNum.substring(0, Math.min(4, mobileNum.length()));
            Log.e("bar", sub);

            SelectOperator(sub);
        }
    }

    //mobile validation
    private boolean validateMobile() {

        // Length must hold an integer. With Length "10", "98765" shows "Number should be 10 digit"
        // and returns false, while a 10-digit number moves focus to the amount and returns true.
        if (Integer.parseInt(Length) == 0) {
            // no length configured, nothing to check
        } else if (!etNumber.getText().toString().trim().isEmpty() && etNumber.getText().toString().trim().length() == Integer.parseInt(Length)) {
            etAmount.requestFocus();
            btRecharge.setEnabled(true);
            MobileNoError.setVisibility(View.GONE);
        } else {
            btRecharge.setEnabled(false);
            MobileNoError.setText("Number should be " + Length + " digit");
            MobileNoError.setVisibility(View.VISIBLE);
            etNumber.requestFocus();
            return false;
        }
        return true;
    }

    //amount validation
    private boolean validateAmount() {
        // Both limits are parsed as doubles. With min "10" and max "5000", an amount of 150
        // passes, while 5 shows "Enter Amount between 10.0 to 5000.0" and returns false.
        if (operatorSelectedId != 0 && !etAmount.getText().toString().trim().equals("")) {

            double amount = Double.parseDouble(etAmount.getText().toString().trim());
            double MaxAmt = Double.parseDouble(maxLength);
            double MinAmt = Double.parseDouble(minLength);
            if ((amount >= MinAmt) && (amount <= MaxAmt)) {

                // The button is enabled here only when the number length also matches the
                // operator's Length.
                if (!etNumber.getText().toString().isEmpty() && etNumber.getText().toString().trim().length() == Integer.parseInt(Length) && (!OpRefOp.equals("") || operatorSelectedId != 0)) {
                    btRecharge.setEnabled(true);
                    AmountError.setVisibility(View.GONE);
                    AmountError.setText("");
                } else {
                    btRecharge.setEnabled(false);
                }
            } else {
                btRecharge.setEnabled(false);

                AmountError.setVisibility(View.VISIBLE);
                AmountError.setText("Enter Amount between " + MinAmt + " to " + MaxAmt);
                return false;
            }
        } else {
            // Reached when the operator or the amount is missing. The operator is tested first, so
            // with both missing only "Please select Operator" appears.
            if (operatorSelectedId == 0) {
                UtilMethods.INSTANCE.Error(this, "Please select Operator");
                return false;
            } else if (etAmount.getText().toString().trim().equals("")) {
                UtilMethods.INSTANCE.Error(this, "Please Enter Amount");
                return false;
            }
        }
        return true;
    }

    private void setListners() {
        operatorView.setOnClickListener(this);
        tvCircle.setOnClickListener(this);
        tvBrowsePlan.setOnClickListener(this);
        ivPhoneBook.setOnClickListener(this);
        radioPrepaid.setOnClickListener(this);
        radioPostpaid.setOnClickListener(this);
        btRecharge.setOnClickListener(this);
        tv_roffer_plan.setOnClickListener(this);
        viewMore.setOnClickListener(this);
        // performClick runs the matching radio branch of onClick, so each start sets mobileType,
        // flagOperatorFetch and an empty form for the mode named in the intent.
        if (from.equalsIgnoreCase("Prepaid")) {
            btRecharge.setText("Recharge");
            recentRechargeTv.setText("Recent Recharges");
            radioPrepaid.performClick();
        } else {
            btRecharge.setText("Bill Payment");
            recentRechargeTv.setText("Recent Bill Payments");
            radioPostpaid.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == operatorView) {
            // opType passes mobileType ("1" prepaid, "2" postpaid), so the list offers operators
            // for the current mode. The pick comes back under result code 1.
            Intent i = new Intent(this, ListScreen.class);
            i.putExtra("from", "mobile");
            i.putExtra("opType", mobileType + "");
            startActivityForResult(i, 1);
        } else if (view == viewMore) {
            Intent i = new Intent(this, RechargeHistory.class);
            // FLAG_ACTIVITY_SINGLE_TOP makes the history screen reuse an instance already at the
            // top instead of starting another.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } else if (view == tvCircle) {
            // A circle can be picked once either a short code or an operator id is known. The pick
            // is read in onActivityResult under result code 3.
            if (OpRefOp.equals("") && operatorSelectedId == 0) {
                UtilMethods.INSTANCE.Error(this, "Please Select the Operator.");
            } else {
                Intent j = new Intent(this, SelectZoneOption.class);
                j.putExtra("from", "zoneOp");
                j.putExtra("opList", 1);
                j.putExtra("opListName", operatorSelected);
                j.putExtra("operatorId", OpRefOp);
                startActivityForResult(j, 4);
            }
        } else if (view == ivPhoneBook) {
            Intent in2 = new Intent(Intent.ACTION_PICK);
            in2.setData(ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(in2, PICK_CONTACT);
        } else if (view == radioPrepaid) {
            // Prepaid mode turns on the prefix lookup and shows the circle and plan controls.
            // Clearing etNumber fires its watcher, which validates the empty number.
            radioPrepaid.setChecked(true);
            radioPostpaid.setChecked(false);
            mobileType = "1";
            operatorSelectedId = 0;
            flagOperatorFetch = true;

            tvCircle.setVisibility(View.VISIBLE);
            View1.setVisibility(View.GONE);

            etNumber.setText("");
            tvOperator.setText("Select Operator");
            tvCircle.setText("Select Circle");
            etAmount.setText("");
            OpRefOp = "";
            tvBrowsePlan.setVisibility(View.VISIBLE);

            // The R-offer link is shown again from the login flag, because postpaid mode hides it.
            SharedPreferences sharedPreferences = getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE);
            String strLoginData = sharedPreferences.getString(ApplicationConstant.INSTANCE.LoginPref, null);
            if (strLoginData != null) {
                LoginResponse loginResponse = new Gson().fromJson(strLoginData, LoginResponse.class);
                Log.e("getIsRoffer", loginResponse.isRoffer() + "");
                if (loginResponse.isRoffer()) {
                    tv_roffer_plan.setVisibility(View.VISIBLE);
                } else {
                    tv_roffer_plan.setVisibility(View.GONE);
                }

            }

        } else if (view == radioPostpaid) {
            // Postpaid mode turns off the prefix lookup and hides the circle, browse plan and
            // R-offer controls. The operator must then be chosen from the list.
            radioPrepaid.setChecked(false);
            radioPostpaid.setChecked(true);
            mobileType = "2";
            operatorSelectedId = 0;
            flagOperatorFetch = false;


            tvCircle.setVisibility(View.GONE);
            View1.setVisibility(View.GONE);


            etNumber.setText("");
            tvOperator.setText("Select Operator");

            etAmount.setText("");

            OpRefOp = "";
            tvBrowsePlan.setVisibility(View.GONE);
            tv_roffer_plan.setVisibility(View.GONE);
        } else if (view == tv_roffer_plan) {
            // An R-offer lookup needs both a number and an operator id. The loader is made
            // non-cancellable while the request runs.
            if (operatorSelectedId == 0 || etNumber.getText().toString().trim().equals("")) {
                UtilMethods.INSTANCE.Error(this, "Please enter Number and select Operator both");
            } else {
                if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);


                    UtilMethods.INSTANCE.ROffer(this, operatorSelectedId + "", etNumber.getText().toString().trim(), loader);

                } else {
                    UtilMethods.INSTANCE.NetworkError(this, getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));

                }
            }
        } else if (view == tvBrowsePlan) {

            // Plans are fetched by operator id and circle id together. A circle id set by the
            // prefix lookup counts the same as one picked from the list.
            if ((operatorSelectedId == 0 || OpRefCircleID.equals(""))) {
                UtilMethods.INSTANCE.Error(this, "Please select Operator and Circle both");
            } else {
                if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    UtilMethods.INSTANCE.ViewPlan(this, operatorSelectedId + "", OpRefCircleID, loader);

                } else {
                    UtilMethods.INSTANCE.NetworkError(this, getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));

                }
            }
        } else if (view == btRecharge) {

            // Number length is checked before the amount, and each check shows its own error and
            // stops the tap.
            if (!validateMobile()) {
                return;
            }
            if (!validateAmount()) {
                return;
            }
            if (UtilMethods.INSTANCE.isVpnConnected(this)) {

            } else {

                // The summary shown in the confirmation dialog puts the rupee symbol from
                // resources in front of the amount.
                String strString = "Mobile No: " + etNumber.getText().toString() + "\nAmount   : " + getResources().getString(R.string.rupiya) + etAmount.getText().toString() + "\nOperator : " + operatorSelected;

                RechargeAlertUtils rechargeAlertUtils = new RechargeAlertUtils(this);
                // The dialog hands back a details string in onOkClick, and Recharge sends that
                // string with the request.
                rechargeAlertUtils.RechargeAlert(UtilMethods.INSTANCE.getDoubleFactorPref(this), strString, new RechargeAlertUtils.OkBtnClick() {
                    @Override
                    public void onOkClick(String details) {
                        // The button stays disabled until one of the text watchers or validators
                        // enables it again, so a second tap cannot send another request meanwhile.
                        btRecharge.setEnabled(false);
                        if (UtilMethods.INSTANCE.isNetworkAvialable(RechargeActivity.this)) {
                            loader.show();
                            loader.setCancelable(false);
                            loader.setCanceledOnTouchOutside(false);
                            GetLocation getLocation = new GetLocation(RechargeActivity.this);
                            // Location is sent as "latitude,longitude", and the six empty strings
                            // fill the remaining text parameters.
                            UtilMethods.INSTANCE.Recharge(RechargeActivity.this, operatorSelectedId, etNumber.getText().toString().trim(), etAmount.getText().toString().trim(), "", "", "", "", "", "", getLocation.getLatitude() + "," + getLocation.getLongitude(), details, loader);

                        } else {
                            UtilMethods.INSTANCE.NetworkError(RechargeActivity.this, getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
                        }

                    }
                });
            }

        }
    }

    /**
     * Called with at most the first four digits. In prepaid mode it matches the prefix against the
     * cached number list; in postpaid mode it can only clear the selection.
     */
    private void SelectOperator(String mobileNo) {
        if (flagOperatorFetch) {
            // The result is read as "operatorId,circleId". For example, "12,5" gives opid "12" and
            // circle "5", and the circle id also becomes OpRefCircleID for browse plans.
            String strOperator = UtilMethods.INSTANCE.fetchOperator(RechargeActivity.this, mobileNo);
            String temp[] = strOperator.split(",");

            if (temp.length == 2) {
                opid = temp[0];
                OpCircleCode = temp[1];
                OpRefCircleID = temp[1];
            } else {

                opid = "";
                OpCircleCode = "";
            }

            NumberListResponse numberListResponse = new NumberListResponse();
            SharedPreferences preferences = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
            // The number list must have been saved in preferences earlier, because its circles and
            // operators are read without a null check.
            String strNumberResponse = preferences.getString(ApplicationConstant.INSTANCE.numberListPref, null);

            numberListResponse = new Gson().fromJson(strNumberResponse, NumberListResponse.class);


            // Circle ids are compared exactly, and the name of the matching circle is shown.
            for (CircleList zones : numberListResponse.getData().getCirlces()) {
                if (zones.getId().equals(OpCircleCode)) {
                    tvCircle.setText(zones.getCircle() + "");
                    tvCircle.setVisibility(View.VISIBLE);
                }
            }

            if (operatorFromNumber) {
                operatorSelectedId = 0;
            }
            operatorFromNumber = false;
            // Operator ids are compared case-insensitively. A match sets the id, the name, the
            // limits and the icon used by the validators and the plan buttons.
            for (OperatorList operatorList : numberListResponse.getData().getOperators()) {

                if (operatorList.getOid().equalsIgnoreCase(opid)) {

                    operatorFromNumber = true;
                    operatorSelected = operatorList.getName();
                    operatorSelectedId = Integer.parseInt(operatorList.getOid());
                    Startwith = operatorList.getStartWith();
                    minLength = operatorList.getMin();
                    maxLength = operatorList.getMax();
                    Length = operatorList.getLength();
                    AccountName = operatorList.getAccountName();
                    AccountRemark = operatorList.getAccountRemak();

                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    opImg.setVisibility(View.VISIBLE);
                    opIcon = operatorList.getImage();


                    Glide.with(this).load(ApplicationConstant.INSTANCE.baseIconUrl + opIcon).apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round))
                            .into(opImg);
                }
            }

            // An operator found from an earlier number is cleared before the loop above, so a
            // prefix that matches no operator leaves none selected. One picked from the list stays.
            if (operatorSelectedId == 0) {
                tvOperator.setText("");
                tvOperator.setHint("Select Operator");
                operatorSelected = "";
                operatorSelectedId = 0;
                OpCircleName = "";
            } else {
                tvOperator.setText(operatorSelected + "");
            }

            // After any prefix lookup, the separator and the browse plan link become visible.
            View1.setVisibility(View.VISIBLE);

            tvBrowsePlan.setVisibility(View.VISIBLE);

        } else if (!flagOperatorFetch) {
            // SelectOperator gets exactly four digits from the watcher, so this branch clears the
            // selection only when SetNumber passes a number shorter than four characters.
            if (mobileNo.length() < 4) {
                tvOperator.setHint("Select Operator");
                tvCircle.setHint("Select Circle");
                OpName = "";
                OpCircleName = "";
                OpRefOp = "";
                OpRefCircleID = "";
                operatorSelected = "";
                operatorSelectedId = 0;
            }
        }
    }

    /**
     * Applies an operator chosen from a list item. It sets the id, name and icon, but not the
     * length or amount limits. The short code then decides whether a prepaid user sees the circle
     * picker.
     */
    public void ItemClick(String val, int id, String startwith, String min, String max, String length, String opref, String icon) {
        tvOperator.setText(val);
        OpName = val;
        operatorSelectedId = id;
        RoundPayId = opref;
        opIcon = icon;

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        opImg.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load(ApplicationConstant.INSTANCE.baseIconUrl + opIcon)
                .apply(options).into(opImg);



        Log.e("val", val + " , " + id);
        OpRefOp = UtilMethods.INSTANCE.fetchShortCode(RechargeActivity.this, val);

        // Posts "setValue" on the global bus for other subscribers after the operator changes.
        FragmentActivityMessage message2 = new FragmentActivityMessage("ok", "setValue");
        GlobalBus.getBus().post(message2);

        // In prepaid mode the circle picker is shown only when the operator has a short code.
        // Postpaid mode always hides it.
        if (mobileType.equalsIgnoreCase("1")) {

            if (OpRefOp.isEmpty()) {
                tvCircle.setVisibility(View.GONE);
                View1.setVisibility(View.GONE);
            } else {
                tvCircle.setVisibility(View.VISIBLE);
                View1.setVisibility(View.VISIBLE);
            }

        } else {
            tvCircle.setVisibility(View.GONE);
            View1.setVisibility(View.GONE);
        }
        tvOperator.setText("" + OpName);

    }

    /**
     * Stores a circle chosen from a list. The id becomes OpRefCircleID for browse plans, and
     * "setCircle" is posted on the global bus.
     */
    public void CircleClick(String val, String id) {

        Log.e("val1", val + " , " + id);
        tvCircle.setText(val);
        OpRefCircleID = id;
        tvBrowsePlan.setVisibility(View.VISIBLE);
        FragmentActivityMessage message1 = new FragmentActivityMessage("ok", "setCircle");
        GlobalBus.getBus().post(message1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus registration lasts until onDestroy, so messages posted while another screen is
        // in front, such as a chosen plan, still reach the subscriber below.
        if (!EventBus.getDefault().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void onActivityActivityMessage(ActivityActivityMessage activityActivityMessage) {
        if (activityActivityMessage.getMessage().equalsIgnoreCase("planSelected")) {
            etAmount.setText("" + activityActivityMessage.getFrom());
        } else if (activityActivityMessage.getMessage().equalsIgnoreCase("planSelectedDetail")) {
            noticePlan.setVisibility(View.VISIBLE);
            noticePlan.setText("" + activityActivityMessage.getFrom());
        } else if (activityActivityMessage.getMessage().equalsIgnoreCase("view_bill_post")) {
            // The payload is read as "amount,other". For example, "450,xyz" puts 450 in the amount
            // field.
            String[] amtbillpost = activityActivityMessage.getFrom().split(",");
            String amount = amtbillpost[0];
            String date = amtbillpost[1];
            etAmount.setText(amount);
            etAmount.setEnabled(true);
        } else if (activityActivityMessage.getFrom().equalsIgnoreCase("refreshvalue")) {
            // Clears the form and, when a network is available, refreshes the balance through the
            // loader.
            etAmount.setText("");
            etNumber.setText("");
            tvName.setText("");
            tvOperator.setHint("Select Operator");
            if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                UtilMethods.INSTANCE.Balancecheck(this, loader);
            }
        } else if (activityActivityMessage.getMessage().equalsIgnoreCase("rOffer_Amount")) {
            // The payload is "amount_description", for example "199_Unlimited calls". When there
            // is no description, the index error is caught, so the amount is still filled in and
            // the description is hidden.
            String[] roffer_amt = activityActivityMessage.getFrom().split("_");
            // setText fires the amount watcher, which hides desc, so the description is made
            // visible only after the amount is set.
            etAmount.setText(roffer_amt[0] + "");
            try {
                desc.setVisibility(View.VISIBLE);
                desc.setText(roffer_amt[1] + "");

            } catch (Exception e) {
                e.printStackTrace();
                desc.setVisibility(View.GONE);
            }

        }

    }

}
