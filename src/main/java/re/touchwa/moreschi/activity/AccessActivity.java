/*
 * Hosts the access screen by adding an AccessFragment and answering its callbacks. Those callbacks
 * start phone sign-in through FirebaseUI or PhoneAuthProvider, open account registration, or
 * finish login by moving to the dashboard. Sign-in results come back through onActivityResult,
 * where request codes 101 to 103 pick what follows: a customer lookup by Firebase uid, a
 * user-exists dialog, or a password or access dialog. The lookup's completion reaches exec, which
 * shows an error dialog or opens registration one second later. Error events from the base class
 * reach onMessageEvent, where a device-token conflict can repeat the login with the stored email
 * and password.
 */
package re.touchwa.moreschi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.registration.NewAccountActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.events.MessageEvent;
import re.touchwa.moreschi.fragment.AccessFragment;
import re.touchwa.moreschi.gcm.TWRRegistrationIntentService;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

/**
 * Implements Closure so that exec receives async task completions, and AccessFragment.Callbacks so
 * that the fragment can drive sign-in and navigation.
 */
public class AccessActivity extends TWRMainActivity
        implements Closure, AccessFragment.Callbacks {

    /**
     * Holds the most recent customer lookup. exec reads its mError and requestType, and does
     * nothing while this is still null.
     */
    TWRAsyncTask asyncTask;
    Context mContext;
    /**
     * Set in onCreate to a new or restored fragment. Result handlers and dialog callbacks call
     * into it, so it has to be set before any result or event arrives.
     */
    AccessFragment fragment;
    /**
     * Created only when the Facebook SDK is already initialized in onCreate. It clears the stored
     * facebook profile value when the current token becomes null.
     */
    AccessTokenTracker accessTokenTracker;
    /**
     * Picks which dialog a successful 103 result opens.
     */
    boolean recover = false;

    /**
     * Credentials kept to repeat the login when the user chooses to overwrite the device token
     */
    public String email = "";
    /**
     * Passed with true to the fragment's loginInterface when the user picks overwrite in the
     * device-token dialog.
     */
    public String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        mContext = this;
        setBackgroundImage();
        checkAppPermission();

        // An AccessTokenTracker starts tracking as soon as it is constructed, which is why
        // onDestroy stops it.
        if (FacebookSdk.isInitialized()) {
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if (currentAccessToken == null) {
                        Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");
                    }
                }
            };
        }

        // The fragment is only added on first creation. After recreation the fragment manager
        // restores it, and the field is set to the restored one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new AccessFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        } else {
            fragment = (AccessFragment) getSupportFragmentManager().findFragmentById(R.id.detail_container);
        }
    }


    /**
     * Handles request code 100. On RESULT_OK it stores the current Firebase user in the
     * application object; any other result code changes nothing.
     */
    private void handleSignInResponse(int resultCode, Intent data) {

        IdpResponse.fromResultIntent(data);

        if (resultCode == Activity.RESULT_OK) {
            // Successfully signed in
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Set Firebase user into GlobalObject
            TWRApplication.setFirebaseUser(user);

            String phone = user.getPhoneNumber();
        }

    }

    /**
     * Shared by request codes 101, 102 and 103, but only RESULT_OK results act. The Firebase user
     * is stored first, then the code decides: 101 starts the uid lookup, 102 shows the user-exists
     * dialog, and 103 shows a dialog picked by recover.
     */
    private void handleSignUpResponse(int resultCode, int requestCode,  Intent data) {
        IdpResponse.fromResultIntent(data);

        if (resultCode == Activity.RESULT_OK) {
            // Successfully signed in
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Set Firebase user into GlobalObject
            TWRApplication.setFirebaseUser(user);

            if(requestCode == 101){
                getDataByFabric(user);
            } else if (requestCode == 102){
                fragment.presentUserAlreadyExistsDialog();
            }else if (requestCode== 103){

                // Only requestSignInWithCodeRecover sets recover. It is reset here and by
                // requestSignInWithCode, so a later 103 result without recovery shows the access
                // dialog.
                if(recover) {

                    recover = false;
                    fragment.showNewPasswordDialog();

                } else {
                    fragment.showAccessDialog();
                }
            }
        }
    }

    /**
     * Builds one LoyaltyApp_GetCustomerDataByFabric request whose only parameter is the Firebase
     * uid. The task is kept in asyncTask with this activity as its Closure, so exec can match its
     * requestType.
     */
    private void getDataByFabric(FirebaseUser user) {
        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(String.valueOf(user.getUid()));
        requests.add(new Request("LoyaltyApp_GetCustomerDataByFabric", paramsContent));
        asyncTask = new TWRAsyncTask(this, requests, this);
    }

    @Override
    protected void onDestroy() {

        // Uses the same check as onCreate, where the tracker is created under that condition.
        if (FacebookSdk.isInitialized()) {
            accessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    /**
     * Routes results by request code: 100 goes to the sign-in handler, and 101, 102 or 103 go to
     * the sign-up handler with the code passed on. Other codes reach only the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            handleSignInResponse(resultCode, data);

        } else if (requestCode == 101) {
            handleSignUpResponse(resultCode, requestCode, data);

        } else if (requestCode == 102) {
            handleSignUpResponse(resultCode, requestCode, data);

        } else if (requestCode == 103) {
            handleSignUpResponse(resultCode, requestCode, data);

        }
    }

    // Interfaces
    @Override
    public void registerNewAccount(boolean newCard) {
        // Any exception from dismissing the base-class dialog is swallowed, so navigation still
        // goes ahead.
        try {
            mMaterialDialog.dismiss();
        } catch (Exception e) {
            // Fail silently...sorry java ;)
        }
        // NewAccountActivity receives action=register and the newCard flag. This activity is not
        // finished, so it stays beneath the new one.
        Intent intent = new Intent(this, NewAccountActivity.class);
        intent.putExtra("action", "register");
        intent.putExtra("newCard", newCard);
        startActivity(intent);
    }

    @Override
    public void performLogin() {
        try {
            mMaterialDialog.dismiss();
        } catch (Exception e) {
            // Fail silently...sorry java ;)
        }

        observationSent = false;
        TWRLog.d("login", "logged!");

        // Push registration starts before the dashboard opens.
        Intent registrationIntent = new Intent(this, TWRRegistrationIntentService.class);
        startService(registrationIntent);

        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        // Finishing removes the access screen, so pressing back on the dashboard does not return
        // here.
        finish();
    }

    @Override
    public void requestSignInWithCode(int requestCode) {

        recover = false;
        // FirebaseUI offers phone verification as its only provider, and the result returns to
        // onActivityResult under the given code.
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(
                                new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build()))
                        .setTheme(R.style.Theme_AppCompat)
                        .build(),
                requestCode);
    }

    /**
     * Same FirebaseUI flow, but it sets recover first so that a successful 103 result opens the
     * new-password dialog.
     */
    public void requestSignInWithCodeRecover(int requestCode) {
        recover = true;
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(
                                new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build()))
                        .setTheme(R.style.Theme_AppCompat)
                        .build(),
                requestCode);
    }

    @Override
    public void requestSignInWithCode(String phoneNumber, final int requestCode) {


        // Verifies the number directly with a 60-second timeout, with the callbacks bound to this
        // activity. On automatic completion the credential signs in: success stores the user and
        // starts the uid lookup, and failure is only logged.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential)
                        .addOnCompleteListener(AccessActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if(task.isSuccessful()){
                                    FirebaseUser user = task.getResult().getUser();
                                    // Set Firebase user into GlobalObject
                                    TWRApplication.setFirebaseUser(user);

                                    getDataByFabric(user);
                                } else {
                                    TWRLog.d("O CAZZO!!");
                                }

                            }
                        });

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Both exception kinds, and any other, end in the same general error dialog.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
                showError(AccessActivity.this, getString(R.string.general_error));
            }
        });

    }

    @Override
    public void exec(Object data) {
        // No lookup has been started, so there is nothing to report.
        if (asyncTask == null) return;

        // On error, a non-empty setup value for ErrorMessageInvalidEnrollmentExistingCustomer
        // replaces the default text. Both dialog buttons only close the dialog.
        if (asyncTask.mError) {
            String descriptionError = getString(R.string.user_non_existing_placeholder);
            if (!TextUtils.isEmpty(utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer")))
                descriptionError = utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer");

            MaterialDialog.Builder builder = utils.createMaterialDialog(this,
                    null,
                    descriptionError,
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
                        }
                    });

            builder.show();
        } else if (asyncTask.requestType.equals("LoyaltyApp_GetCustomerDataByFabric")) {

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Any exception thrown while opening registration is swallowed.
                    try {
                        registerNewAccount(false);
                    } catch (Exception e) {
                        // Fail silently...sorry java ;)
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        // Runs only when errorCode is 0 or more, and starts from a dialog that has just a close
        // button. Codes 0 to 2 return without showing it. Code 3 with errorType 1 becomes an
        // overwrite prompt, and code 4 with errorType 2 gets a red close button. Any other pair,
        // for example code 3 with errorType 2, shows the plain dialog with errorString.
        if (event.errorCode > -1) {
            MaterialDialog.Builder builder = utils.createMaterialDialog(this,
                    null,
                    event.errorString,
                    getResources().getString(R.string.close_button_text));
            builder.btnStackedGravity(GravityEnum.START);
            if (event.errorCode == 0) {
                return;
            } else if (event.errorCode == 1) {
                return;
            } else if (event.errorCode == 2) {
                return;
            } else if (event.errorCode == 3) { // login with a different device token

                if (event.errorType == 1) {

                    String message = event.errorString;
                    // A non-empty setup string replaces the message sent with the event.
                    if (!utils.getStringFromKeyInSetup("ErrorMessageLoginDifferentTokenPresent").equalsIgnoreCase(""))
                        message = utils.getStringFromKeyInSetup("ErrorMessageLoginDifferentTokenPresent");

                    builder.content(message)
                            .positiveText(getString(R.string.overwrite_button_text))
                            .positiveColor(utils.getParsedColorByCode("background"))
                            .negativeText(getResources().getString(R.string.close_button_text))
                            .negativeText(getString(R.string.close_button_text))
                            .negativeColor(utils.getParsedColorByCode("redAlert"))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Repeats the login with the stored email and password,
                                    // passing true for the overwrite choice.
                                    fragment.loginInterface(email,password,true);
                                }
                            });
                }

            } else if (event.errorCode == 4) {
                if (event.errorType == 2) {
                    String message = event.errorString;
                    builder.content(message)
                            .positiveText(getString(R.string.close_button_text))
                            .positiveColor(utils.getParsedColorByCode("redAlert"))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                }
                            });
                }
            }

            builder.show();
        }
    }
}
