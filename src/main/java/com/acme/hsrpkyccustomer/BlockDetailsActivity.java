/*
 * Collects the RTO, chassis, engine, owner and mobile details for the registration number passed
 * in the launching Intent, and once every field is filled it forwards them to
 * ActivityPhotoCapture. onCreate requests runtime permissions, binds the views through initwidget,
 * shows the incoming reg_no and tries to read the device ID. initwidget must run before any view
 * field is used. The submit listener reads the form on each click and checks the RTO choice before
 * the text fields. It then copies the incoming extras plus the typed values into a new Intent and
 * closes this screen.
 */
package com.acme.hsrpkyccustomer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.acme.hsrpkyccustomer.utils.MyCustomDialog;
import com.google.gson.Gson;

import org.json.JSONArray;

public class BlockDetailsActivity extends Activity {

    TextView textViewRegNumber;
    EditText edt_chasis_no, edt_engine_no, edt_owner_name, edt_mobile_no;
    /**
     * Snapshots of the form text, refreshed from the EditTexts on every submit click rather than
     * on each keystroke.
     */
    String strChassisNo, strEngineNo, strOwnerName, strMobileNo;
    Spinner spRtoName;
    /**
     * Code at the spinner's selected index in R.array.rto_code_arrays, so spinner positions and
     * that array are matched by index.
     */
    String rtoCode;
    String dialogMsg, IMEI_Number;
    Button btn_submit_user;
    JSONArray rtoJsonArray = new JSONArray();
    private boolean isBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_details);
        JSONArray arrResults = new JSONArray();
        Gson gson = new Gson();
        // Runtime permission checks exist only from API 23, and below that the manifest grants
        // apply at install. If any one of the nine is missing, all nine are requested together
        // with request code 0. The request is asynchronous, so onCreate continues before the user
        // answers.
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

        // getStringExtra returns null when the extra is absent, and the TextView then shows empty
        // text.
        textViewRegNumber.setText(getIntent().getStringExtra("reg_no"));

        final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // getDeviceId throws SecurityException while READ_PHONE_STATE is not granted, for example
        // on first launch before the prompt is answered. The failure is logged and toasted, and
        // IMEI_Number stays null.
        try {
            IMEI_Number = telephonyManager.getDeviceId();
        } catch (Exception e) {

            Log.e(" Device ID Block", e.toString());
            Toast.makeText(BlockDetailsActivity.this, "Unable to read IMEI number", Toast.LENGTH_LONG).show();
        }
        btn_submit_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner's 0-based position indexes straight into this array, so the array
                // needs at least as many entries as the spinner has items or the lookup throws
                // ArrayIndexOutOfBoundsException.
                String[] rto_code = getResources().getStringArray(R.array.rto_code_arrays);
                strChassisNo = edt_chasis_no.getText().toString();
                strOwnerName = edt_owner_name.getText().toString();
                strMobileNo = edt_mobile_no.getText().toString();
                strEngineNo = edt_engine_no.getText().toString();
                rtoCode = rto_code[spRtoName.getSelectedItemPosition()];
                Log.e("onClick: ", rtoCode);
                // A code of "00" is rejected with "Please select RTO" before the text fields are
                // looked at, so an empty form with that code shows only the RTO message.
                if (rtoCode.equals("00")) {
                    MyCustomDialog.alert_error(BlockDetailsActivity.this, "HSRP", "Please select RTO");
                } else {
                    // Only exactly empty strings are rejected, so whitespace-only input such as "
                    // " passes.
                    if (strOwnerName.equals("") || strChassisNo.equals("") || strMobileNo.equals("") || strEngineNo.equals("")) {
                        MyCustomDialog.alert_error(BlockDetailsActivity.this, "HSRP", "Please Enter all data");
                    } else {
                        // The extras received from the previous screen are forwarded unchanged, as
                        // null where absent, alongside the five values from this form.
                        Intent intent = new Intent(BlockDetailsActivity.this, ActivityPhotoCapture.class);
                        intent.putExtra("transfer", getIntent().getStringExtra("transfer"));
                        intent.putExtra("name", getIntent().getStringExtra("name"));
                        intent.putExtra("Flag", getIntent().getStringExtra("Flag"));
                        intent.putExtra("reg_no", getIntent().getStringExtra("reg_no"));
                        intent.putExtra("chassis_num", getIntent().getStringExtra("chassis_num"));
                        intent.putExtra("strdatetime", getIntent().getStringExtra("strdatetime"));
                        intent.putExtra("appType", getIntent().getStringExtra("appType"));
                        intent.putExtra("password", getIntent().getStringExtra("password"));
                        intent.putExtra("strcmpcode", getIntent().getStringExtra("strcmpcode"));
                        intent.putExtra("rtoCode", rtoCode);
                        intent.putExtra("ChassisNo", strChassisNo);
                        intent.putExtra("OwnerName", strOwnerName);
                        intent.putExtra("MobileNo", strMobileNo);
                        intent.putExtra("EngineNo", strEngineNo);
                        startActivity(intent);
                        // finish removes this screen from the back stack, so leaving the photo
                        // screen does not reopen the form.
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and returns
     * null before it exists.
     */
    private void initwidget() {
        textViewRegNumber = findViewById(R.id.txt_capture_number);
        spRtoName = findViewById(R.id.spRtoName);
        edt_chasis_no = findViewById(R.id.edt_chasis_no);
        edt_engine_no = findViewById(R.id.edt_engine_no);
        edt_owner_name = findViewById(R.id.edt_owner_name);
        edt_mobile_no = findViewById(R.id.edt_mobile_no);
        btn_submit_user = findViewById(R.id.btn_submit_user);
    }

    // Alert Dialog
    public void alert_error(Context context, String title, String Msg) {

        AlertDialog.Builder alert_dialog =
                new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alert_dialog.setTitle(title);
        alert_dialog.setMessage(Msg);
        // With setCancelable(false), Back and outside taps do not dismiss the dialog. OK is the
        // only exit, and it always opens MainActivity and finishes this activity.
        alert_dialog.setCancelable(false);

        alert_dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(BlockDetailsActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                });

        alert_dialog.show();

    }
}
