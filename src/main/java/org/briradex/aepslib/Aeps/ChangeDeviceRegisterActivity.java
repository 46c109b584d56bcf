/*
 * Lets the user pick a fingerprint device vendor, read that device's details from the vendor's
 * registered-device service, and submit the serial and model numbers to the backend as the user's
 * new device. Tapping the scan row switches on the spinner choice to a start method. That method
 * either launches the service's INFO action with a vendor-specific request code or offers a store
 * link when the service package is missing. onActivityResult parses the returned DEVICE_INFO XML,
 * fills and reveals the serial and model fields, and re-evaluates the submit button. Submitting
 * shows a progress dialog, posts the fields with the session credentials, and opens a result
 * dialog that closes the screen on status "001".
 */
package org.briradex.aepslib.Aeps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maha.AepsApiService;
import maha.AepsDeviceRequest;
import maha.AepsResponseItem;
import maha.AppUtils;
import maha.SessionManager;
import maha.UiConstants;

import org.briradex.aepslib.R;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the close view, the scan row and the submit button, and
 * onClick tells them apart by view id.
 */
public class ChangeDeviceRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the activity itself, so the anonymous listeners and the Glide, dialog and intent calls
     * all use the activity context.
     */
    private Context context = this;
    private View crossView;
    private RelativeLayout parentLayout;
    private ImageView logoImage;
    private LinearLayout scanDeviceLayout, serialModelLayout;
    private ImageView scanTickImage;
    private EditText deviceSerialNoEdit, deviceModelNoEdit;
    private Button changeDeviceButton;
    private Spinner deviceSpinner;
    /**
     * Set only by the spinner listener, to the label at the chosen position; onClick switches on
     * it, so it must equal a case label exactly, e.g. position 2 gives "Morpho".
     */
    private String selectedDevice;
    /**
     * Written by every onActivityResult branch: the raw DEVICE_INFO XML, or a labelled block of
     * RD_SERVICE_INFO text when that extra is present.
     */
    private String deviceInfo;
    /**
     * Index 0 is the placeholder "Select"; spinner positions map one-to-one onto this array, and
     * the same strings serve as the case labels in onClick.
     */
    private String deviceNames[] = {"Select", "Mantra", "Morpho", "Tatvik", "Startek"};
    private ArrayAdapter deviceAdapter;

    /**
     * Binds views from the layout set in onCreate, so it must run after setContentView. It loads
     * the session logo and keeps the serial/model section hidden until a scan succeeds.
     */
    private void initViews() {
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        crossView = findViewById(R.id.cross);
        deviceSpinner = (Spinner) findViewById(R.id.deviceName);
        deviceSerialNoEdit = (EditText) findViewById(R.id.edit_deviceSerialNo);
        changeDeviceButton = (Button) findViewById(R.id.btn_changeDevice);
        deviceModelNoEdit = (EditText) findViewById(R.id.edit_deviceModelNo);
        scanDeviceLayout = (LinearLayout) findViewById(R.id.ll_scanDevice);
        serialModelLayout = (LinearLayout) findViewById(R.id.ll_deviceSerialModelNo);
        scanTickImage = (ImageView) findViewById(R.id.scanTickImageView);
        logoImage = (ImageView) findViewById(R.id.logo_appHeader);
        // Glide shows the bundled logo while the session's logo URL loads, and keeps it if the
        // load fails.
        Glide.with(context)
                .load(SessionManager.getInstance().getLogoUrl())
                .apply(new RequestOptions().placeholder(R.drawable.aeps_logo))
                .into(logoImage);
        // setOnClickListener also makes each view clickable, which is why updateChangeButtonState
        // must run after this to put the submit button in its real state.
        crossView.setOnClickListener(this);
        scanDeviceLayout.setOnClickListener(this);
        changeDeviceButton.setOnClickListener(this);
        // Starting hidden keeps the submit button disabled; only a successful scan result makes
        // this section visible.
        serialModelLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the current serial and model field text with the session user id and password, and
     * receives a list of response items asynchronously. The progress dialog passed in is dismissed
     * first in both callbacks, before any message is shown. Only the first item of the list is
     * read.
     */
    private void submitChange(final Dialog dialog) {
        final AepsDeviceRequest deviceRequest = new AepsDeviceRequest();
        // Credentials come from the session singleton; the field text is sent as shown, without
        // trimming.
        deviceRequest.setUserId(SessionManager.getInstance().getUserId());
        deviceRequest.setPassword(SessionManager.getInstance().getPassword());
        deviceRequest.setDeviceSerialNo(deviceSerialNoEdit.getText().toString());
        deviceRequest.setDeviceModelNo(deviceModelNoEdit.getText().toString());
        // A service instance is built for each submission against the configured base URL. enqueue
        // runs the request in the background, and on Android Retrofit delivers the callbacks on
        // the main thread, so they may touch views.
        final Call<ArrayList<AepsResponseItem>> call = AepsApiService.create(AepsApiService.BASE_URL).
                submitDevice(deviceRequest);
        call.enqueue(new Callback<ArrayList<AepsResponseItem>>() {
            // Reached for transport failures such as no connection or a timeout, where no HTTP
            // response exists.
            @Override
            public void onFailure(Call<ArrayList<AepsResponseItem>> call, Throwable t) {
                dialog.dismiss();
                new AppUtils().showSnackbar(parentLayout, "Connection Problem.Please try again later.", UiConstants.DURATION_SHORT);
            }

            // Reached for any HTTP response, including error codes, so the status code is checked
            // before the body is read.
            @Override
            public void onResponse(Call<ArrayList<AepsResponseItem>> call, Response<ArrayList<AepsResponseItem>> response) {
                dialog.dismiss();
                // Only HTTP 200 is parsed; any other code shows the generic server-error snackbar.
                if (response.code() == 200) {
                    // An empty list makes get(0) throw and a null body or status throws too; the
                    // catch turns both into the server-error snackbar.
                    try {
                        // Both branches pass the first item's message and status to
                        // showResultDialog, which chooses success or failure itself by comparing
                        // the status with "001".
                        if (!response.body().isEmpty() && response.body().get(0).getStatus().equalsIgnoreCase("001")) {
                            showResultDialog(response.body().get(0).getMessage(), response.body().get(0).getStatus());
                        } else {
                            showResultDialog(response.body().get(0).getMessage(), response.body().get(0).getStatus());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new AppUtils().showSnackbar(parentLayout, "Server Error.Please try again later", UiConstants.DURATION_SHORT);
                    }

                } else {
                    new AppUtils().showSnackbar(parentLayout, "Server Error.Please try again later", UiConstants.DURATION_SHORT);
                }
            }
        });

    }

    /**
     * Checks for the vendor's RD service package. If it is installed, the INFO action goes to that
     * package with request code 6, and the reply is handled in onActivityResult. If not, a prompt
     * offers to open the package's store page.
     */
    private void startMorphoScan() {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = AppUtils.isPackageInstalled("com.scl.rdservice", pm);
        if (isInstalled) {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            intent.setPackage("com.scl.rdservice");
            // Code 6 must match the onActivityResult branch that parses this vendor's reply.
            startActivityForResult(intent, 6);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Get Service");
            builder.setMessage("Morpho RD Services Not Found.Click OK to Download Now.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // startActivity throws when no app can handle the view intent, and the catch
                    // reports that with a snackbar.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.scl.rdservice"));
                        startActivity(intent);
                    } catch (Exception ex) {
                        new AppUtils().showSnackbar(parentLayout, "Something went wrong.Please try again later.", UiConstants.DURATION_SHORT);
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the prompt; no scan starts.
                    dialog.cancel();
                }
            });
            builder.show();
        }


    }

    /**
     * Hides the action bar because the layout has its own header with a close view. The spinner
     * listener clears the scanned fields on every selection, so data scanned from one vendor
     * cannot be submitted after switching to another.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_change_device_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();
        initViews();
        // Adapter positions equal deviceNames indices, which the selection listener relies on.
        deviceAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, deviceNames);
        deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 1 gives "Mantra", the string onClick later switches on.
                selectedDevice = deviceNames[position];
                deviceSerialNoEdit.setText("");
                deviceModelNoEdit.setText("");
                // With the section hidden and both fields empty, updateChangeButtonState makes the
                // button unclickable until a new scan fills them.
                serialModelLayout.setVisibility(View.GONE);
                updateChangeButtonState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sets the button's initial state before any selection arrives.
        updateChangeButtonState();
    }

    /**
     * Shared by the close view and the back key: finishes the activity with the slide-out
     * animation.
     */
    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Counts the button as ready when the serial/model section is visible or either field has
     * non-blank text after trimming. Readiness is shown by toggling clickability and swapping the
     * background color. For example, right after a spinner change both fields are empty and the
     * section is gone, so the button becomes unclickable and gets the not-ready color.
     */
    private void updateChangeButtonState() {
        boolean enabled = false;
        if ((serialModelLayout.getVisibility() == View.VISIBLE) || !TextUtils.isEmpty(deviceSerialNoEdit.getText().toString().trim()) ||
                !TextUtils.isEmpty(deviceModelNoEdit.getText().toString().trim())) {
            enabled = true;
        }
        if (enabled) {
            changeDeviceButton.setClickable(true);
            changeDeviceButton.setBackgroundColor(getResources().getColor(R.color.blue));
        } else {
            changeDeviceButton.setClickable(false);
            changeDeviceButton.setBackgroundColor(getResources().getColor(R.color.bitGreen));
        }
    }

    /**
     * Same flow as startMorphoScan for this vendor's package, with request code 5; if the package
     * is missing, the prompt offers its store page.
     */
    private void startMantraScan() {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = AppUtils.isPackageInstalled("com.mantra.rdservice", pm);
        if (isInstalled) {
            Intent intent = new Intent();
            intent.setAction("in.gov.uidai.rdservice.fp.INFO");
            intent.setPackage("com.mantra.rdservice");
            // Code 5 must match the onActivityResult branch that parses this vendor's reply.
            startActivityForResult(intent, 5);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Get Service");
            builder.setMessage("Mantra RD Services Not Found.Click OK to Download Now.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mantra.rdservice"));
                        startActivity(intent);
                    } catch (Exception ex) {
                        new AppUtils().showSnackbar(parentLayout, "Something went wrong.Please try again later.", UiConstants.DURATION_SHORT);
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Same flow for this vendor's package, with request code 7.
     */
    private void startSecuGenScan() {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = AppUtils.isPackageInstalled("com.secugen.rdservice", pm);
        if (isInstalled) {
            Intent intent = new Intent();
            intent.setAction("in.gov.uidai.rdservice.fp.INFO");
            intent.setPackage("com.secugen.rdservice");
            startActivityForResult(intent, 7);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Get Service");
            builder.setMessage("SecuGen RD Services Not Found.Click OK to Download Now.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.secugen.rdservice"));
                        startActivity(intent);
                    } catch (Exception ex) {
                        new AppUtils().showSnackbar(parentLayout, "Something went wrong.Please try again later.", UiConstants.DURATION_SHORT);
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Same flow for this vendor's package, with request code 9.
     */
    private void startTatvikScan() {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = AppUtils.isPackageInstalled("com.tatvik.bio.tmf20", pm);
        if (isInstalled) {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            intent.setPackage("com.tatvik.bio.tmf20");
            startActivityForResult(intent, 9);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Get Service");
            builder.setMessage("Tatvik RD Services Not Found.Click OK to Download Now.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tatvik.bio.tmf20"));
                        startActivity(intent);
                    } catch (Exception ex) {
                        new AppUtils().showSnackbar(parentLayout, "Something went wrong.Please try again later.", UiConstants.DURATION_SHORT);
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        }
    }

    /**
     * Same flow for this vendor's package, with request code 10.
     */
    private void startStartekScan() {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = AppUtils.isPackageInstalled("com.acpl.registersdk", pm);
        if (isInstalled) {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            intent.setPackage("com.acpl.registersdk");
            startActivityForResult(intent, 10);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Get Service");
            builder.setMessage("Startek RD Services Not Found.Click OK to Download Now.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.acpl.registersdk"));
                        startActivity(intent);
                    } catch (Exception ex) {
                        new AppUtils().showSnackbar(parentLayout, "Something went wrong.Please try again later.", UiConstants.DURATION_SHORT);
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Builds a non-cancelable, untitled, full-screen dialog. Status "001" shows the success icon
     * and title with a fixed success text; any other status shows the failure icon and the server
     * message. The button closes the whole screen on success and only the dialog otherwise, so the
     * user can scan or submit again.
     */
    public void showResultDialog(String message, final String statusCode) {
        final Dialog dialog = new Dialog(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        dialog.setCancelable(false);
        // requestFeature must come before setContentView, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = LayoutInflater.from(context).inflate(R.layout.change_pass_dialog2, null);
        dialog.setContentView(view);
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView messageText = (TextView) dialog.findViewById(R.id.tv_success_message);
        ImageView statusImage = (ImageView) dialog.findViewById(R.id.iv_statusImage);
        TextView titleText = (TextView) dialog.findViewById(R.id.tv_title);
        TextView homeButton = (TextView) dialog.findViewById(R.id.btn_verify);
        messageText.setText(message);
        if (statusCode.equalsIgnoreCase("001")) {
            statusImage.setImageResource(R.drawable.hotel_booked_success);
            titleText.setText("Success");
            // On success the shown text is this fixed string, not the server message.
            message = "Your device updated successfully!";

        } else {
            statusImage.setImageResource(R.drawable.icon_wrong);
            titleText.setText("Failed");
            // Concatenating with an empty string makes a null server message appear as the text
            // "null".
            message = "" + message;
        }
        messageText.setText(message);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success finishes the activity with the same slide animation as closeScreen;
                // failure keeps the screen open.
                if (statusCode.equalsIgnoreCase("001")) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    // Request codes: 5 Mantra, 6 Morpho, 7 SecuGen, 9 Tatvik, 10 Startek
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch follows the same steps: it needs RESULT_OK and non-null data, reads
        // DEVICE_INFO and RD_SERVICE_INFO, and parses the XML. dpId on the first DeviceInfo
        // element becomes the model number, and the value attribute of a child of its first
        // additional_info element becomes the serial number. A cancelled result, or one with no
        // data, is ignored without any message.
        super.onActivityResult(requestCode, resultCode, data);
        // Reply to startMantraScan.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    String deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                    String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                    // When RD_SERVICE_INFO is present it replaces the XML here instead of being
                    // appended to it.
                    deviceInfo = deviceInfoXml;
                    if (rdServiceInfo != null) {
                        deviceInfo = "RD Service Info :\n" + rdServiceInfo + "\n\n";
                    }
                    // A missing DEVICE_INFO leaves the fields untouched and shows nothing.
                    if (deviceInfoXml != null) {
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            // The string is encoded as UTF-8 bytes so the DOM parser can read it
                            // as a stream.
                            InputStream stream = new ByteArrayInputStream(deviceInfoXml.getBytes("UTF-8"));
                            org.w3c.dom.Document doc = db.parse(stream);
                            NodeList nl = doc.getElementsByTagName("DeviceInfo");
                            // Only the first DeviceInfo element is used; if there is none, el is
                            // null, the next call throws, and the inner catch shows the
                            // check-device message.
                            Element el = (Element) nl.item(0);
                            NodeList resultInfo = el.getElementsByTagName("additional_info");
                            // Child index 1 is read: with indented XML, child 0 is a whitespace
                            // text node and child 1 is the first element. If that child is missing
                            // or is not an Element, the cast or attribute call throws into the
                            // inner catch.
                            Element deviceInfoElement = (Element) resultInfo.item(0).getChildNodes().item(1);
                            // DOM getAttribute returns an empty string for a missing attribute, so
                            // a missing dpId or value also lands in the connect-device branch.
                            if (!el.getAttribute("dpId").equalsIgnoreCase("") && !deviceInfoElement.getAttribute("value").equalsIgnoreCase("")) {
                                // Making the section visible is enough for updateChangeButtonState
                                // to enable the button.
                                serialModelLayout.setVisibility(View.VISIBLE);
                                deviceSerialNoEdit.setText(deviceInfoElement.getAttribute("value"));
                                deviceModelNoEdit.setText(el.getAttribute("dpId"));
                                scanTickImage.setVisibility(View.VISIBLE);
                                updateChangeButtonState();
                            } else {
                                new AppUtils().showSnackbar(parentLayout, "Please connect your Mantra Device And Try Again!", UiConstants.DURATION_SHORT);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Re-evaluates the button against whatever the fields held before this
                            // failed parse.
                            updateChangeButtonState();
                            new AppUtils().showSnackbar(parentLayout, "Please check your Mantra device or contact customer support!", UiConstants.DURATION_SHORT);
                        }

                    }
                } catch (Exception ex) {
                    // Catches failures outside the XML parse, such as reading the extras.
                    new AppUtils().showSnackbar(parentLayout, "Error while deserialize device info!", UiConstants.DURATION_SHORT);
                    Log.e("Error", "Error while deserialze device info", ex);
                }
            }

        } else if (requestCode == 6) {
            // Reply to startMorphoScan; same steps as the code 5 branch, plus an early check for
            // additional_info.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    String deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                    String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                    deviceInfo = deviceInfoXml;
                    if (rdServiceInfo != null) {
                        deviceInfo = "RD Service Info :\n" + rdServiceInfo + "\n\n";
                    }
                    if (deviceInfoXml != null) {
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputStream stream = new ByteArrayInputStream(deviceInfoXml.getBytes("UTF-8"));
                            org.w3c.dom.Document doc = db.parse(stream);
                            NodeList nl = doc.getElementsByTagName("DeviceInfo");
                            Element el = (Element) nl.item(0);
                            NodeList resultInfo = el.getElementsByTagName("additional_info");
                            // Only this branch checks for a missing additional_info element. It
                            // shows the connect-device message and returns before the child
                            // lookup, instead of falling into the catch.
                            if (resultInfo.item(0)==null){
                                new AppUtils().showSnackbar(parentLayout, "Please connect your Morpho Device And Try Again!", UiConstants.DURATION_SHORT);
                                return;
                            }
                            // Index 1 again, which assumes indented XML as in the code 5 branch.
                            Element deviceInfoElement = (Element) resultInfo.item(0).getChildNodes().item(1);
                            if (!el.getAttribute("dpId").equalsIgnoreCase("") && !deviceInfoElement.getAttribute("value").equalsIgnoreCase("")) {
                                serialModelLayout.setVisibility(View.VISIBLE);
                                deviceSerialNoEdit.setText(deviceInfoElement.getAttribute("value"));
                                deviceModelNoEdit.setText(el.getAttribute("dpId"));
                                scanTickImage.setVisibility(View.VISIBLE);
                                updateChangeButtonState();
                            } else {
                                new AppUtils().showSnackbar(parentLayout, "Please connect your Morpho Device And Try Again!", UiConstants.DURATION_SHORT);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            updateChangeButtonState();
                            new AppUtils().showSnackbar(parentLayout, "Please check your Morpho device or contact customer support!", UiConstants.DURATION_SHORT);
                        }

                    }
                } catch (Exception ex) {
                    new AppUtils().showSnackbar(parentLayout, "Error while deserialize device info!", UiConstants.DURATION_SHORT);
                    Log.e("Error", "Error while deserialze device info", ex);
                }
            }
        }else if (requestCode == 7) {
            // Reply to startSecuGenScan; the same steps as the code 5 branch, including child
            // index 1.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    String deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                    String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                    deviceInfo = deviceInfoXml;
                    if (rdServiceInfo != null) {
                        deviceInfo = "RD Service Info :\n" + rdServiceInfo + "\n\n";
                    }
                    if (deviceInfoXml != null) {
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputStream stream = new ByteArrayInputStream(deviceInfoXml.getBytes("UTF-8"));
                            org.w3c.dom.Document doc = db.parse(stream);
                            NodeList nl = doc.getElementsByTagName("DeviceInfo");
                            Element el = (Element) nl.item(0);
                            NodeList resultInfo = el.getElementsByTagName("additional_info");
                            Element deviceInfoElement = (Element) resultInfo.item(0).getChildNodes().item(1);
                            if (!el.getAttribute("dpId").equalsIgnoreCase("") && !deviceInfoElement.getAttribute("value").equalsIgnoreCase("")) {
                                serialModelLayout.setVisibility(View.VISIBLE);
                                deviceSerialNoEdit.setText(deviceInfoElement.getAttribute("value"));
                                deviceModelNoEdit.setText(el.getAttribute("dpId"));
                                scanTickImage.setVisibility(View.VISIBLE);
                                updateChangeButtonState();
                            } else {
                                new AppUtils().showSnackbar(parentLayout, "Please connect your Secugen Device And Try Again!", UiConstants.DURATION_SHORT);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            updateChangeButtonState();
                            new AppUtils().showSnackbar(parentLayout, "Please check your Secugen device or contact customer support!", UiConstants.DURATION_SHORT);
                        }

                    }
                } catch (Exception ex) {
                    new AppUtils().showSnackbar(parentLayout, "Error while deserialize device info!", UiConstants.DURATION_SHORT);
                    Log.e("Error", "Error while deserialze device info", ex);
                }
            }

        }else if (requestCode==9){
            // Reply to startTatvikScan.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    String deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                    String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                    deviceInfo = deviceInfoXml;
                    if (rdServiceInfo != null) {
                        deviceInfo = "RD Service Info :\n" + rdServiceInfo + "\n\n";
                    }
                    if (deviceInfoXml != null) {
                        try {
                            // Logs the raw device XML at warning level before parsing.
                            Log.w("data",""+deviceInfoXml);
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputStream stream = new ByteArrayInputStream(deviceInfoXml.getBytes("UTF-8"));
                            org.w3c.dom.Document doc = db.parse(stream);
                            NodeList nl = doc.getElementsByTagName("DeviceInfo");
                            Element el = (Element) nl.item(0);
                            NodeList resultInfo = el.getElementsByTagName("additional_info");
                            // Index 0 here, unlike the codes 5 to 7: this expects
                            // additional_info's first child to be the element itself, which holds
                            // only when there is no whitespace between the tags.
                            Element deviceInfoElement = (Element) resultInfo.item(0).getChildNodes().item(0);
                            if (!el.getAttribute("dpId").equalsIgnoreCase("") && !deviceInfoElement.getAttribute("value").equalsIgnoreCase("")) {
                                serialModelLayout.setVisibility(View.VISIBLE);
                                deviceSerialNoEdit.setText(deviceInfoElement.getAttribute("value"));
                                deviceModelNoEdit.setText(el.getAttribute("dpId"));
                                scanTickImage.setVisibility(View.VISIBLE);
                                updateChangeButtonState();
                            } else {
                                new AppUtils().showSnackbar(parentLayout, "Please connect your Tatvik device!", UiConstants.DURATION_SHORT);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            updateChangeButtonState();
                            new AppUtils().showSnackbar(parentLayout, "Please check your Tatvik device or contact customer support!", UiConstants.DURATION_SHORT);
                        }

                    }
                } catch (Exception ex) {
                    new AppUtils().showSnackbar(parentLayout, "Error while deserialize device info!", UiConstants.DURATION_SHORT);
                    Log.e("Error", "Error while deserialze device info", ex);
                }
            }

        }
        else if (requestCode==10){
            // Reply to startStartekScan; same as the code 9 branch.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    String deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                    String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                    deviceInfo = deviceInfoXml;
                    if (rdServiceInfo != null) {
                        deviceInfo = "RD Service Info :\n" + rdServiceInfo + "\n\n";
                    }
                    if (deviceInfoXml != null) {
                        try {
                            // Logs the raw device XML at debug level before parsing.
                            Log.d("data",deviceInfoXml);
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputStream stream = new ByteArrayInputStream(deviceInfoXml.getBytes("UTF-8"));
                            org.w3c.dom.Document doc = db.parse(stream);
                            NodeList nl = doc.getElementsByTagName("DeviceInfo");
                            Element el = (Element) nl.item(0);
                            NodeList resultInfo = el.getElementsByTagName("additional_info");
                            // Index 0, as in the code 9 branch, which expects no whitespace node
                            // before the element.
                            Element deviceInfoElement = (Element) resultInfo.item(0).getChildNodes().item(0);
                            if (!el.getAttribute("dpId").equalsIgnoreCase("") && !deviceInfoElement.getAttribute("value").equalsIgnoreCase("")) {
                                serialModelLayout.setVisibility(View.VISIBLE);
                                deviceSerialNoEdit.setText(deviceInfoElement.getAttribute("value"));
                                deviceModelNoEdit.setText(el.getAttribute("dpId"));
                                scanTickImage.setVisibility(View.VISIBLE);
                                updateChangeButtonState();
                            } else {
                                new AppUtils().showSnackbar(parentLayout, "Please connect your Startek device!", UiConstants.DURATION_SHORT);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            updateChangeButtonState();
                            new AppUtils().showSnackbar(parentLayout, "Please check your Startek device or contact customer support!", UiConstants.DURATION_SHORT);
                        }

                    }
                } catch (Exception ex) {
                    new AppUtils().showSnackbar(parentLayout, "Error while deserialize device info!", UiConstants.DURATION_SHORT);
                    Log.e("Error", "Error while deserialze device info", ex);
                }
            }

        }
    }

    /**
     * Back behaves like the close view, including the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * The submit button only reaches this handler while clickable, which updateChangeButtonState
     * allows only once scan data is showing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cross) {
            closeScreen();
        } else if (id == R.id.ll_scanDevice) {
            // Labels are compared exactly and case-sensitively; each case starts the matching
            // vendor's scan, and "Select" only prompts the user to pick a device.
            switch (selectedDevice) {
                case "Select":
                    new AppUtils().showSnackbar(parentLayout, "Select Device!", UiConstants.DURATION_SHORT);
                    break;
                case "Morpho":
                    startMorphoScan();
                    break;
                case "Mantra":
                    startMantraScan();
                    break;
                case "SecuGen":
                    startSecuGenScan();
                    break;
                case "Tatvik":
                    startTatvikScan();
                    break;
                case "Startek":
                    startStartekScan();
                    break;

            }
        } else if (id == R.id.btn_changeDevice) {
            // The progress dialog is handed to submitChange, whose callbacks dismiss it before any
            // result or error appears.
            final Dialog dialog = new AppUtils().showProgress(context);
            submitChange(dialog);
        }
    }
}
