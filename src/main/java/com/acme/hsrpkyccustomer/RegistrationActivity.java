/*
 * Registration screen that collects a dealer code, mobile number, username and password and
 * registers them together with the device ID. onCreate requests a set of runtime permissions,
 * binds the widgets and tries to read the device ID. A button press copies the inputs into fields,
 * validates them, and then calls registerDetails. registerDetails checks connectivity and runs an
 * AsyncTask that sends the values as a GET query and parses a JSON reply. The background step and
 * onPostExecute pass the outcome through the dialogMsg and isRegisterSuccess fields rather than
 * through the task's return value. On success a preference flag is saved and a dialog leads on to
 * MainActivity.
 */
package com.acme.hsrpkyccustomer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.acme.hsrpkyccustomer.utils.ConnectionDetector;
import com.acme.hsrpkyccustomer.utils.MyCustomDialog;
import com.acme.hsrpkyccustomer.utils.PreferenceConnector;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegistrationActivity extends Activity {
    /**
     * Bound by initWidget, so they stay null until onCreate has called it; the click listener
     * relies on that order.
     */
    EditText et_dealer_code, et_phone_no, et_username, et_password;
    Button btn_reg;
    /**
     * Copied from the inputs on every button press and read later by the background task, so they
     * always hold the values of the latest press.
     */
    String mobile, dealerCode, user_id, pass;
    /**
     * Stays null when the device ID cannot be read; String.valueOf then sends the text "null" as
     * imei_no in the request.
     */
    String IMEI_Number;
    /**
     * Written by doInBackground and shown by onPostExecute; its default text survives whenever the
     * request or the parsing throws.
     */
    String dialogMsg;
    /**
     * Set only after a reply with a "response" object has been parsed; an exception leaves it at
     * its previous value.
     */
    private boolean isRegisterSuccess;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Runtime permission checks exist only from API 23 (M); on older devices the grants from
        // the manifest apply and this block is skipped.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||

                    checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||

                    checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                // If any one of the nine permissions is missing, the whole set is requested
                // together under request code 0, and onCreate carries on without waiting for the
                // answer.
                requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH, Manifest.permission.CALL_PHONE,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}, 0);

            }
        }
        initWidget();
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The read is wrapped because getDeviceId can throw, for example a SecurityException when
        // READ_PHONE_STATE is not granted; the user gets a toast and registration can still go
        // ahead.
        try {
            IMEI_Number = TelephonyMgr.getDeviceId();
        } catch (Exception e) {
            Log.e("Exception Device ID Reg", e.toString());
            Toast.makeText(this, "Unable to read IMEI number", Toast.LENGTH_LONG).show();
        }
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealerCode = et_dealer_code.getText().toString();
                mobile = et_phone_no.getText().toString();
                user_id = et_username.getText().toString();
                pass = et_password.getText().toString();

                // Checks run in order and stop at the first empty field, so each press shows at
                // most one alert; input made only of spaces counts as filled.
                if (dealerCode.equals("")) {
                    MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP", "Please Enter Correct Code");

                } else if (mobile.equals("")) {
                    MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP", "Please Enter Mobile Number");

                } else if (user_id.equals("")) {
                    MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP", "Please Enter Username");

                } else if (pass.equals("")) {
                    MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP", "Please Enter Password");

                }
                // A valid dealer code has a '-' as its fourth character
                else if (dealerCode.length() > 3 && dealerCode.charAt(3) == '-') {
                    // Example: "ABC-1" passes (length 5, '-' at index 3), while "AB-12" falls
                    // through to the wrong-dealer-code alert.
                    registerDetails();

                } else
                    MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP", "Please Enter Correct Dealer Code");
            }
        });
    }

    public void initWidget() {
        et_dealer_code = findViewById(R.id.bd_dealer_id);
        et_phone_no = findViewById(R.id.phone_no);
        et_username = findViewById(R.id.username);
        et_password = findViewById(R.id.password);

        btn_reg = findViewById(R.id.activity_reg_btn_registration);

    }

    /**
     * Starts the request and returns at once; the outcome is handled in onPostExecute, and the
     * returned flag is whatever isRegisterSuccess holds at the moment of return.
     */
    private boolean registerDetails() {
        // Non-cancelable, so the user cannot touch the form during the request; it is shown in
        // onPreExecute and dismissed at the end of onPostExecute.
        final ProgressDialog dialog = new ProgressDialog(RegistrationActivity.this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle("");
        dialog.setMessage("Please Wait...");
        dialog.setCancelable(false);
        AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Nullable
            @Override
            protected Boolean doInBackground(Void... params) {
                dialogMsg = "Server not responding, Try again!";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    String baseUrl = PreferenceConnector.readString(RegistrationActivity.this, "base_url", "");
                    // No separator is added before action=register, so the stored base_url must
                    // already end where the query parameters begin. Each value is URL-encoded, so
                    // "a b&c" becomes "a+b%26c" and cannot split the query.
                    String url = baseUrl + "action=register&dealer_id=" + URLEncoder.encode(dealerCode, "UTF-8")
                            + "&mobile=" + URLEncoder.encode(mobile, "UTF-8")
                            + "&username=" + URLEncoder.encode(user_id, "UTF-8")
                            + "&password=" + URLEncoder.encode(pass, "UTF-8")
                            + "&imei_no=" + URLEncoder.encode(String.valueOf(IMEI_Number), "UTF-8");
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse resp = httpclient.execute(httpget);
                    String json = EntityUtils.toString(resp.getEntity());
                    // The reply must be a JSON object holding a "response" object; if either is
                    // absent a JSONException lands in the last catch and the default message
                    // stays.
                    JSONObject rootObject = new JSONObject(json);
                    JSONObject objResponse = rootObject.getJSONObject("response");
                    Log.e("response123", json);
                    Log.e("response", objResponse.toString());

                    // optString yields "" for absent keys, so a reply without ResponseCode counts
                    // as a failure and shows an empty message.
                    String responseCode = objResponse.optString("ResponseCode");
                    String responseMessage = objResponse.optString("ResponseMessage");
                    dialogMsg = responseMessage;
                    Log.e("ValidateChecking Msg :", responseMessage);
                    // Success depends only on ResponseCode matching "200" ignoring case; the
                    // message is shown either way.
                    if (responseCode.equalsIgnoreCase("200")) {
                        isRegisterSuccess =true;
                    } else {
                        isRegisterSuccess =false;
                    }
                } catch (ClientProtocolException cpe) {
                } catch (IOException ioe) {
                } catch (Exception e) {
                }

                // The value handed to onPostExecute is not read there; the outcome travels through
                // the shared fields instead.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // On success the "register" preference is written before the dialog appears, so it
                // is already stored when OK moves on to MainActivity.
                if (isRegisterSuccess) {
                    PreferenceConnector.writeBoolean(getApplicationContext(),"register",true);
                    alert_error(RegistrationActivity.this,"HSRP",""+dialogMsg);
                } else {
                    MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP ",""+dialogMsg);
                }
                dialog.dismiss();
            }
        };
        // Without a connection the task is never started, so no progress dialog appears and only
        // the alert is shown.
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        try {
            if (connectionDetector.isConnectingToInternet()) {
                waitForCompletion.execute();
            } else {
                MyCustomDialog.alert_error(RegistrationActivity.this, "HSRP", "Internet Service not available");
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());

        }
        return isRegisterSuccess;
    }

    /**
     * The dialog can only be closed with OK. OK opens MainActivity and finishes this activity, so
     * pressing Back does not return to the registration form.
     */
    public void alert_error(Context context, String title, String msg_str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg_str);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RegistrationActivity.this,MainActivity.class);
                startActivity(intent);
                finish();

            }
        });
        builder.show();
    }

}
