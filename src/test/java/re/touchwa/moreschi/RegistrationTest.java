/*
 * Robolectric tests of registration: the new-customer form, identification of an existing
 * cardholder by card, e-mail, date of birth or phone, the privacy PDF, the profile, profile
 * editing, logout, and the form's behaviour across rotation. setUp mimics a new process by
 * clearing the session user, the Firebase user and sign-in, and every non-final static field of
 * RegistrationUtils. Navigation helpers go from the splash to the access screen
 * (openAccessScreen), to the empty form (openForm) or to a filled-in identification dialog
 * (identify); verify then taps Verify and advances the main looper's clock. Form helpers find a
 * row by walking the view tree for views tagged with an EnrollmentData.Property of that name, then
 * type, pick, pickDate or touch its widgets. When a screen finishes and a test continues on an
 * earlier one, runner.activity is pointed back at it by hand.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.rey.material.widget.EditText;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.activity.AccessActivity;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.activity.main.CustomerProfileActivity;
import re.touchwa.moreschi.activity.main.FidelityCardScanActivity;
import re.touchwa.moreschi.activity.registration.NewAccountActivity;
import re.touchwa.moreschi.model.EnrollmentData;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.RegistrationUtils;
import re.touchwa.moreschi.util.SessionManager;

/** Registration, the existing cardholder, the privacy PDF, the profile, its edit and logout. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // A new process: the app's singletons start empty.
        SessionManager.setUser(null);
        TWRApplication.setFirebaseUser(null);
        FirebaseAuth.getInstance().signOut();
        // Only static, non-final fields are reset: int fields to -1, String fields to "", and
        // fields of other types to null.
        for (Field field : RegistrationUtils.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) (-1) : field.getType() == String.class ? "" : null);
        }
    }

    @After
    public void tearDown() {
        // Stops this test's stub server so it does not outlive the test.
        runner.server.stop();
    }

    @Test
    public void newCustomerRegistersWithTheFormOfTheSetupAndCanThenLogIn() throws Exception {
        // A cardholder looked up and left first: the new registration carries nothing of that record.
        openAccessScreen();
        // Franco is looked up first so the test can check that none of his data leaks into the new
        // registration.
        lookUpFrancoAndGoBack();
        runner.click(R.id.registerButton);
        runner.click(runner.dialog().findViewById(R.id.newAccountButton));
        // An empty Name shows the form carries nothing of Franco's record.
        assertEquals("", text("Name"));

        type("Name", "Paolo");
        type("Surname", "Gialli");
        pickDate("DateOfBirth", 20, 4, 1988);
        // The province is picked before the municipality; picking another province later clears
        // the municipality (see anotherProvinceClearsTheMunicipalityPickedInTheEarlierOne).
        pick("ProvinceOfBirth", "Milano (MI)");
        pick("BirthPlace", "Rho");
        pick("Address.StateProvince", "Torino (TO)");
        pick("Address.City", "Rivoli");
        type("Address.Address", "Via Po 3");
        type("Address.ZipCode", "10098");
        type("eMailAddress", "paolo.gialli@example.com");
        type("MobileNumber", "+393331112223");
        pick("Education", "Degree");
        pick("Occupation", "Student");
        type("FamilySize", "2");
        runner.click(field("FavoriteStore").findViewById(R.id.label));
        // The store list is expected in exactly this order, as the items of the dialog the
        // FavoriteStore row opens.
        assertEquals("[Milano Duomo, Monza, Como Lago, Lecco, Bergamo Centro, Brescia, Napoli Toledo]",
                ((MaterialDialog) runner.dialog()).getItems().toString());
        choose("Monza");
        // The privacy switch is toggled by a touch down and up on it rather than by a click.
        touch(field("PrivacyAgreed").findViewById(R.id.switcher));
        type("Password", "Secret123");
        type("PasswordConfirmation", "Secret123");
        runner.click(R.id.submit);
        // The dialog shown after submit is closed with its negative button, after which the
        // thank-you text is expected.
        runner.click(((MaterialDialog) runner.dialog()).getActionButton(DialogAction.NEGATIVE));
        assertTrue(runner.texts().contains("Thank you for joining! You can now sign in with your e-mail address and password."));
        // Seven customers: the six the stub backend starts with (as the refused registration below
        // still finds) plus Paolo.
        assertEquals(7, runner.server.getState().getCustomers().size());
        // Franco's own record keeps his name, so the earlier lookup was only read.
        assertEquals("Franco", runner.server.getState().findCustomerByEmail("franco.conti@example.com")
                .getAsJsonObject("customer").get("name").getAsString());

        // Logging in with the new e-mail and password brings the splash to the dashboard.
        runner.storeCustomer("paolo.gialli@example.com", "Secret123");
        runner.launch(SplashActivity.class);
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    @Test
    public void formMarksEmptyMandatoryFieldsAndRefusesDifferentPasswords() throws Exception {
        openForm();

        runner.click(R.id.submit);
        // Empty mandatory rows carry the MANDATORY error.
        assertEquals(runner.app.getString(R.string.MANDATORY), ((EditText) field("Name").findViewById(R.id.editText)).getError());
        assertEquals(runner.app.getString(R.string.MANDATORY), ((EditText) field("Address.ZipCode").findViewById(R.id.editText)).getError());
        // MobileNumber stays without an error even though it is empty.
        assertEquals(null, ((EditText) field("MobileNumber").findViewById(R.id.editText)).getError());
        assertTrue(runner.texts().contains(runner.app.getString(R.string.REGISTRATION_generic_error)));

        type("Password", "Secret123");
        // Passwords that differ by one character must yield the password error and no confirmation
        // dialog.
        type("PasswordConfirmation", "Secret124");
        runner.click(R.id.submit);
        assertTrue(runner.texts().contains(runner.app.getString(R.string.REGISTRATION_password_error)));
        assertNull(runner.dialog());
    }

    @Test
    public void backendRefusesTheFormWithOneLinePerFault() throws Exception {
        openForm();
        type("Name", "Anna");
        type("Surname", "Rossi");
        pickDate("DateOfBirth", 12, 3, 1985);
        type("Address.Address", "Via Roma 1");
        type("Address.ZipCode", "20121");
        type("eMailAddress", "anna.rossi@example.com");
        pick("FavoriteStore", "Milano Duomo");
        // "secret" has no digit and fewer than 8 characters, which the backend refuses.
        type("Password", "secret");
        type("PasswordConfirmation", "secret");
        runner.click(R.id.submit);
        runner.click(((MaterialDialog) runner.dialog()).getActionButton(DialogAction.NEGATIVE));

        // The backend's answer is one line per fault. Splitting with limit -1 keeps the trailing
        // empty string, so the expected list ends with "" because the text ends with a newline.
        // For example, "a\nb\n" splits into [a, b, ""].
        assertEquals(Arrays.asList("Province of birth: required", "Place of birth: required", "Province: required",
                "City: required", "I have read the privacy policy: required", "E-mail: already registered",
                "Password: at least 8 characters, with a letter and a digit", ""),
                Arrays.asList(runner.texts().get(1).split("\\n", -1)));
        assertEquals(NewAccountActivity.class, runner.activity.getClass());
        // Still six customers: the refused form stored nothing.
        assertEquals(6, runner.server.getState().getCustomers().size());
    }

    @Test
    public void cardholderIdentifiedByScannedCardGetsThePrefilledForm() throws Exception {
        openAccessScreen();
        Activity access = runner.activity;
        Dialog identification = identify("Franco", "Conti", "Carta");
        runner.click(identification.findViewById(R.id.scanButton));
        assertEquals(FidelityCardScanActivity.class, runner.activity.getClass());
        ((android.widget.EditText) runner.activity.findViewById(R.id.scanCodeText)).setText("2900000000055");
        runner.click(R.id.scanSendButton);
        // The scan screen finishes after sending, and the test continues on the access screen it
        // returns to.
        assertTrue(runner.activity.isFinishing());
        runner.activity = access;

        verify(identification);

        assertEquals(NewAccountActivity.class, runner.activity.getClass());
        assertEquals("Franco", text("Name"));
        assertEquals("franco.conti@example.com", text("eMailAddress"));
        // Picker rows show their value in the label rather than in an edit text.
        assertEquals("Torino (TO)", ((TextView) field("ProvinceOfBirth").findViewById(R.id.label)).getText().toString());
        assertEquals("Moncalieri", ((TextView) field("BirthPlace").findViewById(R.id.label)).getText().toString());
        assertEquals("Milano Duomo", ((TextView) field("FavoriteStore").findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void whereTheSetupChecksThePhoneANewCustomerVerifiesItBeforeTheForm() throws Exception {
        // A number nobody has opens a form that carries nothing of a cardholder looked up before.
        openAccessScreen();
        lookUpFrancoAndGoBack();
        // The setup is switched to TabSetup in SHARED_DEFINES, and the access screen is opened
        // again so the new setup is read.
        runner.app.getSharedPreferences("SHARED_DEFINES", 0).edit().putString("setup", "TabSetup").commit();
        openAccessScreen();
        runner.click(R.id.registerButton);

        // The number is signed in from the new-account button, and the verified phone is expected
        // to lead to the form.
        runner.signInWithPhone(runner.dialog().findViewById(R.id.newAccountButton), "+393337778889");
        pause(1000);

        assertEquals(NewAccountActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("Personal data"));
        // An empty address shows nothing of Franco's lookup carried over.
        assertEquals("", text("Address.Address"));
    }

    @Test
    public void cardholderIdentifiedByMailDateOfBirthOrPhoneFindsTheRecord() throws Exception {
        openAccessScreen();
        Activity access = runner.activity;
        // A lowercase name and surname and a mixed-case e-mail must still match Franco.
        Dialog identification = identify("franco", "conti", "Email");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("Franco.Conti@example.com");
        verify(identification);
        assertEquals("Via Nizza 20", text("Address.Address"));

        runner.activity = access;
        identification = identify("Franco", "Conti", "Data di nascita");
        runner.click(identification.findViewById(R.id.labelCustom));
        Dialog picker = runner.dialog();
        ((com.rey.material.app.DatePickerDialog) picker).date(14, 1, 1990);
        runner.click(picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        verify(identification);
        assertEquals("+393334445556", text("MobileNumber"));

        runner.activity = access;
        identification = identify("Franco", "Conti", "Telefono");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("+39 333 4445556");
        verify(identification);
        // A phone match on someone already registered shows the user-exists toast yet still opens
        // the prefilled form.
        assertEquals(runner.app.getString(R.string.REGISTRATION_user_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(NewAccountActivity.class, runner.activity.getClass());
        assertEquals("Via Nizza 20", text("Address.Address"));
        // A null key listener means the mobile number cannot be edited.
        assertNull(((EditText) field("MobileNumber").findViewById(R.id.editText)).getKeyListener());
    }

    @Test
    public void identificationErrorPaths() throws Exception {
        openAccessScreen();
        Activity access = runner.activity;
        Dialog identification = identify("Franco", "Conti", "Email");
        // Verify with an empty custom field leaves the dialog open.
        verify(identification);
        assertTrue(identification.isShowing());

        ((TextView) identification.findViewById(R.id.labelCustom)).setText("someone.else@example.com");
        verify(identification);
        assertTrue(runner.texts().containsAll(Arrays.asList("We could not find a customer with these details.", "Need help?")));
        // Closes the not-found dialog so the same identification dialog can be reused.
        runner.click(((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE));

        ((TextView) identification.findViewById(R.id.labelName)).setText("Anna");
        ((TextView) identification.findViewById(R.id.labelSurname)).setText("Rossi");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("anna.rossi@example.com");
        verify(identification);
        assertTrue(runner.texts().contains("You are already registered: sign in with your e-mail address and password."));
        runner.click(((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE));
        // After the already-registered notice, a dialog with the login button is shown on the same
        // access screen.
        assertNotNull(runner.dialog().findViewById(R.id.loginButton));
        assertEquals(access, runner.activity);
    }

    @Test
    public void privacyLinkDownloadsThePdfAndShowsIt() throws Exception {
        openAccessScreen();

        runner.click(R.id.privacy);

        assertEquals(PdfViewerActivity.class, runner.activity.getClass());
        File saved = new File(runner.app.getFilesDir(), "privacy.pdf");
        // The saved file must match the stub server's PDF on disk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/docs/privacy.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(View.GONE, runner.activity.findViewById(R.id.progressView).getVisibility());
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.pdfView).getVisibility());
    }

    @Test
    public void profileShowsTheEnrollmentDataOfTheBackend() throws Exception {
        openProfileOf("anna.rossi@example.com", "Password1");

        // Labels such as "Donna", "Sì" and "No" are the texts the profile is expected to show for
        // the backend's values.
        assertTrue(runner.texts().containsAll(Arrays.asList("Anna", "Rossi", "Donna", "12/04/1985", "Italia", "Via Montenapoleone 8",
                "20121", "anna.rossi@example.com", "+393331234567", "2900000000017", "3", "1", "Sì", "No")));
    }

    @Test
    public void profileEditIsSavedAndShownWhenTheProfileReloads() throws Exception {
        // Luca lives in the province of Bologna.
        openProfileOf("luca.neri@example.com", "Password4");
        // Kept to deliver the edit screen's result to it later.
        Activity profile = runner.activity;

        runner.click(R.id.modifyProfile);
        assertEquals(NewAccountActivity.class, runner.activity.getClass());
        assertEquals("Via Montenapoleone 8", text("Address.Address"));
        type("Address.Address", "Corso Como 5");
        // The password is entered again on the edit form before submitting.
        type("Password", "Password4");
        type("PasswordConfirmation", "Password4");
        runner.click(R.id.submit);
        assertTrue(runner.texts().contains(runner.app.getString(R.string.USER_confirm_update)));
        // After confirmation, the edit screen finishes only once 3000 ms of looper time have
        // passed.
        pause(3000);
        assertTrue(runner.activity.isFinishing());

        // Hands the edit screen's intent and result code to the profile, standing in for the
        // return from the finished activity.
        shadowOf(profile).receiveResult(runner.activity.getIntent(), shadowOf(runner.activity).getResultCode(), null);
        runner.activity = profile;
        runner.settle();
        assertTrue(runner.texts().contains("Corso Como 5"));
    }

    @Test
    public void logoutForgetsTheCustomerAndTheNextLaunchIsAGuest() throws Exception {
        openProfileOf("anna.rossi@example.com", "Password1");

        shadowOf(runner.activity).clickMenuItem(R.id.logoutButton);
        runner.settle();
        // The logout is confirmed with the positive button of the dialog the menu item opens.
        runner.click(((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE));

        assertEquals(AccessActivity.class, runner.activity.getClass());
        // No User is left in Realm, so the next splash launch proceeds as a guest and reaches
        // MainActivity.
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
        runner.launch(SplashActivity.class);
        assertEquals(MainActivity.class, runner.activity.getClass());
    }

    // ------------------------------------------------------------------ helpers

    /** The customer logged in, the address changed on the backend since, and the profile opened as its tile opens it. */
    private void openProfileOf(String email, String password) throws Exception {
        runner.storeCustomer(email, password);
        runner.launch(SplashActivity.class);
        assertEquals(DashboardActivity.class, runner.activity.getClass());
        // The address changes on the backend after login, so showing it proves the profile reloads
        // from the backend.
        runner.server.getState().findCustomerByEmail(email).getAsJsonObject("customer")
                .addProperty("address_Address", "Via Montenapoleone 8");
        runner.launch(CustomerProfileActivity.class);
    }

    /** On the access screen: Franco identified by his e-mail address, and his prefilled form left. */
    private void lookUpFrancoAndGoBack() {
        Activity access = runner.activity;
        Dialog identification = identify("Franco", "Conti", "Email");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("franco.conti@example.com");
        verify(identification);
        assertEquals("Via Nizza 20", text("Address.Address"));
        // The prefilled form is finished and runner.activity is set back to the access screen so
        // later steps act there.
        runner.activity.finish();
        runner.activity = access;
    }

    /** From the access screen to the existing cardholder's dialog, filled in, on the given tab. */
    private Dialog identify(String name, String surname, String tab) {
        runner.click(R.id.registerButton);
        // The existing-cardholder dialog is opened from the dialog shown by the register button.
        runner.click(runner.dialog().findViewById(R.id.existButton));
        Dialog dialog = runner.dialog();
        ((TextView) dialog.findViewById(R.id.labelName)).setText(name);
        ((TextView) dialog.findViewById(R.id.labelSurname)).setText(surname);
        // The tab is found by its text within the segmented tab and tapped, or its nearest
        // clickable parent is.
        tap(find(dialog.findViewById(R.id.segmentedTab), tab));
        return dialog;
    }

    /** Taps Verify on the cardholder's dialog and waits for the delayed steps after the answers. */
    private void verify(Dialog identification) {
        runner.click(identification.findViewById(R.id.verifyButton));
        // Verify's later steps run on delays, so 1000 ms of looper time are let pass.
        pause(1000);
    }

    private void pause(long millis) {
        // idleFor advances the main looper's clock by millis and runs the messages due by then,
        // before the runner settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runner.settle();
    }

    private String text(String name) {
        return ((EditText) field(name).findViewById(R.id.editText)).getText().toString();
    }

    /** From the start of the app to the empty registration form. */
    private void openForm() {
        openAccessScreen();
        runner.click(R.id.registerButton);
        runner.click(runner.dialog().findViewById(R.id.newAccountButton));
        assertEquals(NewAccountActivity.class, runner.activity.getClass());
    }

    private void openAccessScreen() {
        runner.launch(SplashActivity.class);
        runner.click(R.id.continueButton);
        assertEquals(AccessActivity.class, runner.activity.getClass());
    }

    /** The visible row of the enrollment form for that property. */
    private View field(String name) {
        List<View> rows = new ArrayList<>();
        // Collects every tagged row under the form's content container.
        rows(runner.activity.findViewById(R.id.contentContainer), rows);
        for (View row : rows) {
            // Returns the first visible row with that name, so hidden rows of the same property
            // are skipped.
            if (((EnrollmentData.Property) row.getTag()).name.equals(name) && row.getVisibility() == View.VISIBLE) return row;
        }
        // Fails the test when no visible row has that name.
        throw new AssertionError("No field " + name);
    }

    private static void rows(View view, List<View> rows) {
        // A tagged view is taken as a row and its children are not searched.
        if (view.getTag() instanceof EnrollmentData.Property) rows.add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows(((ViewGroup) view).getChildAt(i), rows);
    }

    private void type(String name, String text) {
        ((EditText) field(name).findViewById(R.id.editText)).setText(text);
    }

    /** Opens the list of a picker row, taps the item and confirms. */
    private void pick(String name, String item) {
        runner.click(field(name).findViewById(R.id.label));
        choose(item);
    }

    /** Taps the item of the list shown and confirms. */
    private void choose(String item) {
        MaterialDialog dialog = (MaterialDialog) runner.dialog();
        // The item's text is searched in the dialog's list, tapped, and the choice confirmed with
        // the positive button.
        tap(find(dialog.getRecyclerView(), item));
        runner.click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** A finger put down on the middle of the view and lifted. */
    private void touch(View view) {
        // The centre of the view in its own coordinates.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, the up event comes 100 ms later, and no meta keys
        // are pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        runner.settle();
    }

    /** Opens the date picker of a row, turns it to the date and confirms. */
    private void pickDate(String name, int day, int month, int year) {
        runner.click(field(name).findViewById(R.id.label));
        Dialog dialog = runner.dialog();
        ((com.rey.material.app.DatePickerDialog) dialog).date(day, month, year);
        runner.click(dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
    }

    /** Taps the view, or the nearest parent that takes taps. */
    private void tap(View view) {
        while (!view.hasOnClickListeners() && !view.isClickable()) view = (View) view.getParent();
        runner.click(view);
    }

    private static View find(View view, String text) {
        // Depth-first search in child order: the first TextView with exactly this text wins, and
        // null means none was found.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rotatedFormShowsThePasswordOnce() throws Exception {
        openForm();
        // The fragment looked up before recreate is the one whose view is counted afterwards.
        androidx.fragment.app.Fragment form = ((androidx.fragment.app.FragmentActivity) runner.activity)
                .getSupportFragmentManager().findFragmentById(R.id.detail_container);

        runner.activity.recreate();
        runner.settle();

        List<View> rows = new ArrayList<>();
        rows(form.getView().findViewById(R.id.contentContainer), rows);
        int passwords = 0;
        // Counts every Password row, hidden or not; a recreate must not leave a second one.
        for (View row : rows) if (((EnrollmentData.Property) row.getTag()).name.equals("Password")) passwords++;
        assertEquals(1, passwords);
    }

    @Test
    public void anotherProvinceClearsTheMunicipalityPickedInTheEarlierOne() throws Exception {
        openForm();
        pick("ProvinceOfBirth", "Milano (MI)");
        pick("BirthPlace", "Rho");
        // A second province is picked after a municipality of the first.
        pick("ProvinceOfBirth", "Torino (TO)");

        TextView municipality = (TextView) field("BirthPlace").findViewById(R.id.label);
        // The municipality label is emptied, and submitting then marks it with the no-municipality
        // error.
        assertEquals("", municipality.getText().toString());
        runner.click(R.id.submit);
        assertEquals(runner.app.getString(R.string.REGISTRATION_no_municipality_selected), municipality.getError().toString());
    }

    @Test
    public void datePickerOpensAtTheDateOfTheRow() throws Exception {
        openForm();
        pickDate("DateOfBirth", 20, 4, 1988);

        runner.click(field("DateOfBirth").findViewById(R.id.label));
        com.rey.material.app.DatePickerDialog picker = (com.rey.material.app.DatePickerDialog) runner.dialog();
        // Reopening the picker must show the date already in the row.
        assertEquals(Arrays.asList(20, 4, 1988), Arrays.asList(picker.getDay(), picker.getMonth(), picker.getYear()));
    }

    @Test
    public void profileEditWithAFacebookProfileSavedButNoCurrentOneKeepsTheStoredName() throws Exception {
        openProfileOf("luca.neri@example.com", "Password4");
        // A saved Facebook profile is stored while the current one is null.
        runner.app.getSharedPreferences("SHARED_PROFILE", 0).edit().putString("facebook", "{\"id\":\"7\",\"name\":\"Luca Neri\"}").commit();
        com.facebook.Profile.setCurrentProfile(null);

        runner.click(R.id.modifyProfile);

        // The name and surname come out as the stored Luca Neri on the edit form.
        assertEquals("Luca", text("Name"));
        assertEquals("Neri", text("Surname"));
    }

    @Test
    public void cardholderWhosePhoneFailsTheVerificationIsToldSo() throws Exception {
        // A number kept without its country code, which the phone verification refuses.
        runner.server.getState().findCustomerByEmail("franco.conti@example.com").getAsJsonObject("customer")
                .addProperty("mobileNumber", "333 4445556");
        openAccessScreen();
        Dialog identification = identify("Franco", "Conti", "Telefono");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("333 4445556");

        verify(identification);

        // The refusal shows the general error text.
        assertTrue(runner.texts().contains(runner.app.getString(R.string.general_error)));
    }

    @Test
    public void phoneAsTheFirstTabLooksUpByThePhone() throws Exception {
        // With CheckExistingByMail off, the phone is the first lookup used, and it finds Franco's
        // record.
        runner.server.getState().getSetup("ExampleSetup").addProperty("CheckExistingByMail", "0");
        openAccessScreen();
        Dialog identification = identify("Franco", "Conti", "Telefono");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("+39 333 4445556");
        verify(identification);
        assertEquals("Via Nizza 20", text("Address.Address"));
    }

    @Test
    public void emailTabTakesAnEmailTextKeyboard() throws Exception {
        openAccessScreen();
        Dialog identification = identify("Franco", "Conti", "Telefono");
        tap(find(identification.findViewById(R.id.segmentedTab), "Email"));
        // Switching to the Email tab must change the custom field's input type to e-mail text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((TextView) identification.findViewById(R.id.labelCustom)).getInputType());
    }

    @Test
    public void registrationDialogsShownWhenTheScreenTurnsAreClosedAndOpenAgain() throws Exception {
        openAccessScreen();
        runner.click(R.id.registerButton);
        // After recreate, no registration dialog is shown, so the flow starts again from the
        // register button.
        runner.recreate();
        assertNull(runner.dialog());

        identify("Franco", "Conti", "Email");
        runner.recreate();
        assertNull(runner.dialog());
        // A fresh identification after the recreate works and opens Franco's prefilled form.
        Dialog identification = identify("Franco", "Conti", "Email");
        ((TextView) identification.findViewById(R.id.labelCustom)).setText("franco.conti@example.com");
        verify(identification);
        assertEquals("Via Nizza 20", text("Address.Address"));
    }
}
