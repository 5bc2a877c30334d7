/*
 * Hosts the loyalty card fragment and adds a card-blocking action. The overflow item asks for
 * confirmation. lockCard builds a single LoyaltyApp_BlockFidelityCard request with the session
 * user's token and hands it to TWRAsyncTask. exec then reads that task's mError and finalValue.
 * asyncTask is the state shared by lockCard and exec, so exec depends on lockCard having run
 * first.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

/**
 * Shows the card of one loyalty program. The launching extras, with the program index under
 * "position", become the arguments of FidelityCardFragment, which sets the toolbar title. Its menu
 * blocks the user's card after a confirmation.
 */
public class FidelityPagerActivity extends TWRMainActivity
{
    Context mContext;
    /**
     * Set by lockCard and read by exec. It stays null until the user confirms a lock.
     */
    TWRAsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        // Added only on first creation. On recreation the restored fragment keeps its arguments
        // and state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FidelityCardFragment pager = new FidelityCardFragment();
            pager.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, pager);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the item id. The click is handled by the listener below.
        MenuItem lockMenuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.CARD_lock));
        // SHOW_AS_ACTION_NEVER keeps the item in the overflow menu.
        lockMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        lockMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                utils.createMaterialDialog(FidelityPagerActivity.this, null, getString(R.string.CARD_lock_confirm),
                        getString(R.string.BUTTON_yes), getString(R.string.BUTTON_no),
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                super.onPositive(materialDialog);
                                // Only the positive button sends the request. The negative button
                                // just closes the dialog.
                                lockCard();
                            }
                        }).show();
                // Returning false leaves the click unconsumed, so the normal menu handling still
                // sees it.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void lockCard() {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        // The session user's token is the only parameter, so a signed-in user must be present
        // here.
        params.add(SessionManager.getUser().getmToken());
        requests.add(new Request("LoyaltyApp_BlockFidelityCard", params));
        // The reference is kept because exec reads this task's error flag and result.
        asyncTask = new TWRAsyncTask(this, requests, this);
    }

    /**
     * Shows the result of the card lock.
     */
    @Override
    public void exec(Object parameter) {
        // Success needs both no error and a result equal to Boolean.TRUE. A null or non-Boolean
        // finalValue, such as the string "true", counts as failure.
        if (!asyncTask.mError && Boolean.TRUE.equals(asyncTask.finalValue)) {
            showInfo(this, getString(R.string.CARD_lock_done));
        } else {
            showError(this, getString(R.string.CARD_lock_error));
        }
    }
}
