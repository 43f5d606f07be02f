package com.acme.hsrpkyccustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VehicleNumberTest extends AppTestBase {

    @Test
    public void goChecksTheNumberAndOpensBlockDetails() throws Exception {
        BlockDetailsActivity details = blockDetails();
        Intent intent = details.getIntent();
        assertEquals("GJ01AB1234", intent.getStringExtra("reg_no"));
        assertEquals("NB", intent.getStringExtra("appType"));
        assertEquals("2024-05-10", intent.getStringExtra("strdatetime"));
        assertEquals("MA3EWDE1S00123456", intent.getStringExtra("chassis_num"));
        assertEquals("regular", intent.getStringExtra("transfer"));
        assertEquals("NewDealer", intent.getStringExtra("Flag"));
        assertEquals("GJ01AB1234", ((TextView) details.findViewById(R.id.txt_capture_number)).getText().toString());
    }

    @Test
    public void goChecksFieldsAndShowsTheServersMessage() throws Exception {
        ActivityVehicleNumber vehicle = login();
        type(vehicle, R.id.edt_vehicle_city, "01");
        click(vehicle, R.id.activity_vehiclenumber_btn_go);
        assertEquals("Fill All Details First", alertMessage());
        type(vehicle, R.id.edt_vehicle_series, "AB");
        type(vehicle, R.id.edt_vehicle_vehicle_number, "9999");
        click(vehicle, R.id.activity_vehiclenumber_btn_go);
        assertEquals("Vehicle GJ01AB9999 not found", alertMessage());
        offline(vehicle);
        click(vehicle, R.id.activity_vehiclenumber_btn_go);
        assertEquals("Network Not Found", alertMessage());
        assertNull(shadowOf(vehicle).getNextStartedActivity());
    }

    @Test
    public void transferDialogSendsTheTypedNumberAsOldDealer() throws Exception {
        ActivityVehicleNumber vehicle = login();
        // a failed other-format check leaves no rto_id on the transfer check
        click(vehicle, R.id.activity_vehiclenumber_btn_other_format);
        enterInDialog("GJ05CD5678");
        click(vehicle, R.id.activity_vehiclenumber_btn_transfer);
        enterInDialog("GJ05CD5678");
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        assertEquals("GJ05CD5678", intent.getStringExtra("reg_no"));
        assertEquals("true", intent.getStringExtra("transfer"));
        assertEquals("OldDealer", intent.getStringExtra("Flag"));
        assertEquals("OB", intent.getStringExtra("appType"));
    }

    @Test
    public void goAfterAFailedTransferCheckSendsTheTypedFields() throws Exception {
        ActivityVehicleNumber vehicle = login();
        click(vehicle, R.id.activity_vehiclenumber_btn_transfer);
        enterInDialog("GJ09ZZ0001");
        assertEquals("Vehicle GJ09ZZ0001 not found", alertMessage());
        go(vehicle);
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        assertEquals("GJ01AB1234", intent.getStringExtra("reg_no"));
        assertEquals("regular", intent.getStringExtra("transfer"));
    }

    @Test
    public void otherFormatDialogSendsTheDealersRto() throws Exception {
        ActivityVehicleNumber vehicle = login();
        click(vehicle, R.id.activity_vehiclenumber_btn_other_format);
        enterInDialog("GJ05CD5678");
        assertEquals("Vehicle GJ05CD5678 is not registered at RTO 01", alertMessage());

        click(vehicle, R.id.activity_vehiclenumber_btn_other_format);
        enterInDialog("GRJ4321");
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        assertEquals("GRJ4321", intent.getStringExtra("reg_no"));
        assertEquals("DF", intent.getStringExtra("appType"));
        assertEquals("true", intent.getStringExtra("transfer"));
    }

    @Test
    public void dialogsAskForANumber() throws Exception {
        ActivityVehicleNumber vehicle = login();
        for (int button : new int[]{R.id.activity_vehiclenumber_btn_transfer, R.id.activity_vehiclenumber_btn_other_format}) {
            click(vehicle, button);
            enterInDialog("  ");
            assertEquals("Enter Number First", alertMessage());
        }
        assertNull(shadowOf(vehicle).getNextStartedActivity());
    }

    @Test
    public void exitFinishesAndWebTextOpensThePortal() throws Exception {
        ActivityVehicleNumber vehicle = login();
        click(vehicle, R.id.txtWebVehicle);
        Intent browser = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vehicle-portal.example", browser.getDataString());
        click(vehicle, R.id.btn_capture_exit);
        assertTrue(vehicle.isFinishing());
    }

    @Test
    public void blockDetailsHandsEveryExtraToPhotoCapture() throws Exception {
        BlockDetailsActivity details = blockDetails();
        ((Spinner) details.findViewById(R.id.spRtoName)).setSelection(1);
        fillDetails(details, "MA3EWDE1S00123456");
        click(details, R.id.btn_submit_user);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ActivityPhotoCapture.class.getName(), intent.getComponent().getClassName());
        assertEquals("01", intent.getStringExtra("rtoCode"));
        assertEquals("MA3EWDE1S00123456", intent.getStringExtra("ChassisNo"));
        assertEquals("E12345", intent.getStringExtra("EngineNo"));
        assertEquals("Ramesh Patel", intent.getStringExtra("OwnerName"));
        assertEquals("9876543210", intent.getStringExtra("MobileNo"));
        for (String key : new String[]{"transfer", "Flag", "reg_no", "chassis_num", "strdatetime", "appType", "strcmpcode"}) {
            assertEquals(key, details.getIntent().getStringExtra(key), intent.getStringExtra(key));
        }
    }

    @Test
    public void blockDetailsChecksRtoAndFields() throws Exception {
        BlockDetailsActivity details = blockDetails();
        fillDetails(details, "MA3EWDE1S00123456");
        click(details, R.id.btn_submit_user);
        assertEquals("Please select RTO", alertMessage());
        ((Spinner) details.findViewById(R.id.spRtoName)).setSelection(2);
        fillDetails(details, "");
        click(details, R.id.btn_submit_user);
        assertEquals("Please Enter all data", alertMessage());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    static void fillDetails(BlockDetailsActivity details, String chassis) {
        type(details, R.id.edt_chasis_no, chassis);
        type(details, R.id.edt_engine_no, "E12345");
        type(details, R.id.edt_owner_name, "Ramesh Patel");
        type(details, R.id.edt_mobile_no, "9876543210");
    }

    private static void enterInDialog(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_number)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
