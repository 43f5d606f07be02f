/*
 * Login screen that fetches the server base URL in the background at start and checks that
 * username and password are non-empty. It then sends them with the device ID as a GET request and
 * moves to ActivityVehicleNumber on response code 200. getBaseUrl stores the URL under the
 * "base_url" preference and loginCheck reads it from there, so a login started before that fetch
 * succeeds builds its request from the default empty string. The login task writes dealer fields
 * into preferences and sets dialogMsg and isLoginSuccess on the worker thread. onPostExecute then
 * reads them on the UI thread to choose between navigating and showing an error.
 */
package com.acme.hsrpkyccustomer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.acme.hsrpkyccustomer.utils.BaseUrl;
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

public class MainActivity extends Activity {
    EditText edt_username, edt_password;
    Button btn_login, btn_reg, btn_update;
    /**
     * Text for the failure dialog. Each attempt presets it to the server-not-responding message,
     * and it is overwritten with ResponseMessage only once a response is fully parsed.
     */
    String dialogMsg;
    /**
     * Written by the login task's doInBackground and read in its onPostExecute. An attempt that
     * throws leaves it holding its previous value.
     */
    private boolean isLoginSuccess;
    String StringUsername, StringPassword;
    /**
     * Null when getDeviceId threw, in which case String.valueOf sends the text "null" as imei_no.
     */
    String IMEI_Number;
    MyCustomDialog dialog = new MyCustomDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The same nine-permission request as the block details screen. The prompt is
        // asynchronous, so the device ID read below can still fail on first launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED

                    || checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.INTERNET,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.READ_PHONE_STATE},
                        0);
            }
        }

        initwidget();
        // Started before any click so the base URL is usually stored by the time the user logs in,
        // though nothing waits for it.
        getBaseUrl();

        final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        try {
            // Throws SecurityException without READ_PHONE_STATE, which is caught so the screen
            // still opens.
            IMEI_Number = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e("Exception Device ID", e.toString());
            Toast.makeText(MainActivity.this, "Unable to read IMEI number", Toast.LENGTH_LONG).show();
        }
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUsername = edt_username.getText().toString();
                StringPassword = edt_password.getText().toString();

                // The username is checked first, so with both fields empty only the username
                // prompt shows. loginCheck runs only when both are non-empty.
                if (StringUsername.equals("")) {
                    MyCustomDialog.alert_error(MainActivity.this, "HSRP", "Please Enter Username");
                } else if (StringPassword.equals("")) {
                    MyCustomDialog.alert_error(MainActivity.this, "HSRP", "Please Enter Password");
                } else {
                    loginCheck();
                }
            }
        });
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here means Back from the registration screen does not return to this
                // login screen.
                Intent intent = new Intent(MainActivity.this, RegistrationActivity.class);
                startActivity(intent);
                finish();

            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    private void initwidget() {
        edt_username = findViewById(R.id.activity_login_edit_username);
        edt_password = findViewById(R.id.activity_login_edit_passowrd);
        btn_login = findViewById(R.id.activity_reg_btn_registration);
        btn_reg = findViewById(R.id.activity_login_btn_registration);
        btn_update = findViewById(R.id.activity_login_btn_update);
    }

    // Asks the server for the base URL that every request starts with
    private void getBaseUrl() {
        // Runs on a background thread because network calls on the main thread throw
        // NetworkOnMainThreadException.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpResponse response = new DefaultHttpClient().execute(new HttpGet(BaseUrl.baseurl));
                    JSONObject finalResult = new JSONObject(EntityUtils.toString(response.getEntity()));
                    // The URL is stored only when ResponseCode equals "200", ignoring case. Any
                    // other code, a missing key, or a network or parse error leaves the saved
                    // value as it was and is only logged.
                    if (finalResult.getJSONObject("response").optString("ResponseCode").equalsIgnoreCase("200")) {
                        PreferenceConnector.writeString(getApplicationContext(), "base_url", finalResult.getJSONObject("data").getString("url"));
                    }
                } catch (Exception e) {
                    Log.e("Exception Base Url", e.toString());
                }
                return null;
            }
        }.execute();
    }

    private boolean loginCheck() {
        // Modal progress dialog shown in onPreExecute and dismissed in onPostExecute, so it covers
        // the whole request whether it succeeds or fails.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle("");
        dialog.setMessage("Please Wait...");
        dialog.setCancelable(false);
        AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {
            String id_json;
            String pass_json;
            String imei_json;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Preset so that any exception thrown below leaves this message for the failure
                // dialog.
                dialogMsg = "Server not responding, Try again!";
                try {
                    HttpClient httpClient = new DefaultHttpClient();

                    // Falls back to the empty default when getBaseUrl has not stored a URL yet.
                    String baseUrl = PreferenceConnector.readString(MainActivity.this, "base_url", "");
                    // Each value is URL-encoded as UTF-8 so characters such as & or space cannot
                    // split the query, for example "a&b" becomes "a%26b". Nothing is inserted
                    // before "action=", so the stored base URL must already end with its own query
                    // separator.
                    String url = baseUrl + "action=login&user_name=" + URLEncoder.encode(StringUsername, "UTF-8")
                            + "&password=" + URLEncoder.encode(StringPassword, "UTF-8")
                            + "&imei_no=" + URLEncoder.encode(String.valueOf(IMEI_Number), "UTF-8");
                    Log.e("Credes", baseUrl + "action=login&user_name=" + StringUsername);

                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse response = httpClient.execute(httpGet);

                    String json = EntityUtils.toString(response.getEntity());
                    Log.e("response123", json);
                    JSONObject finalResult = new JSONObject(json);
                    JSONObject objresponse = finalResult.getJSONObject("response");

                    Log.e("objresponse", objresponse.toString());

                    String responseCode = objresponse.optString("ResponseCode");
                    String validateChecking = objresponse.optString("ResponseMessage");

                    Log.e("finalResult", String.valueOf(finalResult.length()));
                    // Any response holding more than the response object is treated as carrying
                    // data. For example, {"response":{...}} has length 1 and skips this block,
                    // while adding "data" gives length 2 and enters it.
                    if (finalResult.length() > 1) {


                        JSONObject objData = finalResult.getJSONObject("data");

                        id_json = objData.optString("user_name");
                        pass_json = objData.optString("password");
                        imei_json = objData.optString("imei_no");

                        Log.e("responseMessage", id_json);

                        // getString throws JSONException if any key is missing. That skips the
                        // remaining writes and the success update, and the catch-all below
                        // swallows it so the preset message is shown.
                        PreferenceConnector.writeString(getApplicationContext(), "dealer_id", objData.getString("dealer_id"));
                        PreferenceConnector.writeString(getApplicationContext(), "password", objData.getString("password"));
                        PreferenceConnector.writeString(getApplicationContext(), "dealer_name", objData.getString("user_name"));
                        PreferenceConnector.writeString(getApplicationContext(), "dealer_code", objData.getString("id"));
                        PreferenceConnector.writeString(getApplicationContext(), "rto_code", objData.getString("rto_id"));
                        PreferenceConnector.writeString(getApplicationContext(), "status", objData.getString("status"));
                        PreferenceConnector.writeString(getApplicationContext(), "message", validateChecking);

                    }
                    dialogMsg = validateChecking;
                    Log.e("dialogMsg", dialogMsg);

                    // Success depends only on ResponseCode, not on whether a data object was
                    // present or stored.
                    if (responseCode.equalsIgnoreCase("200")) {
                        isLoginSuccess = true;
                    } else {
                        isLoginSuccess = false;
                    }

                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                } catch (Exception e) {

                }
                // The Boolean result is always null, so onPostExecute reads the isLoginSuccess
                // field rather than its success parameter.
                return null;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                if (isLoginSuccess) {

                    // Stores true under the preference key "true" before moving on.
                    PreferenceConnector.writeBoolean(getApplicationContext(), "true", true);
                    Intent intent = new Intent(MainActivity.this, ActivityVehicleNumber.class);
                    startActivity(intent);
                    finish();

                } else {

                    // dialogMsg holds either the server's ResponseMessage or the preset
                    // not-responding text.
                    MyCustomDialog.alert_error(MainActivity.this, "HSRP ", MainActivity.this.dialogMsg + "");

                }
                dialog.dismiss();
            }
        };


        // The task starts only when a connection is reported. Otherwise an error dialog appears,
        // and no request or progress dialog is shown.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            waitForCompletion.execute();
        } else {
            MyCustomDialog.alert_error(MainActivity.this, "HSRP", "Internet Service not available");
        }
        // execute returns at once, so this returns whatever isLoginSuccess held before the
        // request. The real outcome is handled in onPostExecute.
        return isLoginSuccess;

    }


}
