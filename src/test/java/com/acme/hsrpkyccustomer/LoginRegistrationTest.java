/*
 * Tests the start, login and registration screens through the UI against the DealerServer. They
 * check that start-up stores the base URL the server returns, and that a registered dealer's login
 * opens the vehicle number screen and saves the dealer's preferences. They also check that login
 * and registration report each missing or wrong field in turn, and that registration creates a
 * user the server then accepts. Each test gets a new server from AppTestBase, so registered users
 * do not carry over between tests.
 */
package com.acme.hsrpkyccustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.acme.hsrpkyccustomer.utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginRegistrationTest extends AppTestBase {

    /**
     * The application context reads the same preferences file that the activities write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startStoresTheBaseUrlFromTheServer() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is expected to swap the getUrl address in BaseUrl for the api.php base that
        // the server sends back.
        assertEquals(stub.address() + "api.php?", PreferenceConnector.readString(context, "base_url", ""));
    }

    @Test
    public void loginOpensTheVehicleNumberScreenWithTheDealersPreferences() throws Exception {
        assertTrue(login() != null);
        // Besides dealer_id, the login reply is expected to supply the dealer's name, RTO code 01
        // and dealer code 1.
        assertEquals("GJ1-0001", PreferenceConnector.readString(context, "dealer_id", ""));
        assertEquals("dealer", PreferenceConnector.readString(context, "dealer_name", ""));
        assertEquals("01", PreferenceConnector.readString(context, "rto_code", ""));
        assertEquals("1", PreferenceConnector.readString(context, "dealer_code", ""));
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersMessage() throws Exception {
        // The dealer is registered on the server directly, so only the login screen's checks and
        // the server's answer are under test.
        stubGet("action=register&dealer_id=GJ1-0001&mobile=1&username=dealer&password=secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each click runs the checks again in order (username, password, then the server), and the
        // alert shows the first failure.
        click(main, R.id.activity_reg_btn_registration);
        assertEquals("Please Enter Username", alertMessage());
        type(main, R.id.activity_login_edit_username, "dealer");
        click(main, R.id.activity_reg_btn_registration);
        assertEquals("Please Enter Password", alertMessage());
        type(main, R.id.activity_login_edit_passowrd, "wrong");
        click(main, R.id.activity_reg_btn_registration);
        assertEquals("Invalid Username or Password", alertMessage());
        type(main, R.id.activity_login_edit_passowrd, "secret");
        // Connectivity is checked only after both fields pass, so offline gets its own message.
        offline(main);
        click(main, R.id.activity_reg_btn_registration);
        assertEquals("Internet Service not available", alertMessage());
        // Null means none of the clicks above started another activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void registrationCreatesTheUserAndOkReturnsToLogin() throws Exception {
        RegistrationActivity registration = registration();
        fill(registration, "GJ5-0002", "9876543210", "newdealer", "pass1");
        click(registration, R.id.activity_reg_btn_registration);
        assertEquals("Registration Successful", alertMessage());
        // Logs in on the server directly to confirm the new user exists; a successful reply
        // contains a quoted 200.
        assertTrue(stubGet("action=login&user_name=newdealer&password=pass1").contains("\"200\""));

        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK is what sends the user back to MainActivity.
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationChecksFieldsAndDealerCode() throws Exception {
        RegistrationActivity registration = registration();
        fill(registration, "GJ1-0001", "", "dealer", "secret");
        click(registration, R.id.activity_reg_btn_registration);
        assertEquals("Please Enter Mobile Number", alertMessage());
        // The server still rejects this login, which shows that the failed mobile check sent no
        // registration.
        assertTrue(stubGet("action=login&user_name=dealer&password=secret").contains("Invalid"));

        // GJ10001 has no dash and is rejected by the app itself; XYZ-999 passes that check, and
        // the server's refusal message is shown.
        fill(registration, "GJ10001", "1", "dealer", "secret");
        click(registration, R.id.activity_reg_btn_registration);
        assertEquals("Please Enter Correct Dealer Code", alertMessage());

        fill(registration, "XYZ-999", "1", "dealer", "secret");
        click(registration, R.id.activity_reg_btn_registration);
        assertEquals("Dealer code XYZ-999 is not known", alertMessage());
    }

    /**
     * Overwrites all four fields every time, so each step starts from a complete set.
     */
    private static void fill(RegistrationActivity registration, String code, String mobile, String user, String pass) {
        type(registration, R.id.bd_dealer_id, code);
        type(registration, R.id.phone_no, mobile);
        type(registration, R.id.username, user);
        type(registration, R.id.password, pass);
    }
}
