/*
 * Drives the app's start path end to end: each test builds a fresh AppRunner, optionally stores a
 * customer or changes server, network or preference state, launches SplashActivity or
 * MainActivity, and asserts which activity is in front and what text it shows. Navigation, dialogs
 * and Realm contents are checked through the runner after it settles the main looper. The teardown
 * stops the runner's server.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import re.touchwa.moreschi.activity.AccessActivity;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.Utils;

/** The start path: splash, intro pages, silent login of a stored customer, session recovery, offline. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Rebuilt before every test, so state left in the runner or on its server never carries over
     * from one test to the next.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // Each test has its own runner, so its server is stopped here rather than left running
        // after the test ends.
        runner.server.stop();
    }

    @Test
    public void launchLogsInLoadsSetupAndShowsIntroPages() {
        runner.launch(SplashActivity.class);

        assertEquals(MainActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("Welcome"));
        // A non-empty hash under SHARED_SETUP shows the setup was downloaded and stored, beyond
        // the intro pages being shown.
        assertTrue(Utils.getInstance(runner.app).getStringFromShared("SHARED_SETUP", "hash").length() > 0);
    }

    @Test
    public void continueOpensTheAccessScreen() {
        runner.launch(SplashActivity.class);

        runner.click(R.id.continueButton);

        assertEquals(AccessActivity.class, runner.activity.getClass());
    }

    @Test
    public void storedValidCustomerIsLoggedInSilentlyAndReachesTheDashboard() throws Exception {
        // Stored before the launch, so the splash finds the customer and logs in without showing
        // any form.
        runner.storeCustomer("anna.rossi@example.com", "Password1");

        runner.launch(SplashActivity.class);

        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    @Test
    public void storedInvalidCustomerIsDeletedAndFallsBackToTheIntroPages() throws Exception {
        // The test expects the server to reject these stored credentials.
        runner.storeCustomer("marco.bianchi@example.com", "Password2");

        runner.launch(SplashActivity.class);
        MaterialDialog error = (MaterialDialog) runner.dialog();
        assertNotNull(error);
        assertTrue(runner.texts().contains(runner.app.getString(R.string.ERROR_TITLE)));
        // The stored User is already gone while the error dialog is still open, before the user
        // confirms it.
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());

        error.getActionButton(DialogAction.POSITIVE).performClick();
        // Settling lets the navigation that the dialog's button queued run before the activity is
        // checked.
        runner.settle();

        assertEquals(MainActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("Welcome"));
    }

    @Test
    public void expiredBackendSessionIsRenewedAndTheRequestReplayed() throws Exception {
        // The launch then goes straight to MainActivity with an empty extras bundle, skipping the
        // splash; the welcome page is expected to load even after restartServer.
        runner.restartServer();
        Intent intent = new Intent(runner.app, MainActivity.class).putExtras(new Bundle());

        runner.launch(intent);

        assertEquals(MainActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("Welcome"));
    }

    @Test
    public void offlineSplashShowsTheRetryDialogAndStartsNothing() {
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);

        runner.launch(SplashActivity.class);

        assertEquals(SplashActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains(runner.app.getString(R.string.ERROR_no_network_title)));
        // An empty detail_container shows that no page fragment was added behind the retry dialog.
        assertNull(((SplashActivity) runner.activity).getSupportFragmentManager().findFragmentById(R.id.detail_container));
    }

    @Test
    public void sessionThatCannotBeRenewedEndsTheRequestsWithAnError() throws Exception {
        runner.restartServer();
        // commit() writes the changed password synchronously, so it is already in place when the
        // launch renews the session with it.
        runner.app.getSharedPreferences("SHARED_DEFINES", 0).edit().putString("password", "wrong").commit();

        runner.launch(new Intent(runner.app, MainActivity.class).putExtras(new Bundle()));

        assertTrue(runner.texts().contains(runner.app.getString(R.string.errorMainContent)));
    }

    @Test
    public void tokenConflictOnTheRecreatedSplashOffersTheOverwriteThatLogsIn() throws Exception {
        // EventBus keeps its default instance, with the activities of earlier tests, for the process.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // Turns on the token check at login in the setup the server hands out; the property name
        // is used exactly as spelled.
        runner.server.getState().getSetup("ExampleSetup").addProperty("CheckExistingtTokenOnLogin", "1");
        // Signed in earlier with a phone; the card's token is another device's.
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCredential(org.robolectric.util.ReflectionHelpers.callConstructor(
                com.google.firebase.auth.PhoneAuthCredential.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "+393331234567")));
        // The customer is stored only after the phone sign-in, so the silent login runs with both
        // of them in place.
        runner.storeCustomer("anna.rossi@example.com", "Password1");
        runner.launch(SplashActivity.class);

        // Recreating the splash checks that the conflict dialog is offered again on the new
        // instance, and that its positive button still completes the login.
        runner.recreate();
        runner.click(((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE));

        assertEquals(DashboardActivity.class, runner.activity.getClass());
        // Signing out keeps this phone sign-in from reaching later tests, because the auth
        // instance lives for the whole process.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }
}
