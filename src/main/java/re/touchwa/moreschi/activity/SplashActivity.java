/*
 * Launch screen that checks connectivity, starts push registration when Play services are usable,
 * connects the application's Google API client and hosts a SplashFragment. With no connection it
 * shows only a retry dialog, which relaunches the activity once the network is back. A
 * device-token conflict (errorCode 3, errorType 1) asks whether to overwrite the token, which
 * repeats the fragment's login, or to abort, which logs out and restarts at the access screen.
 */
package re.touchwa.moreschi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.events.MessageEvent;
import re.touchwa.moreschi.fragment.SplashFragment;
import re.touchwa.moreschi.gcm.TWRRegistrationIntentService;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class SplashActivity extends TWRMainActivity {

    Context mContext;
    SplashFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees the value during its own
        // creation.
        mInitJson = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Returning here skips fragment creation, so fragment stays unset until a retry relaunches
        // the activity.
        if (!Utils.checkConnection(this, false)) {
            showOfflineDialog();
            return;
        }

        if (checkPlayServices()) {
            Intent intent = new Intent(this, TWRRegistrationIntentService.class);
            startService(intent);
        }

        ((TWRApplication) getApplicationContext()).getmGoogleApiClient().connect();

        // The fragment is added on first creation and looked up again after recreation, so the
        // fragment field is always the one on screen.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new SplashFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        } else {
            fragment = (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.detail_container);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * platform dialog under request code 9000; any other error finishes the activity. Both failing
     * cases return false, so the registration service is not started.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("TWRLog", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // prevent back button navigation
        // nothing
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        // Only errorCode 3 gets handling here beyond the base class. The fragment's
        // showGlobalError is cleared before errorType is checked.
        if (event.errorCode == 3) { // login with a different device token
            fragment.showGlobalError = false;
            if (event.errorType == 1) {
                String message = event.errorString;
                if (!utils.getStringFromKeyInSetup("ErrorMessageLoginDifferentTokenPresent").equalsIgnoreCase(""))
                    message = utils.getStringFromKeyInSetup("ErrorMessageLoginDifferentTokenPresent");

                MaterialDialog.Builder mdb = utils.createMaterialDialogWithCallback(this,
                        null,
                        message,
                        getString(R.string.overwrite_button_text),
                        getResources().getString(R.string.abort),
                        false,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Overwrite repeats the fragment's login with true, and abort logs
                                // out.
                                fragment.performLogin(true);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                performLogout();
                            }
                        });
                mdb.btnStackedGravity(GravityEnum.START);
                mdb.show();
            }
        }

    }

    /**
     * Clears the session user, deletes the first stored User inside a Realm transaction, and signs
     * out of Firebase. It then opens AccessActivity in a fresh task with an empty MainPageList
     * extra.
     */
    private void performLogout() {
        SessionManager.setUser(null);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        User user = realm.where(User.class).findFirst();
        user.removeFromRealm();

        // The write is committed before the Realm instance is closed.
        realm.commitTransaction();
        realm.close();

        if (FirebaseAuth.getInstance() != null)
            FirebaseAuth.getInstance().signOut();

        Bundle extras = new Bundle();
        extras.putSerializable("MainPageList", new ArrayList<>());
        Intent intent = new Intent(this, AccessActivity.class);
        intent.putExtras(extras);
        // NEW_TASK together with CLEAR_TASK discards the existing task, so the splash screen and
        // any earlier screens are gone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * onAny fires for whichever button is pressed. If the network is back, the activity
     * relaunches; otherwise the dialog is shown again, repeating until a connection is found.
     */
    public void showOfflineDialog() {

        MaterialDialog.Builder mdb = utils.createMaterialDialogWithCallback(this,
                getString(R.string.ERROR_no_network_title),
                getString(R.string.ERROR_no_network),
                getString(R.string.retry_button_text),
                false,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                        if (Utils.checkConnection(getApplicationContext(), false)) {
                            Intent intent = getIntent();
                            // Relaunching with the same intent runs onCreate again, including the
                            // connectivity check.
                            finish();
                            startActivity(intent);
                        } else
                            showOfflineDialog();
                    }
                });
        mdb.show();
    }
}
