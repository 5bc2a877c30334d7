/*
 * Hosts the customer profile and handles logout. onCreate reads the session user into the public
 * user field, and the CustomerProfileFragment reaches this activity through its Callbacks.
 * onLogout asks for confirmation in a yes/no dialog, and only the positive button runs
 * performLogout. That clears the session and the stored user, signs out of Firebase, and restarts
 * at AccessActivity in a new task.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.AccessActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.CustomerProfileFragment;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;

public class CustomerProfileActivity extends TWRMainActivity implements CustomerProfileFragment.Callbacks
{
    /**
     * Public so that code holding this activity can read the current user. It is set once in
     * onCreate and not refreshed later, including after logout.
     */
    public User user;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        user = SessionManager.getUser();
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.OTHERS_profile));
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CustomerProfileFragment fragment = new CustomerProfileFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    private void performLogout()
    {
        // The in-memory session is cleared first. Then the first User record in the default Realm
        // is deleted inside a write transaction, and the Realm instance is closed afterwards to
        // release it.
        SessionManager.setUser(null);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        User user = realm.where(User.class).findFirst();
        user.removeFromRealm();
        realm.commitTransaction();
        realm.close();

        if (FirebaseAuth.getInstance() != null)
            FirebaseAuth.getInstance().signOut();

        Bundle dataBundle = new Bundle();
        ArrayList<Object> mMainPageList = new ArrayList<>();
        // AccessActivity receives an empty list under the "MainPageList" key.
        dataBundle.putSerializable("MainPageList", mMainPageList);

        Intent intent = new Intent(CustomerProfileActivity.this, AccessActivity.class);
        intent.putExtras(dataBundle);
        // These flags clear the whole back stack, so pressing back in AccessActivity cannot return
        // to the profile or other signed-in screens; finish then closes this activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public void onLogout()
    {
        final MaterialDialog.Builder dialog = utils.createMaterialDialog(this,
                        null, getString(R.string.USER_logout_dialog),
                        getString(R.string.BUTTON_yes),
                        getString(R.string.BUTTON_no),
                        new MaterialDialog.ButtonCallback()
                        {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                super.onPositive(materialDialog);
                                performLogout();
                            }

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                                // Nothing runs beyond the default behaviour, so the user stays
                                // signed in.
                                super.onNegative(materialDialog);
                            }
                        });
            dialog.show();
    }
}
