/*
 * Lets the user take a vehicle photo and post it to the server as a URL-encoded form, together
 * with every string extra this screen was started with. The capture button starts Camera2Activity
 * for a result and passes a new file as MediaStore.EXTRA_OUTPUT. onActivityResult keeps that file
 * in photoFile only if it exists, and then shows it. Submit is refused until photoFile is set.
 * submitDetails checks connectivity and posts on an AsyncTask, and onPostExecute reads the shared
 * fields dialogMsg and isSubmitted to choose a success or an error dialog. Success leads back to
 * ActivityVehicleNumber.
 */
package com.acme.hsrpkyccustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.acme.hsrpkyccustomer.capturephoto.PhotoLoader;
import com.acme.hsrpkyccustomer.utils.ConnectionDetector;
import com.acme.hsrpkyccustomer.utils.MyCustomDialog;
import com.acme.hsrpkyccustomer.utils.PreferenceConnector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Takes the vehicle's photo through Camera2Activity and submits it to the server with the
 * details that BlockDetailsActivity hands on.
 */
public class ActivityPhotoCapture extends Activity {
    /**
     * Request code matched in onActivityResult, so only the camera's result is taken as a photo.
     */
    private static final int REQUEST_CAPTURE = 1;
    TextView textViewRegNumber;
    ImageView img_capture_photo;
    Button btn_capture_photo, btn_submit_photo;
    /**
     * Set only by onActivityResult when the returned file exists; null means no photo yet, which
     * blocks submission.
     */
    File photoFile;
    /**
     * Written by the background task and read in onPostExecute, which shows it in either dialog.
     */
    String dialogMsg;
    /**
     * Set only from a parsed reply whose ResponseCode is "200", case ignored; an exception before
     * that line leaves its earlier value in place.
     */
    private boolean isSubmitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_capture);
        initwidget();

        // The same "reg_no" extra is also sent with the form, because every extra is copied into
        // it.
        textViewRegNumber.setText(getIntent().getStringExtra("reg_no"));

        btn_capture_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The millisecond timestamp gives each capture a new file name, so an earlier
                // photo file is not overwritten.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(ActivityPhotoCapture.this, Camera2Activity.class);
                // Camera2BasicFragment reads this extra from its activity's intent and writes the
                // JPEG to its path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, REQUEST_CAPTURE);
            }
        });
        btn_submit_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a captured file there is nothing to read or encode.
                if (photoFile == null) {
                    MyCustomDialog.alert_error(ActivityPhotoCapture.this, "HSRP", "Please Capture Photo");
                } else {
                    submitDetails();
                }
            }
        });
    }

    private void initwidget() {
        textViewRegNumber = findViewById(R.id.txt_capture_number);
        img_capture_photo = findViewById(R.id.img_capture_photo);
        btn_capture_photo = findViewById(R.id.btn_capture_photo);
        btn_submit_photo = findViewById(R.id.btn_submit_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks are needed: a different request code, a cancelled camera or a missing
        // result intent each leave photoFile as it was.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            Uri output = data.getParcelableExtra("output");
            // The camera screen hands the file back even when it was closed before a capture
            File file = new File(output.getPath());
            // Only an existing file replaces photoFile; otherwise the earlier photo, if any, is
            // kept.
            if (file.exists()) {
                photoFile = file;
                new PhotoLoader().displayImage(photoFile, img_capture_photo);
            }
        }
    }

    private void submitDetails() {
        // Not cancellable, so the user cannot leave while the post runs; onPostExecute dismisses
        // it.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle("");
        dialog.setMessage("Please Wait...");
        dialog.setCancelable(false);
        AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Preset so that every failure below leaves this message for the error dialog.
                dialogMsg = "Server not responding, Try again!";
                try {
                    List<NameValuePair> form = new ArrayList<>();
                    // Every extra is sent as a string field; Bundle.getString yields null for an
                    // extra that is not a String.
                    Bundle extras = getIntent().getExtras();
                    for (String key : extras.keySet()) {
                        form.add(new BasicNameValuePair(key, extras.getString(key)));
                    }
                    // Falls back to "0" when no dealer_id is stored; if an extra is also named
                    // dealer_id, both pairs are sent.
                    form.add(new BasicNameValuePair("dealer_id", PreferenceConnector.readString(ActivityPhotoCapture.this, "dealer_id", "0")));
                    // The whole file is read into memory; readFully throws if the file holds fewer
                    // bytes than its reported length.
                    byte[] photo = new byte[(int) photoFile.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(photoFile))) {
                        in.readFully(photo);
                    }
                    // NO_WRAP keeps the Base64 text on one line before form encoding.
                    form.add(new BasicNameValuePair("photo", Base64.encodeToString(photo, Base64.NO_WRAP)));

                    // The tests store base_url as the server address plus "api.php?", so this
                    // posts to api.php?action=block.
                    HttpPost httpPost = new HttpPost(PreferenceConnector.readString(ActivityPhotoCapture.this, "base_url", "") + "action=block");
                    httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                    HttpResponse response = new DefaultHttpClient().execute(httpPost);
                    String json = EntityUtils.toString(response.getEntity());
                    Log.e("response123", json);
                    // The reply must hold a "response" object; if it is missing, JSONException
                    // goes to the catch and the preset message stays.
                    JSONObject objresponse = new JSONObject(json).getJSONObject("response");
                    dialogMsg = objresponse.optString("ResponseMessage");
                    // Success depends on the code string alone; the message is shown in both
                    // cases.
                    isSubmitted = objresponse.optString("ResponseCode").equalsIgnoreCase("200");
                } catch (Exception e) {
                    Log.e("Exception Block", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The Boolean result is ignored; the shared fields decide which dialog appears.
                if (isSubmitted) {
                    alert_success("HSRP", "" + dialogMsg);
                } else {
                    MyCustomDialog.alert_error(ActivityPhotoCapture.this, "HSRP ", "" + dialogMsg);
                }
                dialog.dismiss();
            }
        };
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // The task runs only when a network is connected; otherwise no progress dialog is shown.
        if (cd.isConnectingToInternet()) {
            waitForCompletion.execute();
        } else {
            MyCustomDialog.alert_error(ActivityPhotoCapture.this, "HSRP", "Internet Service not available");
        }
    }

    /**
     * OK opens ActivityVehicleNumber and finishes this screen, so Back does not return to a
     * submitted photo; the dialog cannot be dismissed any other way.
     */
    public void alert_success(String title, String msg_str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg_str);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ActivityPhotoCapture.this, ActivityVehicleNumber.class));
                finish();
            }
        });
        builder.show();
    }
}
