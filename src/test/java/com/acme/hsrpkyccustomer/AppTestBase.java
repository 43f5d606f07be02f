/*
 * Base for Robolectric tests that drive the app's screens end to end against a local DealerServer.
 * Before each test it starts the server with its files in a temporary folder, points BaseUrl at
 * it, makes AsyncTasks run inline and grants the app's requested permissions. After each test it
 * stops the server. Static helpers type into fields, click and drain the main looper, cut the
 * network, read the last alert and build the next started activity. login and blockDetails chain
 * these helpers to reach later screens.
 */
package com.acme.hsrpkyccustomer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.acme.hsrpkyccustomer.utils.BaseUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.DealerServer;

/** Runs each test against a fresh dealer server stand-in, with the app's requests run in turn. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected DealerServer stub;

    @Before
    public void startStub() throws Exception {
        // With port 0 the tests never assume a fixed port; every URL is built from address().
        stub = new DealerServer(0, folder.getRoot().toPath());
        stub.start();
        // Set before any activity starts, because MainActivity fetches its base URL from here; the
        // start-up test expects it to store stub.address() + "api.php?" as base_url.
        BaseUrl.baseurl = stub.address() + "url_api.php?Action=getUrl&appName=rto_dealer";
        // Runnable::run makes each AsyncTask's background work run on the calling thread, so after
        // a click and an idle the result dialog is already showing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The dealer has granted what the app asks for at start
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so screens never stop at a permission
        // prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Asks the stub directly, as another phone would. */
    protected String stubGet(String query) throws IOException {
        // Calls api.php over HTTP without going through the app, to seed a dealer or to check a
        // login.
        try (InputStream in = new URL(stub.address() + "api.php?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs posted work, including onPostExecute, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline(Activity activity) {
        // A null active network makes ConnectionDetector report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String alertMessage() {
        // Reads only the most recent dialog, so each assertion must directly follow the action
        // that showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent this activity started and builds that screen with setup, so its
        // creation and resume callbacks run.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static RegistrationActivity registration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ids are used as laid out: on MainActivity, activity_login_btn_registration opens
        // registration, while login() presses activity_reg_btn_registration.
        click(main, R.id.activity_login_btn_registration);
        return next(main, RegistrationActivity.class);
    }

    /** Registers a dealer with the stub and logs in on the login screen. */
    protected ActivityVehicleNumber login() throws IOException {
        // Registers the dealer on the server first, so the login with these credentials succeeds.
        stubGet("action=register&dealer_id=GJ1-0001&mobile=9876543210&username=dealer&password=secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.activity_login_edit_username, "dealer");
        type(main, R.id.activity_login_edit_passowrd, "secret");
        click(main, R.id.activity_reg_btn_registration);
        return next(main, ActivityVehicleNumber.class);
    }

    /** Types GJ01AB1234 into the vehicle number screen's fields and presses Go. */
    static void go(ActivityVehicleNumber vehicle) {
        // Only the city, series and number fields are typed; the GJ part of GJ01AB1234 is not
        // entered.
        type(vehicle, R.id.edt_vehicle_city, "01");
        type(vehicle, R.id.edt_vehicle_series, "AB");
        type(vehicle, R.id.edt_vehicle_vehicle_number, "1234");
        click(vehicle, R.id.activity_vehiclenumber_btn_go);
    }

    /** Checks GJ01AB1234 on the vehicle number screen and returns the block details screen. */
    protected BlockDetailsActivity blockDetails() throws IOException {
        ActivityVehicleNumber vehicle = login();
        go(vehicle);
        return next(vehicle, BlockDetailsActivity.class);
    }
}
