/*
 * Shows an untitled dialog that cannot be cancelled and asks for a new password, then hands the
 * result back to the owning AccessFragment. Confirming stores the typed text in that fragment's
 * newPassword field and calls its startSMSRecovery. Closing clears the fragment's twitterId
 * instead. The three setters must be called before the framework calls onCreateDialog, because it
 * uses mContext, parentActivity and parentFragment straight away. The window is sized to the
 * screen width minus 140 pixels, with a wrapped height.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.fragment.AccessFragment;
import re.touchwa.moreschi.util.Utils;

public class NewPasswordDialog extends DialogFragment {

    /**
     * Used for Utils and for color resources; must be set through setmContext before the dialog is
     * created.
     */
    private Context mContext;
    private FragmentActivity parentActivity;
    /**
     * Receives the outcome of both buttons; the click handlers write to its fields directly.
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
    /**
     * Assigned in onCreateDialog and dismissed from the click listeners.
     */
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

        dialog = new Dialog(getActivity());
        // A window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_password);
        dialog.setTitle(null);
        // Back presses and taps outside do not close it, so the dialog ends only through one of
        // the two buttons.
        dialog.setCancelable(false);

        int accentColor = mContext.getResources().getColor(R.color.colorAccent);
        int buttonTextColor = 0;

        // A JSONException from the setup lookup is only printed, so the dialog still opens when
        // the colors entry is missing.
        try {
            JSONObject buttonTextObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "buttonText");
            buttonTextColor = utils.calculateColorInBaseOfObject(buttonTextObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //*--------------------------------------------[ CALCULATE WINDOW SIZE ]---------------------------------------------------**/


        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Metrics come from parentActivity, so that setter must have been called before this
        // point.
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // For example, a 1080-pixel-wide screen gives a dialog width of 940 pixels.
        width = width - 140;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // copyFrom keeps the window's current attributes, so only width, height and margins are
        // changed before setAttributes applies them.
        lp.copyFrom(window.getAttributes());

        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        window.setAttributes(lp);

        //**-----------------------------------------[ OBJECTS ]---------------------**//

        final TextView closeButton = dialog.findViewById(R.id.closeButton);
        final TextView recoveryButton = dialog.findViewById(R.id.recoveryButton);

        final EditText newPassword = dialog.findViewById(R.id.newPassword);

        //**-----------------------------------------[ VIEWS ]---------------------**//


        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("background"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing discards the pending twitterId on the parent fragment by setting it to
                // an empty string.
                parentFragment.twitterId = "";
                dialog.dismiss();
            }
        });

        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is tapped and is passed on unchecked, so an
                // empty string is possible.
                String newPasswordText = newPassword.getText().toString();

                // The field is set before startSMSRecovery runs, so the fragment holds this text
                // when that method executes.
                parentFragment.newPassword = newPasswordText;
                parentFragment.startSMSRecovery();

                dialog.dismiss();
            }
        });

        return dialog;
    }
}
