/*
 * Shows a cancelable dialog with the user's full name, card number, a logo and the card code drawn
 * as a barcode image. The barcode type and format come from setup through Utils. The QR or linear
 * format decides whether the image area is square or a flat strip. When analytics is enabled, each
 * creation of the dialog also sends a loyalty card observation. setmContext, setParentActivity and
 * setUser must be called before showing, since onCreateDialog uses them directly.
 */
package re.touchwa.moreschi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRSendObservation;
import re.touchwa.moreschi.util.BarcodeGenerator;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class UserCardCodeDialog extends DialogFragment {

    private Context mContext;
    private FragmentActivity parentActivity;
    private FidelityCardFragment parentFragment;
    private User user;

    Utils utils;
    Dialog dialog;

    /**
     * Stays -1 when setup returns no type or reading it throws. It is passed unchanged to the
     * barcode encoder.
     */
    int barcodeType = -1;
    BarcodeFormat barcodeFormat;

    public void setmContext(Context context) {
        this.mContext = context;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(FidelityCardFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setUser(User user) {
        this.user = user;
    }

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
        // Setup is initialised before any setup key is read below.
        utils.initJSONSetup();


        try {
            // The type and format are only stored when a type is returned. Otherwise barcodeFormat
            // stays null, which counts as a linear format when sizing the image.
            Object barcodeTypeResult = utils.getBarcodeType();
            if(barcodeTypeResult != null) {
                barcodeFormat = utils.getBarcodeFormat();
                barcodeType = (Integer) barcodeTypeResult;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The observation row holds the session user's token and "LoyaltyCard" twice. It runs as a
        // TWRSendObservation task built on parentActivity.
        if(utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            String stats[] = {SessionManager.getUser().getmToken(), "LoyaltyCard", "LoyaltyCard"};
            TWRSendObservation sendObservation = new TWRSendObservation(parentActivity);
            sendObservation.execute(new String[][]{stats});
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_card_code);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        //DIMENSIONI
        DisplayMetrics displayMetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is the screen width minus a fixed 80 px. For example, a 1080 px screen gives a
        // 1000 px dialog.
        int dialogWidth = displayMetrics.widthPixels - 80;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);

        TextView nameSurname = dialog.findViewById(R.id.nameSurname);
        TextView cardNumber = dialog.findViewById(R.id.cardNumber);
        ImageView cardImage = dialog.findViewById(R.id.cardImage);
        ImageView logoImage = dialog.findViewById(R.id.logoImage);

        nameSurname.setText(String.format(getResources().getString(R.string.USER_fullname), user.getName(), user.getSurname()));
        cardNumber.setText(String.format(getResources().getString(R.string.USER_card_number), user.getCardCode()));

        String logoImageURL = utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_login_logo), getActivity());
        ImageLoader imageLoader = new ImageLoader(getActivity());
        // No logo is loaded when the attachment lookup returns an empty string or the text "null".
        if(!logoImageURL.equalsIgnoreCase("null") && !logoImageURL.isEmpty()) {
            imageLoader.displayImage(logoImageURL, logoImage);
        }

        // The barcode area is 180 px narrower than the dialog. For example, a 1000 px dialog gives
        // 820 px, so a QR code is 820 by 820 and a linear code 820 by 246.
        int contentWidth = dialogWidth - 180;
        int contentHeight = dialogWidth - 180;

        // linear barcodes are drawn in a flat strip, QR codes stay square
        if(barcodeFormat != BarcodeFormat.QR_CODE) {
            contentHeight = (int)(contentWidth * 0.3);
        }

        // If encoding fails, the error is logged and the card image is left empty, while the rest
        // of the dialog still shows.
        try {
            Bitmap bitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(user.getCardCode(), barcodeType, contentWidth, contentHeight);
            cardImage.setImageBitmap(bitmap);
            cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }
}
