/*
 * Runs the sign-in and registration screen, which has a logo, a register card, an access button
 * and a privacy link. The buttons open dialogs that are handed this fragment, and the fragment's
 * public methods build a list with one Request and pass it to a new TWRAsyncTask with this
 * fragment as its Closure. The answer comes back through exec, which reads the asyncTask field and
 * branches on its requestType. The registration body is kept in mBody from checkExistingCustomer
 * until the follow-up lookups read it. The host activity must implement Callbacks, and onAttach
 * enforces this.
 */
package re.touchwa.moreschi.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.AccessActivity;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRTextView;
import re.touchwa.moreschi.dialog.AccessDialogFragment;
import re.touchwa.moreschi.dialog.EnvironmentDialogFragment;
import re.touchwa.moreschi.dialog.NewPasswordDialog;
import re.touchwa.moreschi.dialog.PasswordRecoveryDialog;
import re.touchwa.moreschi.dialog.RegisterDialogFragment;
import re.touchwa.moreschi.dialog.UserAlreadyExistsDialogFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.request.TWRCustomerRegisterToken;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

/**
 * Acts as the Closure for every request it starts, and as the click listener for the logo,
 * register and access views.
 */
public class AccessFragment extends TWRMainFragment implements Closure, View.OnClickListener {

    /**
     * Holds the request started most recently, because each request method overwrites it. exec
     * reads the type, error flags and result from this field and ignores the object passed to it,
     * so starting a second request before the first answers changes what exec sees.
     */
    TWRAsyncTask asyncTask;

    /**
     * Holds the dialog shown most recently, whether it is register, access, recovery, exists or
     * environment. exec calls dismiss on it once the enrollment check gives a positive or
     * non-Boolean answer.
     */
    DialogFragment dialog;

    Context mContext;
    Utils utils;

    SharedPreferences sharedPreferences;
    /**
     * Starts as the no-op sCallbacks, so calls made before attach or after detach do nothing.
     * onAttach swaps in the host activity.
     */
    private Callbacks mCallbacks = sCallbacks;
    /**
     * Filled by checkExistingCustomer so that exec's follow-up step can read the field named by
     * "key" and, for date of birth, the name and surname.
     */
    JSONObject mBody = new JSONObject();

    // Counter of logo taps to open the environment configuration dialog
    private int mCounter = 0;
    /**
     * The runnable clears the logo tap counter when the window runs out. A null mHandler means no
     * window is currently open.
     */
    private Runnable mRunnable = null;
    private Handler mHandler = null;
    /**
     * Counts the login warning dialogs closed so far. performAccess runs when this count reaches
     * the number of warnings.
     */
    private int dismissedWarning = 0;

    /**
     * Read once in onCreate. When it is true, registration and the existence check first need a
     * Firebase user, and they ask for code sign-in if there is none.
     */
    boolean checkMobileNumberViaDigits = false;
    public String twitterId = "";
    /**
     * Sent as the "password" value by startSMSRecovery. No code in this class writes it, so it
     * must be set from outside before that call.
     */
    public String newPassword = "";

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Callback to perform login
         */
        void performLogin();

        /**
         * Callback to perform registration
         */
        void registerNewAccount(boolean newCard);
        /**
         * Asks the host to start a code sign-in. This fragment passes 101 from registration, 102
         * from the existence check and 103 from the access button and from digitsRecovery.
         */
        void requestSignInWithCode(int requestCode);

        /**
         * Used only with 101, and only when the enrollment key is MobileNumber, so the number the
         * user already typed is passed to the host.
         */
        void requestSignInWithCode(String mobileNumber, int requestCode);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        @Override
        public void performLogin() {
        }

        @Override
        public void registerNewAccount(boolean newCard) {
        }

        @Override
        public void requestSignInWithCode(int requestCode) {
        }

        @Override
        public void requestSignInWithCode(String mobileNumber, int requestCode) {

        }


    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        utils = Utils.getInstance(mContext);
        // Loads the setup JSON on first use, since almost every view and request here reads keys
        // from it.
        if (utils.setupJSON.length() == 0) utils.initJSONSetup();

        checkMobileNumberViaDigits = utils.checkMobileNumberViaDigits();
        // Keeps this instance across configuration changes, so asyncTask, mBody and the tap
        // counter keep their values.
        setRetainInstance(true);
        // Private preferences file, written by the mail and password login.
        sharedPreferences = getActivity().getSharedPreferences("GrosCidacPrefs", Context.MODE_PRIVATE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time, so a host without Callbacks shows up at once and not later,
            // when the first callback would silently reach the dummy.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_access, container, false);
        ImageView tekioLogo = view.findViewById(R.id.tekioLogo);
        // Taps on the logo go to onClick, where they are counted toward opening the environment
        // dialog.
        tekioLogo.setOnClickListener(this);

        TWRTextView registrationLabel = view.findViewById(R.id.registrationLabel);
        registrationLabel.setText(utils.getStringFromKeyInSetup("LoginRegisterMessage"));

        // Replaces the logo with the attachment whose code is in the login logo string resource,
        // using the cached copy when there is one.
        setImageFromCacheOrLoad(
                tekioLogo,
                utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_login_logo), getActivity()));

        CardView registerButton = view.findViewById(R.id.registerButton);
        TextView accessButton = view.findViewById(R.id.accessButton);

        registerButton.setOnClickListener(this);
        accessButton.setOnClickListener(this);

        TextView privacyButton = view.findViewById(R.id.privacy);
        // ORs the underline flag into the existing flags, so paint flags that are already set stay
        // in place.
        privacyButton.setPaintFlags(privacyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrivacyPdf();
            }
        });

        utils.setButtonBackgroundColor(registerButton, "button", "buttonText");
        utils.setButtonBackgroundColor(accessButton, "button", "buttonText", 4, "textColor");

        return view;
    }

    private void showPrivacyPdf() {

        // The URL is the host endpoint followed by the setup value "privacy", so that value must
        // be a path relative to the endpoint.
        String url = ((TWRMainActivity) getActivity()).getEndpoint() + utils.getStringFromKeyInSetup("privacy");

        String[] segments = url.split("/");
        // Takes the last path segment as the file name, so ".../docs/privacy.pdf" gives
        // "privacy.pdf". String.split drops trailing empty strings, so a URL ending in "a/b/"
        // gives "b".
        String filename = segments[segments.length - 1];
        Bundle args = new Bundle();
        args.putString("FILE_URL", url);
        args.putString("FILE_NAME", filename);
        Intent intent = new Intent(getActivity(), PdfViewerActivity.class);
        intent.putExtras(args);
        getActivity().startActivity(intent);
    }


    /**
     * Interface for registration
     */
    public void registerInterface() {


        // With phone checking on and no Firebase user, it starts code sign-in with 101. Otherwise
        // it goes straight to registration, with newCard set to true.
        if (checkMobileNumberViaDigits && TWRApplication.getFirebaseUser() == null) {


            mCallbacks.requestSignInWithCode(101);
        } else {

            mCallbacks.registerNewAccount(true);
        }
    }

    public void digitsRecovery() {

        // Without a current Firebase user, the host's recovery sign-in runs with 103. With one,
        // the new password dialog opens directly.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            ((AccessActivity) getActivity()).requestSignInWithCodeRecover(103);
        } else {
            showNewPasswordDialog();
        }
    }

    public void showNewPasswordDialog() {
        // The dialog cannot be cancelled and gets the context, the activity and this fragment
        // before it is shown under the tag "NEWPASSWORDDIALOG".
        NewPasswordDialog newPasswordDialog = new NewPasswordDialog();
        newPasswordDialog.setmContext(mContext);
        newPasswordDialog.setParentActivity(getActivity());
        newPasswordDialog.setParentFragment(AccessFragment.this);
        newPasswordDialog.setCancelable(false);
        newPasswordDialog.show(getActivity().getFragmentManager(), "NEWPASSWORDDIALOG");
    }

    public void startSMSRecovery() {

        // Sends one reset request, with the host setup as its only parameter and with newPassword
        // plus the Firebase uid in the body. exec's LoyaltyApp_ResetPassword branch shows the
        // returned text as info.
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(((TWRMainActivity) getActivity()).getSetup());

        Request twrRequest = new Request("LoyaltyApp_ResetPassword", params);
        JSONObject body = new JSONObject();

        try {

            body.put("password", newPassword);
            // The uid of the Firebase user who is signed in goes under the "twitterId" key.
            body.put("twitterId", String.valueOf(FirebaseAuth.getInstance().getCurrentUser().getUid()));

            twrRequest.setBody(body);
            requests.add(twrRequest);
            // The task is only created here. Its result reaches exec, and if a JSONException comes
            // first, no task is made.
            asyncTask = new TWRAsyncTask(getActivity(), requests, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void existInterface() {

        // Same gate as registerInterface but with request code 102. When a Firebase user already
        // exists, or the check is off, the exists dialog opens directly.
        if (checkMobileNumberViaDigits && TWRApplication.getFirebaseUser() == null) {
            mCallbacks.requestSignInWithCode(102);
        } else {
            presentUserAlreadyExistsDialog();
        }
    }

    public void presentUserAlreadyExistsDialog() {
        // Kept in the dialog field so that exec can dismiss it later. It cannot be cancelled, so
        // the user leaves it only through its own controls.
        dialog = new UserAlreadyExistsDialogFragment();
        ((UserAlreadyExistsDialogFragment) dialog).setmContext(mContext);
        ((UserAlreadyExistsDialogFragment) dialog).setParentActivity(getActivity());
        ((UserAlreadyExistsDialogFragment) dialog).setParentFragment(AccessFragment.this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "EXISTS");
    }


    public void checkExistingCustomer(JSONObject body) {

        // Saves the body first, because exec's follow-up step reads mBody after this request
        // answers.
        mBody = body;
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        // Sends four parameters in this order: surname, name, the key name and the value stored
        // under that key. For example, {"key":"CardCode","CardCode":"123"} gives [surname, name,
        // "CardCode", "123"], and missing fields become "".
        paramsContent.add(body.optString("Surname"));
        paramsContent.add(body.optString("Name"));
        paramsContent.add(body.optString("key"));
        paramsContent.add(body.optString(body.optString("key")));
        requests.add(new Request("LoyaltyApp_CheckEnrollmentExistingCustomer", paramsContent));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);

    }

    /**
     * Looks up a customer by card code. exec handles the answer after a one-second delay.
     */
    private void checkUserByCardCode(String cardCode) {

        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(cardCode);

        requests.add(new Request("LoyaltyApp_GetCustomerDataByCardCode", paramsContent));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Looks up a customer by e-mail address, with the address as the only parameter.
     */
    private void checkUserByEmail(String mail) {

        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(mail);

        requests.add(new Request("LoyaltyApp_GetCustomerDataByMail", paramsContent));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);

    }

    /**
     * Reads from mBody, so it relies on checkExistingCustomer having run first. The order here is
     * date of birth, name, surname, which is not the order used by the enrollment check.
     */
    private void checkUserByDateOfBirth() {

        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(mBody.optString("DateOfBirth"));
        paramsContent.add(mBody.optString("Name"));
        paramsContent.add(mBody.optString("Surname"));

        requests.add(new Request("LoyaltyApp_GetCustomerDataByDateOfBirth", paramsContent));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);

    }

    /**
     * Looks up customer data with the Firebase uid as the only parameter. exec then calls
     * registerNewAccount(true) one second later.
     */
    private void getDataByFabric() {

        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(String.valueOf(FirebaseAuth.getInstance().getCurrentUser().getUid()));

        requests.add(new Request("LoyaltyApp_GetCustomerDataByFabric", paramsContent));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Interface for login
     */
    public void loginInterface(LoginResult loginResult) {

        // Builds a token login from the Facebook access token. The body carries the user id as
        // "token", the token string as "confirmationToken" and the expiry as "expiration".
        AccessToken token = loginResult.getAccessToken();
        String expire = "";
        try {
            // The pattern ends in Z, so the expiry carries a numeric offset such as +0100. If
            // formatting fails, "expiration" is sent as an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            expire = sdf.format(token.getExpires());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try {
            body.put("token", token.getUserId());
            body.put("confirmationToken", token.getToken());
            body.put("expiration", expire);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Request> requests = new ArrayList<>();
        // The request has null parameters, so the body is all the server receives.
        Request req = new Request("LoyaltyApp_CustomerLoginByToken", null);
        req.setBody(body);
        requests.add(req);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Interface for login
     */
    public void loginInterface(String mail, String password) {

        ((AccessActivity) getActivity()).email = mail;
        ((AccessActivity) getActivity()).password = password;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GrosCidacEmail", mail);
        editor.putString("GrosCidacPass", password);
        editor.commit();

        JSONObject body = new JSONObject();
        try {
            body.put("userId", mail);
            body.put("password", password);
            // Only when the setup flag equals "1" (case ignored) and a Firebase user is signed in
            // does the body also get the uid as a type "2" token, with updateToken set to false.
            if (utils.getStringFromKeyInSetup("CheckExistingtTokenOnLogin").equalsIgnoreCase("1")) {

                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String tmpToken = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    body.put("tokenType", "2");
                    body.put("token", tmpToken);
                    body.put("updateToken", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        ArrayList<Request> requests = new ArrayList<>();
        // The answer is handled by exec's LoyaltyApp_CustomerLogin branch, which may show warnings
        // before performAccess runs.
        Request req = new Request("LoyaltyApp_CustomerLogin", null);
        req.setBody(body);
        requests.add(req);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Interface for login
     */
    public void loginInterface(String mail, String password, boolean updateToken) {

        // Unlike the two-argument overload, it always attaches the Firebase uid as a type "2"
        // token and passes the caller's updateToken flag. It does not touch the activity fields or
        // the preferences.
        JSONObject body = new JSONObject();
        try {
            body.put("userId", mail);
            body.put("password", password);

            String tmpToken = FirebaseAuth.getInstance().getCurrentUser().getUid();

            body.put("tokenType", "2");
            body.put("token", tmpToken);
            body.put("updateToken", updateToken);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Request> requests = new ArrayList<>();
        Request req = new Request("LoyaltyApp_CustomerLogin", null);
        req.setBody(body);
        requests.add(req);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    private void performAccess() {


        try {

            // The result is read from the current asyncTask and cast to Boolean. A cast failure is
            // caught by the outer catch, so nothing happens.
            if (((Boolean) asyncTask.finalValue)) {

                // On success, it first registers the notification token with the session user's
                // token and the token stored under SHARED_APP, then lets the host finish the
                // login.
                TWRCustomerRegisterToken rToken = new TWRCustomerRegisterToken(this.getActivity());
                rToken.run(null, ((TWRMainActivity) getActivity()).getEndpoint(),
                        "LoyaltyApp_CustomerRegisterNotificationToken",
                        SessionManager.getUser().getmToken(),
                        Utils.getStringFromShared(this.getActivity(), "SHARED_APP", "SHARED_TOKEN"));

                mCallbacks.performLogin();
            } else {

                try {
                    // On failure, it logs out of Facebook only if the SDK is initialized, so that
                    // a later Facebook sign-in starts fresh. It then shows a short toast.
                    if (FacebookSdk.isInitialized()) {
                        LoginManager.getInstance().logOut();
                    }
                } catch (Exception e) {

                }
                Toast.makeText(getActivity(), "Login fallito", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interface for password recovery
     */
    public void showPasswordRecoveryDialog() {

        // Same set-up as the other dialogs: context, activity and parent fragment are passed, it
        // cannot be cancelled, and it is kept in the dialog field.
        dialog = new PasswordRecoveryDialog();
        ((PasswordRecoveryDialog) dialog).setmContext(mContext);
        ((PasswordRecoveryDialog) dialog).setParentActivity(getActivity());
        ((PasswordRecoveryDialog) dialog).setParentFragment(AccessFragment.this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "RECOVERY");

    }

    public void showAccessDialog() {

        // Opens the login form. The access button reaches this only once a Firebase user exists,
        // and a card code error with code 100 comes back here too.
        dialog = new AccessDialogFragment();
        ((AccessDialogFragment) dialog).setmContext(mContext);
        ((AccessDialogFragment) dialog).setParentActivity(getActivity());
        ((AccessDialogFragment) dialog).setParentFragment(AccessFragment.this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "ACCESS");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tekioLogo: {
                // Ten taps within ten seconds open the environment dialog. The first tap starts a
                // 10000 ms timer, taps two to nine only count, and the tenth shows the dialog,
                // resets the counter and cancels the timer. If the timer fires first, the count
                // returns to zero and the next tap opens a new window.
                mCounter++;
                if (mCounter == 10) {
                    dialog = new EnvironmentDialogFragment();
                    dialog.show(getActivity().getFragmentManager(), "CONFIG");
                    mCounter = 0;
                    try {
                        // mHandler is null when the tenth tap arrives after the window has already
                        // been reset, and the empty catch absorbs that case.
                        mHandler.removeCallbacks(mRunnable);
                    } catch (Exception ex) {
                    }
                    mHandler = null;
                } else {
                    if (mHandler == null) {
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mCounter = 0;
                                mHandler = null;
                            }
                        };

                        mHandler = new Handler();
                        mHandler.postDelayed(mRunnable, 10000);
                    }
                }
            }
            break;

            case R.id.registerButton: {
                // Registration always starts with the register dialog. Any phone check comes
                // later, through registerInterface or existInterface.
                dialog = new RegisterDialogFragment();
                ((RegisterDialogFragment) dialog).setmContext(mContext);
                ((RegisterDialogFragment) dialog).setParentActivity(getActivity());
                ((RegisterDialogFragment) dialog).setParentFragment(AccessFragment.this);
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "REGISTER");
            }
            break;

            case R.id.accessButton: {


                // Without a Firebase user, code sign-in runs first with 103. Otherwise the login
                // dialog opens.
                if (TWRApplication.getFirebaseUser() == null) {

                    mCallbacks.requestSignInWithCode(103);
                } else {
                    showAccessDialog();
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the Facebook callback manager.
        ((TWRApplication) getActivity().getApplication()).getCallbackManager().onActivityResult(
                requestCode, resultCode, data);
    }

    @Override
    public void exec(Object object) {


        // Any failed request with showError set brings up the enrollment error dialog. Its text
        // comes from the setup key when that key is non-empty and otherwise from the string
        // resource, and the negative button opens the setup help link.
        if (asyncTask.mError) {
            if (asyncTask.showError) {

                String errorKey = getString(R.string.user_non_existing_placeholder);
                if (!TextUtils.isEmpty(utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"))) {
                    errorKey = utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer");
                }

                MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(),
                        null,
                        errorKey,
                        getString(R.string.close_button_text),
                        utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"),
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);

                                showWebView(utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));

                            }
                        });
                builder.show();
            }

        } else if (asyncTask.requestType.equals("LoyaltyApp_CheckEnrollmentExistingCustomer")) {

            try {

                // The enrollment check has three outcomes: false shows the error dialog with help,
                // true shows the confirmation message, and any other value continues by the key
                // the user chose.
                if (asyncTask.finalValue instanceof Boolean) {
                    if (!((Boolean) asyncTask.finalValue)) {

                        String errorKey = getString(R.string.user_non_existing_placeholder);
                        if (!TextUtils.isEmpty(utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"))) {
                            errorKey = utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer");
                        }

                        MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(),
                                null,
                                errorKey,
                                getString(R.string.close_button_text),
                                utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"),
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);

                                        TWRLog.d("DEVLOG", "OPEN LINK " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                                        showWebView(utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                                    }
                                });
                        builder.show();

                    } else {

                        // On a positive answer, the form dialog is closed before the confirmation
                        // appears.
                        dialog.dismiss();
                        MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(),
                                null,
                                utils.getStringFromKeyInSetup("EnrollmentConfirmationMessage"),
                                getString(R.string.close_button_text));
                        builder.show();

                    }
                } else {
                    dialog.dismiss();
                    // The key is compared without regard to case. MobileNumber hands the number to
                    // the host with 101, the other three keys start the matching lookup, and any
                    // other key ends the flow here.
                    if (mBody.optString("key").equalsIgnoreCase("MobileNumber")) {
                        // getString throws when MobileNumber is missing, and the catch below then
                        // stops the flow.
                        mCallbacks.requestSignInWithCode(mBody.getString("MobileNumber"), 101);
                    } else if (mBody.optString("key").equalsIgnoreCase("CardCode")) {
                        checkUserByCardCode(mBody.optString("CardCode"));
                    } else if (mBody.optString("key").equalsIgnoreCase("eMailAddress")) {
                        checkUserByEmail(mBody.optString("eMailAddress"));
                    } else if (mBody.optString("key").equalsIgnoreCase("DateOfBirth")) {
                        checkUserByDateOfBirth();
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (asyncTask.requestType.equals("LoyaltyApp_GetCustomerDataByCardCode")) {
            // The card code answer is handled one second later on a Handler bound to the calling
            // thread's looper.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {

                        // A non-empty error description decides the path. Error code 100 shows a
                        // dialog that reopens the login form on any button, and other codes only
                        // show the message.
                        if (!asyncTask.errorDescription.equalsIgnoreCase("")) {
                            if (asyncTask.errorCode == 100) {

                                MaterialDialog.Builder builder = utils.createMaterialDialogWithCallback(getActivity(),
                                        null,
                                        asyncTask.errorDescription,
                                        getString(R.string.close_button_text),
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onAny(MaterialDialog dialog) {
                                                super.onAny(dialog);
                                                showAccessDialog();
                                            }

                                        });
                                builder.show();

                            } else {
                                MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(),
                                        null,
                                        asyncTask.errorDescription,
                                        getString(R.string.close_button_text)
                                );
                                builder.show();
                            }
                        } else {
                            // With no error, a Boolean result leads to registerInterface, which
                            // may ask for a code sign-in first. A String result registers with
                            // newCard set to false.
                            if (asyncTask.finalValue instanceof Boolean) {
                                registerInterface();
                            } else if (asyncTask.finalValue instanceof String) {
                                mCallbacks.registerNewAccount(false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            };  // Create the runnable
            handler.postDelayed(r, 1000L);  // Post the code, with a delay of 1 second
        } else if (asyncTask.requestType.equals("LoyaltyApp_GetCustomerDataByFabric")) {

            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs one second after the Fabric lookup answers, and always registers
                        // with newCard set to true.
                        mCallbacks.registerNewAccount(true);
                    } catch (Exception ex) {
                    }
                }
            };  // Create the runnable
            handler.postDelayed(r, 1000L);  // Post the code, with a delay of 1 second


        } else if (asyncTask.requestType.equals("LoyaltyApp_CustomerLogin")) {

            try {
                // A Boolean login result either goes straight to performAccess or first shows
                // every warning. For example, three warnings open three dialogs at once, and
                // performAccess runs when the third one closes.
                if (asyncTask.finalValue instanceof Boolean) {
                    if (asyncTask.loginWarnings != null && asyncTask.loginWarnings.length() > 0) {

                        // Reset before showing the dialogs, so counts left over from an earlier
                        // login do not make performAccess run early.
                        dismissedWarning = 0;
                        for (int i = 0; i < asyncTask.loginWarnings.length(); i++) {
                            JSONObject warning = asyncTask.loginWarnings.optJSONObject(i);

                            // A warning with no "message" shows an empty body but still counts
                            // toward the total.
                            String warningMessage = warning.optString("message", "");
                            MaterialDialog.Builder builder = utils.createMaterialDialogWithCallback(getActivity(),
                                    getResources().getString(R.string.WARNING_TITLE),
                                    warningMessage,
                                    getResources().getString(R.string.close_button_text),
                                    false,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onAny(MaterialDialog dialog) {
                                            super.onAny(dialog);
                                            // Every warning is confirmed before the access goes on.
                                            if (++dismissedWarning >= asyncTask.loginWarnings.length()) performAccess();
                                        }
                                    });
                            builder.show();
                        }
                    } else {
                        performAccess();
                    }
                } else {
                    // A non-Boolean result is read as an error text. If the cast fails, the text
                    // stays empty and no error is shown.
                    String objectString = "";
                    try {
                        objectString = ((String) asyncTask.finalValue);
                    } catch (Exception ex) {
                    }

                    try {

                        if (!TextUtils.isEmpty(objectString)) {
                            ((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);
                        }
                    } catch (Exception ex) {

                    }
                }
            } catch (Exception ex) {

            }
        } else if (asyncTask.requestType.equals("LoyaltyApp_ResetPassword")) {
            ((TWRMainActivity) getActivity()).showInfo(getActivity(), (String) asyncTask.finalValue);
        }

    }


    /**
     * Passes the message to the host's info display.
     */
    public void showEmailResetInfo(String message) {
        ((TWRMainActivity) getActivity()).showInfo(getActivity(), message);
    }

    private void showWebView(String url) {

        // Starts from the app's primary color, which the setup color below may replace.
        int mainColor = getResources().getColor(R.color.colorPrimary);

        if (!url.contains("http"))
            url = "http://" + url;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        try {
            JSONObject tmpColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");

            // The setup color is used only when the returned entry's code is "background".
            // Otherwise the primary color stays.
            if (tmpColor.optString("code").equalsIgnoreCase("background")) {
                mainColor = utils.calculateColorInBaseOfObject(tmpColor);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.setToolbarColor(mainColor);
        builder.setShowTitle(true);
        // Slide animations for entering and leaving the custom tab.
        builder.setStartAnimations(getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(getActivity(), R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);

        try {
            CustomTabsIntent customTabsIntent = builder.build();
            // If no activity can show a custom tab, a plain ACTION_VIEW intent with NEW_TASK is
            // tried next, and any failure there is ignored.
            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException ex) {

            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            } catch (Exception exx) {
            }
        }

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                TWRMainActivity activity = (TWRMainActivity) getActivity();
                activity.observationSent = true;
            }
        };  // Create the runnable
        // Two seconds after launch, observationSent is set on the host activity. The cast requires
        // the host to be a TWRMainActivity.
        handler.postDelayed(r, 2000);


    }

}
