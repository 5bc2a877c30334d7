/*
 * Robolectric tests that drive the app through an AppRunner and its stub backend (runner.server),
 * covering push registration and display, tapped notifications, the location service, network
 * loss, opening-app analytics and the dashboard's permission request. setUp builds a fresh runner
 * and clears the static observation flag, and tearDown stops that runner's server. The helper
 * startedService drains the queue of started services up to one of a given class. deliverPush runs
 * the GCM listener service on a synthetic receive intent and returns the posted notifications.
 * openNotification registers, logs Anna in, makes the app look backgrounded, delivers pushes and
 * launches the last notification's tap intent. Backend effects are checked through records read
 * from the server state.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.extra.NotificationActivity;
import re.touchwa.moreschi.activity.main.CouponsActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.gcm.TWRGcmListenerService;
import re.touchwa.moreschi.gcm.TWRInstanceIDListenerService;
import re.touchwa.moreschi.gcm.TWRRegistrationIntentService;
import re.touchwa.moreschi.services.TWRLocationService;

/** Push notifications, background location, network loss, analytics and permissions. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Anna's e-mail; storeCustomer pairs it with the password "Password1" in every test here.
     */
    private static final String ANNA = "anna.rossi@example.com";
    /**
     * The userToken the tests expect on the position and observation records the backend keeps
     * once Anna is logged in.
     */
    private static final String ANNA_TOKEN = "CUST-0001-8f41c2";

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // observationSent is static, so a value left by an earlier test in the same class loader
        // would otherwise suppress this test's opening observation.
        TWRMainActivity.observationSent = false;
    }

    @After
    public void tearDown() {
        // Each test builds its own AppRunner, so its server is stopped here and does not outlive
        // the test.
        runner.server.stop();
    }

    /** The next service of the given class that the app started. */
    private Intent startedService(Class<?> serviceClass) {
        // getNextStartedService removes each intent it returns, so intents of other services
        // skipped on the way are consumed too.
        Intent intent;
        do {
            intent = shadowOf(runner.app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(serviceClass.getName()));
        // Null when the queue runs out without an intent for serviceClass.
        return intent;
    }

    private String pushToken() {
        // An empty string when no token has been stored, which is why tests check for a length
        // greater than zero.
        return runner.app.getSharedPreferences("SHARED_APP", 0).getString("SHARED_TOKEN", "");
    }

    private List<Notification> deliverPush(String message, String customJson) {
        // Mirrors a GCM receive intent. "message" becomes the notification text, and custom_json
        // carries the commandType that picks the screen a tap opens.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000001")
                .putExtra("message", message).putExtra("custom_json", customJson);
        // The service is created and started directly with flags 0 and start id 1, with no system
        // delivery involved.
        Robolectric.buildService(TWRGcmListenerService.class, push).create().startCommand(0, 1);
        runner.settle();
        // Returns every notification posted so far, not just this push's. A count therefore
        // includes notifications from earlier pushes in the same test.
        return shadowOf((NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Pushes for Anna while the app is in the background, the last one tapped. */
    private void openNotification(String... customJsons) throws Exception {
        // Runs registration before login so a push token already exists when Anna is stored and
        // the splash runs.
        Robolectric.buildIntentService(TWRRegistrationIntentService.class).handleIntent();
        runner.storeCustomer(ANNA, "Password1");
        runner.launch(SplashActivity.class);
        // An empty list of running processes means the app's own process is not reported, so the
        // pushes that follow are handled as if the app were in the background.
        shadowOf((ActivityManager) runner.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        List<Notification> shown = null;
        // At least one customJson is required; with none, shown stays null and the next line
        // fails. After the loop, shown holds the list seen after the last push.
        for (String customJson : customJsons) shown = deliverPush("Nuovi coupon", customJson);
        // The saved intent is the one wrapped by the notification's PendingIntent, so launching it
        // stands in for tapping the newest notification.
        runner.launch(shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
    }

    @Test
    public void registrationStoresThePushTokenAndATokenRefreshRegistersAgain() {
        runner.launch(SplashActivity.class);
        // Takes the intent the splash used to start registration and runs it synchronously through
        // handleIntent.
        Robolectric.buildIntentService(TWRRegistrationIntentService.class, startedService(TWRRegistrationIntentService.class)).handleIntent();
        assertTrue(pushToken().length() > 0);

        // A token refresh is simulated by starting the InstanceID listener with the InstanceID
        // action. The test expects this to queue the registration service again.
        Robolectric.buildService(TWRInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);

        assertNotNull(startedService(TWRRegistrationIntentService.class));
    }

    @Test
    public void afterLoginThePushTokenIsAttachedToTheCustomer() throws Exception {
        Robolectric.buildIntentService(TWRRegistrationIntentService.class).handleIntent();
        runner.storeCustomer(ANNA, "Password1");

        runner.launch(SplashActivity.class);

        // The stub backend keeps the attached token as pushToken on Anna's record, and it must
        // equal the token saved on the device.
        assertEquals(pushToken(), runner.server.getState().findCustomerByEmail(ANNA).get("pushToken").getAsString());
    }

    @Test
    public void pushIsShownOnlyToAStoredCustomer() throws Exception {
        // With no stored customer, a push posts nothing. An empty custom_json also gives no
        // target.
        assertTrue(deliverPush("Nuovi coupon", "").isEmpty());

        runner.storeCustomer(ANNA, "Password1");
        List<Notification> notifications = deliverPush("Nuovi coupon", "");

        assertEquals(1, notifications.size());
        assertEquals("Nuovi coupon", shadowOf(notifications.get(0)).getContentText().toString());
    }

    @Test
    public void tappedNotificationOpensTheAppAndThenItsTarget() throws Exception {
        // An earlier push, left untapped, does not lend the later one its target.
        openNotification("{\"commandType\":\"GiftList\"}", "{\"commandType\":\"CouponsList\"}");

        // The first push targets GiftList and the second CouponsList, so landing on
        // CouponsActivity shows the tapped notification's own target is used.
        assertEquals(CouponsActivity.class, runner.activity.getClass());
    }

    @Test
    public void openedNotificationIsAcknowledgedToTheBackend() throws Exception {
        openNotification("{\"commandType\":\"CouponsList\"}");

        List<JsonObject> reads = runner.server.getState().getRecords("notificationReads");
        // One read record for one opened notification, with the device's push token as deviceId.
        assertEquals(1, reads.size());
        assertEquals(pushToken(), reads.get(0).get("deviceId").getAsString());
    }

    @Test
    public void locationServiceReportsPositionChangesOfTheCustomer() throws Exception {
        runner.storeCustomer(ANNA, "Password1");
        runner.launch(SplashActivity.class);
        // The permission is granted before the service starts, so the service can subscribe to
        // location updates when it starts.
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(TWRLocationService.class, startedService(TWRLocationService.class)).create().startCommand(0, 1);

        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(45.4642);
        location.setLongitude(9.19);
        // simulateLocation hands this fix to the listeners registered on the shadowed
        // LocationManager.
        shadowOf((LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        runner.settle();

        List<JsonObject> positions = runner.server.getState().getRecords("positions");
        assertEquals(1, positions.size());
        assertEquals(ANNA_TOKEN, positions.get(0).get("userToken").getAsString());
        // Compared within 1e-6 degrees because the latitude is a double.
        assertEquals(45.4642, positions.get(0).get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void locationServiceStopsWhenGeolocationIsOff() throws Exception {
        // Switched off in the setup before the splash runs, so the app reads the disabled value.
        runner.server.getState().getSetup("ExampleSetup").addProperty("GeolocationActive", "0");
        runner.storeCustomer(ANNA, "Password1");
        runner.launch(SplashActivity.class);

        // Only created, not started, so the stop checked below must come from service creation
        // alone.
        Robolectric.buildService(TWRLocationService.class, startedService(TWRLocationService.class)).create();

        assertEquals(TWRLocationService.class.getName(), shadowOf(runner.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void losingTheNetworkBlocksTheScreenUntilRetryFindsItBack() {
        runner.launch(SplashActivity.class);
        assertEquals(MainActivity.class, runner.activity.getClass());
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved here so the same network can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // A null active network plus the connectivity broadcast simulates losing the network.
        shadowOf(cm).setActiveNetworkInfo(null);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.settle();
        MaterialDialog dialog = (MaterialDialog) runner.dialog();
        assertTrue(runner.texts().contains(runner.app.getString(R.string.ERROR_no_network_title)));

        // The network comes back before Retry is pressed, so the retry finds it and the blocking
        // dialog closes.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        runner.settle();

        assertNull(runner.dialog());
    }

    @Test
    public void networkLossIsNotShownOverTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is already gone when the splash is launched.
        shadowOf(cm).setActiveNetworkInfo(null);
        runner.launch(SplashActivity.class);

        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.settle();

        // getShownDialogs lists every dialog shown during the test. Exactly one means the
        // broadcast added none beyond whatever the splash itself showed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void openingTheAppIsObservedOnlyWithAnalyticsOn() throws Exception {
        runner.storeCustomer(ANNA, "Password1");
        runner.launch(SplashActivity.class);
        // The flag is cleared between the two launches. The test expects exactly one OpeningApp
        // record across both.
        TWRMainActivity.observationSent = false;
        runner.launch(SplashActivity.class);
        List<JsonObject> observations = runner.server.getState().getRecords("observations");
        assertEquals(1, observations.size());
        assertEquals("OpeningApp", observations.get(0).get("code").getAsString());
        assertEquals(ANNA_TOKEN, observations.get(0).get("userToken").getAsString());

        // With EnableAnalytics set to "0", the two further launches are expected to add no
        // observation.
        runner.server.getState().getSetup("ExampleSetup").addProperty("EnableAnalytics", "0");
        runner.launch(SplashActivity.class);
        TWRMainActivity.observationSent = false;
        runner.launch(SplashActivity.class);

        assertEquals(1, observations.size());
    }

    @Test
    public void dashboardAsksForThePermissionsTheCodeLists() throws Exception {
        runner.storeCustomer(ANNA, "Password1");

        runner.launch(SplashActivity.class);

        assertEquals(DashboardActivity.class, runner.activity.getClass());
        // containsAll lets the request hold more permissions than the three checked.
        assertTrue(Arrays.asList(shadowOf(runner.activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS)));
    }
}
