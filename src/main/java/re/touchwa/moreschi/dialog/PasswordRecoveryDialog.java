/*
 * Offers password recovery by email or, when mobile verification is enabled, by SMS. A segmented
 * tab switches between two containers, and only one of them is visible at a time. When the
 * recovery button is tapped, onClick reads which container is showing. For SMS, it hands off to
 * the parent fragment's digitsRecovery. For email, it validates the address and builds a
 * TWRAsyncTask carrying a "LoyaltyApp_SendPasswordReset" request, with this dialog as its Closure.
 * exec then reacts to that task's outcome, showing either the returned message or its error. All
 * three setters must be called before onCreateDialog runs.
 */
package re.touchwa.moreschi.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.customclass.TWRSegmentedTab;
import re.touchwa.moreschi.fragment.AccessFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.Utils;

public class PasswordRecoveryDialog extends DialogFragment implements View.OnClickListener, Closure {

    private Context mContext;
    private FragmentActivity parentActivity;
    /**
     * Target of the SMS hand-off; its resources and activity are also used to report the email
     * result.
     */
    private AccessFragment parentFragment;
    private TextView titleTextview;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(AccessFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    Utils utils;
    Dialog dialog;
    EditText telephone;
    EditText email;
    LinearLayout smsContainer;
    LinearLayout emailContainer;
    /**
     * Kept as a field so that exec can read mError, finalValue and errorDescription from the same
     * task it was registered with.
     */
    TWRAsyncTask asyncTask;

    /**
     * When the framework rebuilds it (after a rotation or a process restore), the setters have not
     * been called, so it is removed instead of shown again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        utils = Utils.getInstance(mContext);

        // A window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_recovery);
        dialog.setTitle(null);
        // Not cancellable by back press or outside tap, so only the close or recovery button ends
        // it.
        dialog.setCancelable(false);

        int accentColor = mContext.getResources().getColor(R.color.colorAccent);
        int cancelColor = mContext.getResources().getColor(R.color.redAlertDark);
        int registerColor = mContext.getResources().getColor(R.color.redAlert);
        int colorRedAlert = 0;
        int colorRedAlertSegmentedControl = 0;

        // A failed color lookup is printed and leaves the two color locals at 0 instead of
        // stopping dialog creation.
        try {
            utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "buttonText");

            colorRedAlert = utils.getParsedColorByCode("redAlert");
            colorRedAlertSegmentedControl = utils.getParsedColorByCode("redSegmentedcontrol");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //*--------------------------------------------[ CALCULATE WINDOW SIZE ]---------------------------------------------------**/


        DisplayMetrics displaymetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // For example, a 1080-pixel-wide screen gives a dialog width of 940 pixels.
        width = width - 140;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // copyFrom starts from the window's current attributes, so only width, height and margins
        // are overridden when setAttributes applies them.
        lp.copyFrom(window.getAttributes());

        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        window.setAttributes(lp);

        //**-----------------------------------------[ OBJECTS ]---------------------**//

        final CardView segmentedTabCard = dialog.findViewById(R.id.segmentedTabCard);

        final TextView closeButton = dialog.findViewById(R.id.closeButton);
        final TextView recoveryButton = dialog.findViewById(R.id.recoveryButton);

        smsContainer = dialog.findViewById(R.id.smsContainer);
        emailContainer = dialog.findViewById(R.id.emailContainer);


        email = dialog.findViewById(R.id.email);

        titleTextview = dialog.findViewById(R.id.titleTextView);


        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{android.R.attr.state_selected},
                        new int[]{}

                },
                new int[] {

                        Color.WHITE,
                        Color.WHITE,
                }
        );

        // The SMS tab is only offered when mobile verification is enabled
        if(utils.checkMobileNumberViaDigits() == false) {
            // With the card gone, the tab cannot be switched, so the email container set visible
            // below stays the only form.
            segmentedTabCard.setVisibility(View.GONE);
        } else {
            segmentedTabCard.setVisibility(View.VISIBLE);
        }

        //**-----------------------------------------[ VIEWS ]---------------------**//


        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("background"));

        // This initial state matches tab position 0; onClick relies on exactly one of the two
        // containers being visible.
        smsContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.VISIBLE);
        ((TWRSegmentedTab) dialog.findViewById(R.id.segmentedTab)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 shows SMS and position 0 shows email; any other position hides both,
                // and the recovery button then does nothing.
                smsContainer.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                emailContainer.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Both buttons share this class's onClick, which tells them apart by view id.
        closeButton.setOnClickListener(this);
        recoveryButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.closeButton:

                dialog.dismiss();

                break;
            case R.id.recoveryButton:

                // The chosen channel is read from container visibility, not from the tab, and SMS
                // is checked first.
                if(smsContainer.getVisibility() == View.VISIBLE) {

                    parentFragment.digitsRecovery();

                    dialog.dismiss();
                } else if(emailContainer.getVisibility() == View.VISIBLE) {

                    // An invalid address sets an error on the field and leaves the dialog open for
                    // correction.
                    boolean emailIsOkay = Utils.isEmailValid(email.getText().toString());

                    if(emailIsOkay == true) {

                        ArrayList<Request> requests = new ArrayList<Request>();

                        ArrayList<String> params = new ArrayList<String>();
                        // The request's only parameter is the entered email address.
                        params.add(email.getText().toString());

                        Request request = new Request("LoyaltyApp_SendPasswordReset", params);
                        requests.add(request);

                        // Passing this as the Closure routes the task's completion to exec below.
                        asyncTask = new TWRAsyncTask(parentActivity, requests, this);

                        // The dialog closes as soon as the task is created, so exec reports the
                        // result through separate dialogs.
                        dialog.dismiss();

                    } else {
                        email.setError(getResources().getString(R.string.error_invalid_email));
                    }
                }

                break;
        }
    }

    @Override
    public void exec(Object object) throws JSONException {

        try {

            // mError set to false is treated as success, and finalValue is then expected to hold
            // the message text.
            if(asyncTask.mError == false) {

                dialog.dismiss();

                // finalValue is cast to String; any other type throws, and the outer catch prints
                // that exception.
                MaterialDialog.Builder myDialog = utils.createMaterialDialog(parentActivity, null, (String)asyncTask.finalValue, parentFragment.getResources().getString(R.string.close_button_text));

                myDialog.show();

            } else {

                // Errors go through the parent fragment's activity, which must be a
                // TWRMainActivity or the cast fails into the catch.
                TWRMainActivity activity = (TWRMainActivity)this.parentFragment.getActivity();
                activity.showError(parentActivity, asyncTask.errorDescription);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }
}
