/*
 * Shows a titled alert whose OK button only closes it. The screens use it for input and server
 * errors, and the tests read its message as the latest alert dialog.
 */
package com.acme.hsrpkyccustomer.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.acme.hsrpkyccustomer.R;

public class MyCustomDialog {

    // Alert Dialog
    public static void alert_error(Context context, String title, String Msg) {
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alert_dialog.setTitle(title);
        alert_dialog.setMessage(Msg);
        alert_dialog.setPositiveButton("OK", null);
        alert_dialog.show();
    }
}
