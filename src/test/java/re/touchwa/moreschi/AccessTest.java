/*
 * Robolectric tests that drive the access flow of the app from the UI and check both the screen
 * and the state of the backend that AppRunner holds. Each test launches activities, taps views and
 * fills dialog fields. It then asserts on the current activity class, on the texts shown by the
 * top dialog, and on backend records such as customers, setup values and sent mails. The helpers
 * build on one another: openAccessScreen walks in from the splash screen, openLoginDialog adds
 * phone sign-in, and logIn fills and submits whatever dialog is on top. Several tests edit backend
 * records or SharedPreferences before opening a screen, so the app reads the changed values.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import re.touchwa.moreschi.activity.AccessActivity;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.deep_linking.DeepLinkingActivity;
import re.touchwa.moreschi.activity.deep_linking.ResetPasswordActivity;

/** The access screen: phone sign-in, log in, password recovery, deep links, environment settings. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    /**
     * Customer fixtures on the backend. Tests assume ANNA logs in with Password1 and MARCO with
     * Password2, and that MARCO's loyalty card is inactive.
     */
    private static final String ANNA = "anna.rossi@example.com";
    private static final String ANNA_PHONE = "+39 333 1234567";
    private static final String MARCO = "marco.bianchi@example.com";

    /**
     * Built fresh for every test in setUp. Helpers read its current activity, its application and
     * its backend server.
     */
    private AppRunner runner;

    /**
     * Signed-in users are held in static or singleton state, so each is cleared before the runner
     * is built; otherwise a phone or Facebook login from one test would carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        // The signed-in phone and Facebook users live in static fields.
        TWRApplication.setFirebaseUser(null);
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // Stops the backend of this test's runner, so the next test starts with the records it
        // seeds itself.
        runner.server.stop();
    }

    /** From the start of the app, as a guest, to the access screen. */
    private void openAccessScreen() {
        runner.launch(SplashActivity.class);
        // The guest path: the continue button on the splash screen must lead straight to
        // AccessActivity, and the assertion fails early if it does not.
        tap(runner.activity.findViewById(R.id.continueButton));
        assertEquals(AccessActivity.class, runner.activity.getClass());
    }

    /** Taps the access button and signs in with that phone number on the phone sign-in screen. */
    private void signInWithPhone(String number) {
        // The access button has to be visible because runner.signInWithPhone is given that button
        // to start the phone sign-in from.
        assertTrue(runner.activity.findViewById(R.id.accessButton).isShown());
        runner.signInWithPhone(runner.activity.findViewById(R.id.accessButton), number);
    }

    private void openLoginDialog() {
        openAccessScreen();
        signInWithPhone(ANNA_PHONE);
        // The login dialog is recognised by its loginButton; any dialog without one fails this
        // check.
        assertNotNull(top().findViewById(R.id.loginButton));
    }

    private void logIn(String email, String password) {
        Dialog dialog = top();
        ((EditText) dialog.findViewById(R.id.username)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // Goes through tap, so a login button that is hidden fails the test instead of being
        // clicked without anyone seeing it.
        tap(dialog.findViewById(R.id.loginButton));
    }

    /** The dialog on top: the last shown that is still showing. */
    private Dialog top() {
        // getShownDialogs keeps dismissed dialogs in the order they were shown, so the walk runs
        // from the end and skips those no longer showing. It returns null when none are showing,
        // which the recreate tests rely on.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The texts shown by the dialog on top, else by the activity. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Reads the dialog's window rather than the activity's whenever a dialog is showing, so
        // texts behind a dialog are never included.
        collect(top() != null ? top().getWindow().getDecorView() : runner.activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view cuts off its whole subtree, so the children of a hidden parent are
        // not collected even if their own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each non-empty TextView gives its whole text as one entry, so a multi-line message must
        // be matched in full, as the account-activated check does with its newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        // Depth-first in child order; the loop condition returns at once for views that are not
        // ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Taps a view that is on screen. */
    private void tap(View view) {
        // isShown also needs every ancestor to be visible, so tapping a view under a hidden parent
        // fails here.
        assertTrue(view.isShown());
        runner.click(view);
    }

    private void press(DialogAction action) {
        // Only valid while a MaterialDialog is on top; a plain Dialog on top causes a
        // ClassCastException.
        tap(((MaterialDialog) top()).getActionButton(action));
    }

    private boolean shows(int string) {
        // The match is exact against the resolved string resource, not a substring of it.
        return texts().contains(runner.app.getString(string));
    }

    private JsonObject record(String email) {
        // Tests change the returned object before opening a screen, such as adding warnings or
        // tokens, and expect the backend to act on those changes.
        return runner.server.getState().findCustomerByEmail(email);
    }

    private JsonObject setup() {
        // The setup record that the default configuration uses; tests toggle flags on it and read
        // error messages from it.
        return runner.server.getState().getSetup("ExampleSetup");
    }

    private Activity openLink(String link) {
        // An ACTION_VIEW intent made explicit to DeepLinkingActivity, which then routes by the URI
        // host.
        return runner.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(runner.app, DeepLinkingActivity.class));
    }

    // ---------------------------------------------------------------- log in

    @Test
    public void phoneSignInOpensTheLoginDialogWhereRightCredentialsOpenTheDashboard() {
        openAccessScreen();

        signInWithPhone(ANNA_PHONE);

        // Phone sign-in alone must set the Firebase user, before any e-mail login happens.
        assertNotNull(TWRApplication.getFirebaseUser());
        assertNotNull(top().findViewById(R.id.loginButton));
        logIn(ANNA, "Password1");
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    @Test
    public void wrongPasswordShowsTheBackendErrorAndAnEmptyFieldSendsNothing() {
        openLoginDialog();
        Dialog login = top();

        logIn(ANNA, "");
        // An empty password must leave the same login dialog on top, with no error dialog opened
        // over it.
        assertEquals(login, top());

        logIn(ANNA, "Wrong1");
        // The message text comes from the backend's reply and is not a local string resource.
        assertTrue(texts().contains("Wrong e-mail address or password"));
        assertEquals(AccessActivity.class, runner.activity.getClass());
    }

    @Test
    public void loginWarningsAreConfirmedOneByOneBeforeTheDashboard() {
        // Warnings are added to ANNA's record before login so that the login reply carries two of
        // them.
        JsonArray warnings = record(ANNA).getAsJsonArray("warnings");
        for (String text : new String[]{"First warning", "Second warning"}) {
            JsonObject warning = new JsonObject();
            warning.addProperty("message", text);
            warnings.add(warning);
        }
        openLoginDialog();

        logIn(ANNA, "Password1");
        List<String> first = texts();
        press(DialogAction.POSITIVE);
        List<String> second = texts();

        // The second warning is on top first, and confirming it shows the first one. The dashboard
        // opens only after the last confirm, which the next two assertions check.
        assertTrue(first.contains("Second warning") && second.contains("First warning"));
        assertEquals(AccessActivity.class, runner.activity.getClass());
        press(DialogAction.POSITIVE);
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    @Test
    public void facebookSignInOfALinkedCustomerOpensTheDashboard() {
        // The Facebook user of this install (kept by the stand-in) is linked to Anna's account.
        runner.app.getSharedPreferences("com.facebook.sdk", 0).edit().putString("userId", "100000000000042").commit();
        JsonObject facebook = new JsonObject();
        facebook.addProperty("token", "100000000000042");
        facebook.addProperty("tokenType", "Facebook");
        record(ANNA).getAsJsonObject("customer").getAsJsonArray("authenticationTokens").add(facebook);
        openLoginDialog();

        tap(top().findViewById(R.id.facebookButton));

        assertEquals(DashboardActivity.class, runner.activity.getClass());
        // The backend is expected to have stored a confirmation token on the linked token object,
        // which proves the Facebook path reached the server.
        assertTrue(facebook.get("confirmationToken").getAsString().startsWith("EAA"));
    }

    @Test
    public void otherDeviceTokenOffersOverwriteWhichLogsInWithThisDevice() {
        // The setup flag turns on the check for a token from another device, so a valid login
        // first shows the message for a different token being present.
        setup().addProperty("CheckExistingtTokenOnLogin", "1");
        openLoginDialog();

        logIn(ANNA, "Password1");
        assertTrue(texts().contains(setup().get("ErrorMessageLoginDifferentTokenPresent").getAsString()));
        press(DialogAction.POSITIVE);

        assertEquals(DashboardActivity.class, runner.activity.getClass());
        JsonObject token = record(ANNA).getAsJsonObject("customer").getAsJsonArray("authenticationTokens").get(0).getAsJsonObject();
        // After the overwrite is accepted, the first stored token must be this device's Firebase
        // uid.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), token.get("token").getAsString());
    }

    @Test
    public void accountNotActiveOffersToResendTheActivationMail() {
        openLoginDialog();

        // This customer is held by the backend as not active; confirming the first dialog asks for
        // the activation mail to be sent again.
        logIn("giulia.verdi@example.com", "Password3");
        assertTrue(shows(R.string.ACCESS_ERROR_not_active_title));
        press(DialogAction.POSITIVE);

        assertTrue(shows(R.string.ACCESS_ERROR_show_all_ok));
        // The resend is checked through the first mail the backend records.
        JsonObject mail = runner.server.getState().getMails().get(0);
        assertEquals("giulia.verdi@example.com", mail.get("to").getAsString());
        assertEquals("activation", mail.get("kind").getAsString());
    }

    @Test
    public void inactiveCardIsRefusedWhereTheSetupBlocksItAndWarnedOfWhereItDoesNot() {
        openLoginDialog();
        Dialog login = top();
        logIn(MARCO, "Password2");
        // Refused: an error, no warning, no dashboard, and the login dialog stays.
        assertTrue(texts().contains(setup().get("ErrorMessageInvalidEnrollmentExistingCustomer").getAsString()));
        press(DialogAction.POSITIVE);
        assertEquals(login, top());
        assertEquals(AccessActivity.class, runner.activity.getClass());

        // Switching the stored setup to TabSetup makes an inactive card only a warning, taking
        // effect on the next pass through the screens.
        runner.app.getSharedPreferences("SHARED_DEFINES", 0).edit().putString("setup", "TabSetup").commit();
        openAccessScreen();
        // The phone sign-in from the first pass is still active, so the access button opens the
        // login dialog directly.
        tap(runner.activity.findViewById(R.id.accessButton));
        logIn(MARCO, "Password2");
        assertTrue(texts().contains("Your loyalty card is not active"));
        press(DialogAction.POSITIVE);
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    // ---------------------------------------------------------------- passwords

    @Test
    public void passwordResetByMailLinkSetsTheNewPasswordThatThenLogsIn() {
        openLoginDialog();
        // The errorLogin view opens the password recovery dialog, whose first tab asks for an
        // e-mail address.
        tap(top().findViewById(R.id.errorLogin));
        ((EditText) top().findViewById(R.id.email)).setText(ANNA);
        tap(top().findViewById(R.id.recoveryButton));
        assertTrue(shows(R.string.recovery_email_request));
        press(DialogAction.POSITIVE);

        // The recovery mail's link is opened as a deep link, which leads to ResetPasswordActivity.
        openLink(runner.server.getState().getMails().get(0).get("link").getAsString());
        assertEquals(ResetPasswordActivity.class, runner.activity.getClass());
        ((EditText) runner.activity.findViewById(R.id.newPassword)).setText("Mailed9x");
        tap(runner.activity.findViewById(R.id.recoveryButton));
        assertTrue(shows(R.string.DIALOG_ALERT_new_password_set));
        // Moves the main looper's clock forward so that a delayed step posted after the success
        // message runs; settle then lets the resulting navigation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1350));
        runner.settle();

        assertEquals(MainActivity.class, runner.activity.getClass());
        // The phone sign-in is still active, so continue followed by access leads to the login
        // dialog, where the mailed password must work.
        tap(runner.activity.findViewById(R.id.continueButton));
        tap(runner.activity.findViewById(R.id.accessButton));
        logIn(ANNA, "Mailed9x");
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    @Test
    public void invalidRecoveryAddressGetsTheFieldErrorAndNoRequest() {
        openLoginDialog();
        tap(top().findViewById(R.id.errorLogin));
        EditText email = top().findViewById(R.id.email);
        email.setText("anna.rossi@");

        tap(top().findViewById(R.id.recoveryButton));

        // An address missing its domain is refused by the field itself, with the error shown on
        // the EditText.
        assertEquals(runner.app.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        assertTrue(runner.server.getState().getMails().isEmpty());
        // No mail sent and no reset token stored, so the request never reached the backend.
        assertFalse(record(ANNA).has("resetToken"));
    }

    @Test
    public void unknownResetTokenGetsTheErrorAndChangesNoPassword() {
        // A reset token the backend never issued. The test expects an error on the same screen and
        // the old password to stay unchanged.
        openLink("moreschi://ResetPassword?token=not-issued");
        ((EditText) runner.activity.findViewById(R.id.newPassword)).setText("Guess9x");

        tap(runner.activity.findViewById(R.id.recoveryButton));

        assertEquals(ResetPasswordActivity.class, runner.activity.getClass());
        assertTrue(shows(R.string.general_error));
        assertEquals("Password1", record(ANNA).get("password").getAsString());
    }

    @Test
    public void secondSetupChosenInTheSettingsHasReadableButtonsAndAnSmsRecoveryWhosePasswordLogsIn() {
        // Picks TabSetup through the environment settings dialog instead of writing preferences
        // directly, so that this save path is covered too.
        Dialog settings = openEnvironmentSettings();
        ((EditText) settings.findViewById(R.id.config_setup)).setText("TabSetup");
        save(settings, "TOKEN_PLACEHOLDER");
        press(DialogAction.POSITIVE);
        settings.dismiss();
        openAccessScreen();

        CardView register = runner.activity.findViewById(R.id.registerButton);
        // Readable means the text colour differs from the background colour, for both the
        // card-based register button and the gradient access button.
        assertNotEquals(register.getCardBackgroundColor().getDefaultColor(), ((TextView) register.getChildAt(0)).getCurrentTextColor());
        TextView access = runner.activity.findViewById(R.id.accessButton);
        assertNotEquals(((GradientDrawable) access.getBackground()).getColor().getDefaultColor(), access.getCurrentTextColor());
        signInWithPhone(ANNA_PHONE);
        tap(top().findViewById(R.id.errorLogin));
        // Tab 1 of the recovery dialog is the SMS path. Its recovery button opens a dialog that
        // asks for the new password.
        tap(((TabLayout) top().findViewById(R.id.segmentedTab)).getTabAt(1).view);
        tap(top().findViewById(R.id.recoveryButton));

        ((EditText) top().findViewById(R.id.newPassword)).setText("BySms7x");
        tap(top().findViewById(R.id.recoveryButton));
        assertTrue(shows(R.string.recovery_sms_request));
        press(DialogAction.POSITIVE);

        // After the SMS success message, the new password must log in straight away.
        tap(runner.activity.findViewById(R.id.accessButton));
        logIn(ANNA, "BySms7x");
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    // ---------------------------------------------------------------- deep links

    @Test
    public void deepLinksReachTheirScreenAndMessage() throws Exception {
        openLink("moreschi://AccountActivated");
        assertEquals(MainActivity.class, runner.activity.getClass());
        // Both resource strings appear in one TextView, joined by a newline.
        assertTrue(texts().contains(runner.app.getString(R.string.DIALOG_account_activated) + "\n"
                + runner.app.getString(R.string.DIALOG_account_activated_subtitle)));

        openLink("moreschi://InvalidToken");
        assertEquals(MainActivity.class, runner.activity.getClass());
        assertTrue(shows(R.string.ERROR_invalid_token));

        // Without a stored customer, the Offers link stops at MainActivity with its welcome text.
        openLink("moreschi://Offers");
        assertEquals(MainActivity.class, runner.activity.getClass());
        assertTrue(texts().contains("Welcome"));

        // Once a customer is stored, the same link leads to the dashboard.
        runner.storeCustomer(ANNA, "Password1");
        openLink("moreschi://Offers");
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    // ---------------------------------------------------------------- environment settings

    private Dialog openEnvironmentSettings() {
        openAccessScreen();
        // Ten taps on the logo open the hidden environment settings; the test expects this count
        // to be enough.
        for (int i = 0; i < 10; i++) tap(runner.activity.findViewById(R.id.tekioLogo));
        Dialog settings = top();
        assertNotNull(settings.findViewById(R.id.config_token));
        return settings;
    }

    private void save(Dialog settings, String token) {
        ((EditText) settings.findViewById(R.id.config_token)).setText(token);
        ((Toolbar) settings.findViewById(R.id.modalToolbar)).getMenu().performIdentifierAction(R.id.saveSettings, 0);
        runner.settle();
    }

    @Test
    public void environmentSavedWithTheCodesTokenIsUsedForTheNextRequests() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports for the endpoint
        // URL.
        BackendServer other = BackendServer.start(0);
        try {
            Dialog settings = openEnvironmentSettings();
            ((EditText) settings.findViewById(R.id.config_endpoint)).setText("http://127.0.0.1:" + other.getPort() + "/");

            save(settings, "TOKEN_PLACEHOLDER");
            assertTrue(shows(R.string.CONFIG_saved));
            press(DialogAction.POSITIVE);
            settings.dismiss();
            signInWithPhone(ANNA_PHONE);
            logIn(ANNA, "Password1");

            assertEquals(DashboardActivity.class, runner.activity.getClass());
            // An open session on the second server proves the login went to the saved endpoint and
            // not to the runner's backend.
            assertTrue(other.getState().isSessionOpen());
            assertEquals("http://127.0.0.1:" + other.getPort(),
                    runner.app.getSharedPreferences("SHARED_DEFINES", 0).getString("endpoint", ""));
        } finally {
            other.stop();
        }
    }

    @Test
    public void environmentRefusesAnotherTokenAndResetRestoresTheDefaults() {
        SharedPreferences defines = runner.app.getSharedPreferences("SHARED_DEFINES", 0);
        String endpoint = defines.getString("endpoint", "");
        Dialog settings = openEnvironmentSettings();
        ((EditText) settings.findViewById(R.id.config_setup)).setText("OtherSetup");

        // A token that does not match is refused. Neither the endpoint nor the setup is written,
        // which is why setup stays absent.
        save(settings, "TOKEN_PLACEHOLDER-2");
        assertTrue(shows(R.string.CONFIG_error));
        assertEquals(endpoint, defines.getString("endpoint", ""));
        assertNull(defines.getString("setup", null));
        press(DialogAction.POSITIVE);

        ((EditText) settings.findViewById(R.id.config_token)).setText("TOKEN_PLACEHOLDER");
        // With the right token back in the field, reset writes the default endpoint, setup and
        // username and reports them as saved.
        tap(settings.findViewById(R.id.resetMDButton));
        assertTrue(shows(R.string.CONFIG_saved));
        assertEquals("http://backend.example", defines.getString("endpoint", ""));
        assertEquals("DemoSetup", defines.getString("setup", ""));
        assertEquals("USERNAME_PLACEHOLDER", defines.getString("username", ""));
    }

    @Test
    public void phoneSignInOnTheRecreatedAccessScreenOpensTheLoginDialog() {
        openAccessScreen();
        // The recreated activity must still handle the result of phone sign-in and open the login
        // dialog.
        runner.recreate();

        signInWithPhone(ANNA_PHONE);

        assertNotNull(top().findViewById(R.id.loginButton));
    }

    @Test
    public void phoneSignInAfterACancelledSmsRecoveryOpensTheLoginDialog() {
        openAccessScreen();
        Activity access = runner.activity;
        // The SMS recovery of someone not signed in to Firebase asks for the phone; cancelled.
        ((AccessActivity) access).requestSignInWithCodeRecover(103);
        // Returns RESULT_CANCELED for the intent that the recovery started for a result, as a
        // cancelled phone sign-in would.
        shadowOf(access).receiveResult(shadowOf(access).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Points the runner back at the access screen so that the phone sign-in that follows acts
        // on it.
        runner.activity = access;

        signInWithPhone(ANNA_PHONE);

        assertNotNull(top().findViewById(R.id.loginButton));
    }

    @Test
    public void accessDialogsShownWhenTheScreenTurnsAreClosedAndOpenAgain() {
        // TabSetup is needed so that the recovery dialog has the segmented tab used below.
        runner.app.getSharedPreferences("SHARED_DEFINES", 0).edit().putString("setup", "TabSetup").commit();
        openLoginDialog();
        // Each recreate must close the dialog that is showing, whether it is login, e-mail
        // recovery or the SMS new-password dialog, and the access button must then open the login
        // dialog again.
        runner.recreate();
        assertNull(top());
        tap(runner.activity.findViewById(R.id.accessButton));
        tap(top().findViewById(R.id.errorLogin));
        runner.recreate();
        assertNull(top());
        tap(runner.activity.findViewById(R.id.accessButton));
        tap(top().findViewById(R.id.errorLogin));
        tap(((TabLayout) top().findViewById(R.id.segmentedTab)).getTabAt(1).view);
        tap(top().findViewById(R.id.recoveryButton));
        assertNotNull(top().findViewById(R.id.newPassword));
        runner.recreate();
        assertNull(top());

        tap(runner.activity.findViewById(R.id.accessButton));
        // After three recreates, login must still reach the dashboard.
        logIn(ANNA, "Password1");
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }
}
