/*
 * Drives app start-up. It logs in with the activity's credentials, loads the setup and, when no
 * user is stored, the main pages, then opens either the main-page screen or the dashboard. Every
 * request runs in a TWRAsyncTask with this fragment as the Closure, so each stage ends in exec.
 * exec applies setup and fonts, then picks the next step from user, apiRequested and doAutologin.
 * A stored user triggers one customer login, whose result is checked for validity and warnings
 * before the dashboard opens; an invalid customer is removed from Realm and the flow falls back to
 * fetching main pages.
 */
package re.touchwa.moreschi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.MainPage;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.request.TWRCustomerRegisterToken;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class SplashFragment extends TWRMainFragment implements Closure {

    /**
     * Start-up batch built by initRequests; later stages build their own request lists.
     */
    ArrayList<Request> requests = new ArrayList<>();
    TWRAsyncTask asyncTask = null;
    Context mContext;
    /**
     * First User stored in Realm, or null when none is stored; null sends exec straight to
     * startLoginActivity.
     */
    User user;
    SharedPreferences sharedPreferences;

    /**
     * Set to LoyaltyApp_GetContents by getMainPages, so the next exec opens MainActivity instead
     * of logging in again.
     */
    private String apiRequested = "";
    /**
     * Counts confirmed warning dialogs; the dashboard opens only when this reaches the number of
     * warnings.
     */
    private int dismissedWarning = 0;
    /**
     * Lets exec start performLogin only once; it is cleared before the call, so the login's own
     * exec reaches the validity check.
     */
    boolean doAutologin = true;
    /**
     * Decides whether exec shows the generic error and runs the validity check; performLogin sets
     * it back to true.
     */
    public boolean showGlobalError = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Read once at creation; the routing in exec and startDashboardActivity both use this
        // reference.
        user = TWRApplication.realm.where(User.class).findFirst();
        // Holds the saved email and password that performLogin sends.
        sharedPreferences = getActivity().getSharedPreferences("GrosCidacPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("TWRLog", "start request");
        initRequests();
    }

    private void initRequests() {
        Log.d("TWRLog", "init request");

        // Login parameters in order: username, password and environment, all from the hosting
        // activity, which must be a TWRMainActivity.
        ArrayList<String> paramsLogin = new ArrayList<>();
        paramsLogin.add(((TWRMainActivity) getActivity()).getUsername());
        paramsLogin.add(((TWRMainActivity) getActivity()).getPassword());
        paramsLogin.add(((TWRMainActivity) getActivity()).getEnvironment());
        requests.add(new Request("EXECLOGIN", paramsLogin));

        // Setup parameters: the fixed value Loyalty, the activity's setup, the app language
        // string, an empty value, and the stored user's token or an empty string when there is no
        // user.
        ArrayList<String> paramsSetup = new ArrayList<>();
        paramsSetup.add("Loyalty");
        paramsSetup.add(((TWRMainActivity) getActivity()).getSetup());
        paramsSetup.add(getString(R.string.language));
        paramsSetup.add("");
        paramsSetup.add(user != null ? user.getmToken() : "");
        requests.add(new Request("LoyaltyApp_GetSetup", paramsSetup));


        // Main pages are only fetched when no user is stored, because exec then passes them to
        // MainActivity.
        if (user == null) {
            ArrayList<String> paramsContent = new ArrayList<>();
            paramsContent.add("MainPage");
            paramsContent.add("");
            paramsContent.add("");
            Request request = new Request("LoyaltyApp_GetContents", paramsContent);
            request.setContentType("MainPage");
            requests.add(request);
        }

        // The batch is handed to one task, which reports back through exec.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Sends a customer login as a JSON body rather than positional parameters; updateToken is only
     * included when the token fields are added.
     */
    public void performLogin(boolean updateToken) {
        showGlobalError = true;

        // Missing saved credentials become empty strings rather than null.
        String email = sharedPreferences.getString("GrosCidacEmail", "");
        String password = sharedPreferences.getString("GrosCidacPass", "");

        JSONObject body = new JSONObject();
        try {
            body.put("userId", email);
            body.put("password", password);

            // The Firebase user id is sent as token type 2 only when setup key
            // CheckExistingtTokenOnLogin equals 1, in any case, and a Firebase user is signed in.
            if (utils.getStringFromKeyInSetup("CheckExistingtTokenOnLogin").equalsIgnoreCase("1") && FirebaseAuth.getInstance().getCurrentUser() != null) {
                String userToken = FirebaseAuth.getInstance().getCurrentUser().getUid();
                body.put("tokenType", "2");
                body.put("token", userToken);
                body.put("updateToken", updateToken);
            }
        } catch (Exception e) {
            // A failure while filling the body is only printed, and the request is still sent with
            // whatever was put before it.
            e.printStackTrace();
        }

        ArrayList<Request> requests = new ArrayList<>();
        Request req = new Request("LoyaltyApp_CustomerLogin", null);
        req.setBody(body);
        requests.add(req);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Runs after every task this fragment starts. No stored user, or a finished main-page fetch,
     * opens MainActivity; the first pass with a stored user starts the customer login; the pass
     * after that login checks customerValidity.
     */
    @Override
    public void exec(Object result) throws JSONException {
        Log.d("TWRLog", "process completed with result: " + result);

        // Show error if exists and not internal method
        if (asyncTask.mError && showGlobalError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }

        // Init setup
        utils.initJSONSetup();

        // Init Fonts
        String[] fontList = {};
        // FontName is a comma list whose spaces are removed before splitting, so "a, b" becomes
        // "a,b" and yields two names; an empty value leaves fontList empty and the fonts are not
        // overridden.
        String fonts = utils.getStringFromKeyInSetup("FontName").replace(" ", "");
        if (!fonts.equalsIgnoreCase("")) {
            fontList = fonts.split(",");
        }
        if (fontList.length > 0) {
            ((TWRApplication) getActivity().getApplication()).overrideCalligraphy(fontList);
        }

        if (user == null) {
            // Customer is not logged in
            startLoginActivity();
        } else if (apiRequested.equalsIgnoreCase("LoyaltyApp_GetContents")) {
            // Start app
            startLoginActivity();
        } else if (doAutologin) {
            doAutologin = false;
            // Login as customer
            performLogin(false);
        } else {
            // When showGlobalError is false, the validity check is skipped and no further step is
            // taken.
            if (showGlobalError) {
                // Check customer validity after login
                JSONObject customerValidity = utils.getJSONObjectFromKeyInMessage("customerValidity");
                String BlockCustomerIfNoActiveCardPresent = utils.getStringFromKeyInSetup("BlockCustomerIfNoActiveCardPresent");
                if (customerValidity != null) {
                    String status = customerValidity.optString("status", "fail");
                    final JSONArray warnings = asyncTask.loginWarnings;
                    // Warnings are only shown when BlockCustomerIfNoActiveCardPresent is 0, and
                    // they take priority over the status check; each warning gets its own dialog.
                    if (warnings != null && warnings.length() > 0 && BlockCustomerIfNoActiveCardPresent.equalsIgnoreCase("0")) {
                        // Reset before the dialogs open, so with 3 warnings the dashboard opens on
                        // the third confirm.
                        dismissedWarning = 0;
                        for (int i = 0; i < warnings.length(); i++) {
                            JSONObject obj = warnings.optJSONObject(i);
                            String message = obj.optString("message", "");
                            ((TWRMainActivity) getActivity()).showAlertWithCallback(getActivity(), message, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // continue with login
                                    super.onPositive(dialog);
                                    dismissedWarning++;
                                    if (dismissedWarning >= warnings.length()) {
                                        startDashboardActivity();
                                    }
                                }
                            });
                        }

                    } else if (customerValidity.optString("Result", "fail").equalsIgnoreCase("success") || status.equalsIgnoreCase("success")) {
                        // Start app
                        startDashboardActivity();
                    } else {
                        // Show informative Message
                        showUserError(customerValidity.optString("error", getString(R.string.error_invalid_user)));
                    }
                } else {
                    // Show informative Message
                    showUserError(getString(R.string.error_invalid_user));
                }
            }
        }
    }

    private void startDashboardActivity() {
        // Registers the notification token saved in shared preferences against the user's token at
        // the activity's endpoint. The user is then set on the session and the dashboard replaces
        // this activity.
        new TWRCustomerRegisterToken(getActivity()).run(null, ((TWRMainActivity) getActivity()).getEndpoint(), "LoyaltyApp_CustomerRegisterNotificationToken", user.getmToken(), Utils.getStringFromShared(getActivity(), "SHARED_APP", "SHARED_TOKEN"));
        SessionManager.setUser(user);
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        getActivity().startActivity(intent);
        // finish removes this activity, so pressing back from the dashboard does not return here.
        getActivity().finish();
    }

    /**
     * Clears the session and deletes the stored user from the default Realm inside a transaction,
     * then shows the error. Confirming the dialog continues as an unknown user by fetching main
     * pages.
     */
    private void showUserError(String error) {
        SessionManager.setUser(null);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(User.class).findFirst().removeFromRealm();
        realm.commitTransaction();
        realm.close();

        ((TWRMainActivity) getActivity()).showErrorWithCallback(getActivity(), error, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // continue as unknown user
                super.onPositive(dialog);
                getMainPages();
            }
        });
    }

    private void getMainPages() {
        apiRequested = "LoyaltyApp_GetContents";
        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add("MainPage");
        paramsContent.add("");
        paramsContent.add("");
        Request request = new Request("LoyaltyApp_GetContents", paramsContent);
        request.setContentType("MainPage");
        requests.add(request);

        // Unlike the other tasks, this one is built with an extra false argument; when it
        // finishes, apiRequested sends exec to startLoginActivity.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this, false);
    }

    /**
     * Opens MainActivity and passes the last task's value under MainPageList when it is non-null;
     * otherwise the bundle has no page list.
     */
    private void startLoginActivity() {
        Bundle bundle = new Bundle();
        if (asyncTask.finalValue != null) {
            ArrayList<MainPage> mainPages = (ArrayList<MainPage>) asyncTask.finalValue;
            bundle.putSerializable("MainPageList", mainPages);
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
