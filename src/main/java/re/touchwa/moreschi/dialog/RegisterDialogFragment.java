/*
 * Shows a dialog that cannot be cancelled and offers a choice between creating a new account and
 * continuing as an existing card holder. The existing-holder label is built from the setup value
 * "MessageLoyaltyCard", falling back to "Loyalty Card" when that value is empty. Both choices
 * dismiss the dialog and remove the "facebook" value from the "SHARED_PROFILE" store. They also
 * log out of Facebook when the SDK is initialized. The new-account choice then calls
 * registerInterface on the parent fragment, and the existing-holder choice calls existInterface.
 * The setters must be called before onCreateDialog, since it uses parentActivity, mContext and
 * parentFragment.
 */
package re.touchwa.moreschi.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.customclass.TWRButtonAsCardView;
import re.touchwa.moreschi.fragment.AccessFragment;
import re.touchwa.moreschi.util.Utils;

public class RegisterDialogFragment extends DialogFragment {

    private Context mContext;
    private FragmentActivity parentActivity;
    /**
     * Its registerInterface and existInterface are the two exits from this dialog.
     */
    private AccessFragment parentFragment;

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

        // Built on parentActivity rather than getActivity, so that setter is required even before
        // sizing.
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_register_view);
        dialog.setTitle(null);
        // Back presses and outside taps are ignored, so one of the three buttons must be tapped to
        // leave.
        dialog.setCancelable(false);

        int accentColor = mContext.getResources().getColor(R.color.colorAccent);
        int buttonTextColor = 0;

        // A JSONException from the setup lookup is only printed, so the dialog still opens without
        // that entry.
        try {
            JSONObject buttonTextObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "buttonText");
            buttonTextColor = utils.calculateColorInBaseOfObject(buttonTextObject);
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
        // copyFrom keeps the current window attributes, so setAttributes changes only width,
        // height and margins.
        lp.copyFrom(window.getAttributes());

        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        window.setAttributes(lp);

        //**-----------------------------------------[ OBJECTS ]---------------------**//

        final TextView closeButton = dialog.findViewById(R.id.closeButton);
        final TWRButtonAsCardView newAccountButton = dialog.findViewById(R.id.newAccountButton);
        final TWRButtonAsCardView existButton = dialog.findViewById(R.id.existButton);

        //**-----------------------------------------[ VIEWS ]---------------------**//

        String loyaltyCardTextLabel = "";

        // An empty setup value falls back to the fixed label; for example, a value of "Gold" makes
        // the label "Gold".
        if(utils.getStringFromKeyInSetup("MessageLoyaltyCard").equalsIgnoreCase("")) {

            loyaltyCardTextLabel = "Loyalty Card";
        } else {
            loyaltyCardTextLabel = utils.getStringFromKeyInSetup("MessageLoyaltyCard");
        }

        // The label is substituted into the ACCESS_already_client format string.
        existButton.setText(String.format(getString(R.string.ACCESS_already_client), loyaltyCardTextLabel));

        closeButton.setTextColor(utils.getParsedColorByCode("background"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        newAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed first, and then the stored profile is cleared before
                // control passes to the fragment.
                dialog.dismiss();

                // Removing the stored "facebook" profile value means the next flow starts without
                // a previous Facebook profile.
                Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");

                // LoginManager needs an initialized Facebook SDK, so the logout is skipped when it
                // is not initialized.
                if(FacebookSdk.isInitialized()) {

                    LoginManager.getInstance().logOut();

                }

                parentFragment.registerInterface();
            }
        });

        existButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same sequence as the new-account button, differing only in the fragment
                // method called at the end.
                dialog.dismiss();

                Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");

                if(FacebookSdk.isInitialized()) {

                    LoginManager.getInstance().logOut();

                }

                parentFragment.existInterface();
            }
        });

        return dialog;
    }
}
