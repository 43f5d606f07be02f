/*
 * Collects a vehicle registration number, checks it against a server and hands the result to
 * BlockDetailsActivity. A number comes in one of three ways. The Go button joins the three fields
 * behind a fixed "GJ" prefix. The transfer and other-format dialogs each take a whole number typed
 * into one box and set IS_TRF_NUM or IS_OLD_NUM. Every path then runs Check_Registration: its
 * background step builds a GET URL from stored preferences and parses the JSON reply into activity
 * fields, and its UI step calls TypeSelection on a 200 code or shows an alert otherwise. The
 * flags, strRegNo, vNumber and the parsed values are shared fields, so each attempt sets its flags
 * before the task starts, and TypeSelection relies on the task having filled them.
 */
package com.acme.hsrpkyccustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.acme.hsrpkyccustomer.utils.PreferenceConnector;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActivityVehicleNumber extends Activity {
    EditText edt_VehicleNumber, edt_city, edt_series;

    Button btn_go, btn_transfer, btn_otherFormat, btn_exit,btn_go_old;
    /**
     * Read here only to be passed on as the "password" extra to the next screen.
     */
    public static String strUserName;
    String[] items;
    HttpClient httpClient;
    HttpGet httpGet;
    HttpResponse response;
    /**
     * strRegNo is the number sent to the server: the joined fields after Go, or vNumber after
     * either dialog, since doInBackground copies it in for those paths.
     */
    String json, strRegNo;
    /**
     * Filled from the server reply in onPostExecute and forwarded as extras; they keep the values
     * of an earlier check when a later reply has no "data" object.
     */
    String reg_no, app_type, chassis_number, str_result_date = "", str_result_msg = "", str_result_code;
    public ProgressDialog pDialog;
    JSONObject objData, objResponse, finalResult;
    /**
     * At most one of the first two is true at a time: Go clears both, and each dialog sets its own
     * flag and clears the other.
     */
    boolean IS_OLD_NUM = false, IS_TRF_NUM = false, IS_Other_NUM = false;
    AlertDialog.Builder builder;
    /**
     * vNumber is the whole number typed in either dialog, already trimmed.
     */
    String vNumber = "", oldRtoCode = "";
    /**
     * Forwarded unchanged as the "Flag" extra: "NewDealer" after Go, "OldDealer" after the
     * transfer dialog; the other-format dialog leaves whatever the last press set, or empty on a
     * first attempt.
     */
    String Flag = "";
    private TextView txtDevVehicle, txtWebVehicle;

    String str_cmp_code;
    /**
     * Display labels for the app type of the last successful check; it is cleared before each
     * fill, so a success leaves at most one entry.
     */
    ArrayList<String> arr_app_type = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehiclenumber);
        // TypeSelection passes this literal as the "strcmpcode" extra, unless starting the next
        // screen throws, in which case "00" is sent instead.
        str_cmp_code = "rto_code";

        initWidget();
        // Every visit starts with empty fields.
        edt_city.setText("");
        edt_series.setText("");
        edt_VehicleNumber.setText("");
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every Go press, which overrides the "OldDealer" value and the flags left by
                // an earlier transfer or other-format attempt.
                Flag = "NewDealer";
                IS_TRF_NUM = false;
                IS_OLD_NUM = false;
                // The network check comes first, so with no network the empty-field alert never
                // shows.
                if (isNetworkConnected()) {
                    // Each field is checked after trim, so a field holding only spaces counts as
                    // empty.
                    if (!edt_city.getText().toString().trim().equals("") && !edt_series.getText().toString().trim().equals("") && !edt_VehicleNumber.getText().toString().trim().equals("")) {
                        // Example: city "01", series "AB" and number "1234" give "GJ01AB1234", the
                        // value later sent as reg_no.
                        strRegNo = "GJ" + edt_city.getText().toString().trim() + edt_series.getText().toString().trim() + edt_VehicleNumber.getText().toString().trim();
                        new Check_Registration().execute();
                    } else {
                        emptyDetails();
                    }
                } else {
                    noNetwork();
                }
            }
        });


        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transfer_Number_dialog();
            }

        });

        btn_otherFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldNumber_dialog();

            }

        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtWebVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can open the link; the catch logs the error
                // instead of letting the screen crash.
                try {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vehicle-portal.example"));
                    startActivity(browser);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                }
            }
        });
    }

    private void initWidget() {
        btn_go = findViewById(R.id.activity_vehiclenumber_btn_go);
        btn_transfer = findViewById(R.id.activity_vehiclenumber_btn_transfer);
        btn_otherFormat = findViewById(R.id.activity_vehiclenumber_btn_other_format);
        btn_exit = findViewById(R.id.btn_capture_exit);
        edt_city = findViewById(R.id.edt_vehicle_city);
        edt_series = findViewById(R.id.edt_vehicle_series);
        edt_VehicleNumber = findViewById(R.id.edt_vehicle_vehicle_number);

        // Asks for the keyboard on the series field; SHOW_IMPLICIT is only a hint the system may
        // ignore.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_series, InputMethodManager.SHOW_IMPLICIT);

        txtDevVehicle = findViewById(R.id.txtDevVehicle);
        txtWebVehicle = findViewById(R.id.txtWebVehicle);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True whenever the system reports an active network; a null NetworkInfo means there is
        // none.
        return ni != null;
    }

    public void TypeSelection() {
        Log.e("Type Selection()", "Method");

        Log.e("return", "return from arr_app_type");
        // toArray fills the presized array, and items then feeds the picker below.
        items = new String[arr_app_type.size()];
        items = arr_app_type.toArray(items);

        // A picker appears only for more than one type; one entry, or none when the reply had no
        // "data", goes straight to the else branch.
        if (arr_app_type.size() > 1) {
            // Select Order Type Dialog
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Select Type");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // This path sends "name" and "chassis_number" extras, while the else path uses
                    // "reg_no" and "chassis_num"; a transfer swaps in strRegNo and the server's
                    // chassis number.
                    String name = "GJ" + edt_city.getText().toString() + edt_series.getText().toString() + edt_VehicleNumber.getText().toString();
                    String name2 = "GJ-" + edt_city.getText().toString() + "-" + edt_series.getText().toString() + "-" + edt_VehicleNumber.getText().toString();
                    if (IS_TRF_NUM) {
                        name = strRegNo;
                        name2 = chassis_number;
                    }
                    Intent intent1 = new Intent();
                    intent1.setClass(ActivityVehicleNumber.this, BlockDetailsActivity.class);
                    intent1.putExtra("name", name);
                    intent1.putExtra("chassis_number", name2);
                    intent1.putExtra("strdatetime", str_result_date);
                    intent1.putExtra("appType", app_type);
                    intent1.putExtra("password", strUserName);




                    // If starting the next screen throws, the same intent is retried with
                    // strcmpcode "00"; either way this screen finishes and its inputs are cleared.
                    try {
                        intent1.putExtra("strcmpcode", str_cmp_code);
                        startActivity(intent1);
                        finish();
                        items = null;
                        arr_app_type.clear();
                        edt_city.setText("");
                        edt_series.setText("");
                        edt_VehicleNumber.setText("");
                    } catch (Exception e) {

                        intent1.putExtra("strcmpcode", "00");
                        startActivity(intent1);
                        finish();
                        items = null;
                        arr_app_type.clear();
                        edt_city.setText("");
                        edt_series.setText("");
                        edt_VehicleNumber.setText("");
                    }

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // name is logged here and then replaced by strRegNo in every branch below.
            String name = "GJ" + edt_city.getText().toString() + edt_series.getText().toString() + edt_VehicleNumber.getText().toString();
            String formattedName = "GJ-" + edt_city.getText().toString() + "-" + edt_series.getText().toString() + "-" + edt_VehicleNumber.getText().toString();
            Log.e("Flag", Flag);
            Log.e("name", name);
            Log.e("chassis_number", "" + chassis_number);
            Intent intent1 = new Intent();


            // The "transfer" extra becomes "true" after either dialog, since the set boolean is
            // turned into its string form, and "regular" after Go.
            if (IS_TRF_NUM) {
                name = strRegNo;
                Log.e("strRegNo", strRegNo);
                Log.e("name", name);
                intent1.putExtra("transfer", String.valueOf(IS_TRF_NUM));
            } else if (IS_OLD_NUM) {
                name = strRegNo;
                intent1.putExtra("transfer", String.valueOf(IS_OLD_NUM));
            } else {
                name = strRegNo;
                intent1.putExtra("transfer", "regular");
            }

            intent1.setClass(ActivityVehicleNumber.this, BlockDetailsActivity.class);
            intent1.putExtra("Flag", Flag);
            intent1.putExtra("reg_no", name);
            // Comes from the server's "chasis_no" field and is empty when the reply lacks it.
            intent1.putExtra("chassis_num", chassis_number);
            intent1.putExtra("strdatetime", str_result_date);
            intent1.putExtra("appType", app_type);
            intent1.putExtra("password", strUserName);

            try {
                intent1.putExtra("strcmpcode", str_cmp_code);
                startActivity(intent1);
                finish();
                items = null;
                edt_city.setText("");
                edt_series.setText("");
                edt_VehicleNumber.setText("");
            } catch (Exception e) {

                intent1.putExtra("strcmpcode", "00");
                startActivity(intent1);
                finish();
                items = null;
                edt_city.setText("");
                edt_series.setText("");
                edt_VehicleNumber.setText("");
            }
        }
    }

    protected void oldNumber_dialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the dialog hosts the view; edit is final so the button
        // listener can read it.
        View entry = inflater.inflate(R.layout.custom_number_dialog, null);
        final EditText edit = entry.findViewById(R.id.edt_number);

        AlertDialog.Builder lmenu = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        lmenu.setTitle("Vehicle Number").setView(entry);
        lmenu.setPositiveButton(
                "Next",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {


                        // Trimmed so a box of spaces counts as empty and brings up the prompt
                        // instead of a request.
                        vNumber = edit.getText().toString().trim();
                        Log.e("VNumaber : ", vNumber);
                        if (isNetworkConnected()) {
                            if (vNumber.equals("")) {
                                enterNumber();
                            } else {
                                // The flags must be set before execute, because doInBackground
                                // reads them to choose the URL form and the number to send.
                                IS_OLD_NUM = true;
                                IS_TRF_NUM = false;
                                new Check_Registration().execute();
                            }
                        } else {
                            noNetwork();
                        }
                    }
                });
        lmenu.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        lmenu.show();
    }

    protected void transfer_Number_dialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View entry = inflater.inflate(R.layout.transfer_number_dialog,
                null);
        final EditText edit = entry.findViewById(R.id.edt_number);
        AlertDialog.Builder lmenu = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        lmenu.setTitle("Vehicle Number").setView(entry);
        lmenu.setPositiveButton(
                "Next",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        vNumber = edit.getText().toString().trim();
                        if (isNetworkConnected()) {
                            if (vNumber.equals("")) {
                                enterNumber();
                            } else {
                                // Set here so the next screen sees "OldDealer"; a later Go press
                                // sets it back to "NewDealer".
                                IS_TRF_NUM = true;
                                IS_OLD_NUM = false;
                                Flag = "OldDealer";
                                new Check_Registration().execute();
                            }
                        } else {
                            noNetwork();
                        }
                    }
                });
        lmenu.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        lmenu.show();
    }

    /**
     * Shows the message in a modal alert; the empty Ok handler relies on the button press
     * dismissing the dialog by itself.
     */
    public void alert_error(String err_str) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertBox.setTitle("Alert");
        alertBox.setMessage(err_str);
        alertBox.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertBox.show();
    }

    public void emptyDetails() {
        alert_error("Fill All Details First");
    }

    public void noNetwork() {
        alert_error("Network Not Found");
    }

    public void enterNumber() {
        alert_error("Enter Number First");
    }

    /**
     * Inner class, so it reads and writes the activity's fields directly. doInBackground runs off
     * the UI thread and onPostExecute runs on it, which is why results pass through fields rather
     * than the return value.
     */
    class Check_Registration extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ActivityVehicleNumber.this, R.style.AppCompatAlertDialogStyle);
            pDialog.setMessage("Checking Registration...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                httpClient = new DefaultHttpClient();

                // Both dialog paths send vNumber; the Go path keeps the strRegNo it built from the
                // three fields.
                if (IS_TRF_NUM) {
                    strRegNo = vNumber;
                }

                String strUrl;
                // Only the other-format path adds rto_id, read from "rto_code" with "0" as
                // default, and dealer_id likewise defaults to "0". base_url is joined straight to
                // "action=", so it must already end with "?" or "&". URLEncoder turns a space into
                // "+", so "GJ 01" is sent as "GJ+01".
                if (IS_OLD_NUM) {
                    Log.e("NEW Format", vNumber);
                    strRegNo = vNumber;
                    strUrl = PreferenceConnector.readString(ActivityVehicleNumber.this, "base_url", "") + "action=chk_reg_num&reg_no=" + URLEncoder.encode(strRegNo, "UTF-8") + "&dealer_id=" + PreferenceConnector.readString(ActivityVehicleNumber.this, "dealer_id", "0")
                            + "&rto_id=" + PreferenceConnector.readString(ActivityVehicleNumber.this.getApplicationContext(), "rto_code", "0");
                } else {
                    Log.e("NEW Format1", vNumber);
                    strUrl = PreferenceConnector.readString(ActivityVehicleNumber.this, "base_url", "") + "action=chk_reg_num&reg_no=" + URLEncoder.encode(strRegNo, "UTF-8") + "&dealer_id=" + PreferenceConnector.readString(ActivityVehicleNumber.this, "dealer_id", "0");
                }

                Log.e("Vno URL new", strUrl);
                Log.e("FileToSend", "");

                httpGet = new HttpGet(strUrl);
                response = httpClient.execute(httpGet);
                // The whole body is read as a string and parsed below. Any failure here ends in
                // the catch, which clears the result code.
                json = EntityUtils.toString(response.getEntity());

                Log.e("response123", json);

                // The reply must be an object holding a "response" object; if either is missing,
                // getJSONObject throws into the catch.
                finalResult = new JSONObject(json);
                objResponse = finalResult.getJSONObject("response");

                Log.e("objResponse", objResponse.toString());

                // optString gives "" for a missing key, which then fails the 200 check below.
                str_result_code = objResponse.optString("ResponseCode");
                str_result_msg = objResponse.optString("ResponseMessage");

            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the code is what tells onPostExecute that the request failed.
                str_result_code = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null code means this run did not reach the response parse. optString never returns
            // null, so a parsed reply always gets past this check.
            if (str_result_code != null) {
                // The comparison ignores case, and a numeric 200 also matches because optString
                // turns it into "200".
                if (str_result_code.equalsIgnoreCase("200")) {
                    Log.e("Success", "Success");
                    // Cleared before adding, so the list holds only this reply's type.
                    arr_app_type.clear();

                    try {
                        // Any failure in this block is ignored and TypeSelection still runs with
                        // whatever was filled; a missing "date" keeps the earlier date even though
                        // the type was already added.
                        objData = finalResult.getJSONObject("data");

                        Log.e("objData", objData.toString());

                        reg_no = objData.optString("reg_no");
                        app_type = objData.optString("app_type");
                        chassis_number = objData.optString("chasis_no");

                        arr_app_type.add(app_type);
                        Log.e("apptype", app_type);
                        // getString throws when the key is missing, unlike the optString reads
                        // above.
                        str_result_date = objData.getString("date");

                        Log.e("Arr Len " + arr_app_type.size(), "asf");
                        if (arr_app_type.size() > 0)
                            for (int i = 0; i < arr_app_type.size(); i++) {
                                // Replace type codes with readable labels
                                if ("NB".equals(arr_app_type.get(i))) {
                                    // Only the displayed label changes; app_type keeps the raw
                                    // code, so "OB" is shown as "OB - (Old HSRP)" but still sent
                                    // as appType "OB".
                                    arr_app_type.set(i, "NB - (New HSRP)");
                                }
                                if ("OB".equals(arr_app_type.get(i))) {
                                    arr_app_type.set(i, "OB - (Old HSRP)");
                                }
                                if ("DF".equals(arr_app_type.get(i))) {
                                    arr_app_type.set(i, "DF - (Damage HSRP)");
                                }
                                if ("DR".equals(arr_app_type.get(i))) {
                                    arr_app_type.set(i, "DR - (Damage HSRP)");
                                }
                                if ("DB".equals(arr_app_type.get(i))) {
                                    arr_app_type.set(i, "DB - (Damage HSRP)");
                                }

                            }
                    } catch (Exception e) {

                    }
                    Log.e("Type : ", "Selection");
                    TypeSelection();
                } else {
                    // Shows the server's message, which is empty when the reply had none.
                    alert_error(str_result_msg);
                }
            } else {
                // Covers any network, read or parse failure caught in doInBackground.
                alert_error("Server not responding, Try again!");
            }
            // Reached on every path, including after TypeSelection has started the next screen and
            // finished this one.
            pDialog.dismiss();
        }
    }
}
