/*
 * Shows a gift card's title, code text and encoded barcode image in a cancelable dialog. The
 * card's barcode type is first resolved through the JSON setup in Utils, which gives both a
 * numeric type for encoding and a BarcodeFormat that sets the image's proportions. setmContext,
 * setParentActivity and setGiftCard must be called before showing. This class extends the androidx
 * DialogFragment, unlike the other dialogs in this package.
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
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;
import re.touchwa.moreschi.model.GiftCard;
import re.touchwa.moreschi.util.BarcodeGenerator;
import re.touchwa.moreschi.util.Utils;

public class GiftCardDetailDialog extends DialogFragment {
    Dialog dialog;

    /**
     * -1 and a null format remain whenever the type lookup gives null or throws.
     */
    int barcodeType = -1;
    BarcodeFormat barcodeFormat;
    Utils utils;

    private Context mContext;
    private GiftCard giftCard;
    private FragmentActivity parentActivity;
    private FidelityCardFragment parentFragment;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(FidelityCardFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setGiftCard(GiftCard giftCard) {
        this.giftCard = giftCard;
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
        // The setup JSON is initialized before the barcode type lookup reads from it.
        utils.initJSONSetup();

        try {
            // Ottengo il formato dall'oggetto GiftCard
            Object barcodeTypeResult = utils.getBarcodeType(giftCard.getBarcodeType());
            // The format is read from utils right after a non-null lookup, and the lookup result
            // is unboxed as the int type passed to the encoder.
            if (barcodeTypeResult != null) {
                // get the barcode format:
                barcodeFormat = utils.getBarcodeFormat();
                barcodeType = (int) barcodeTypeResult;
            }

        } catch (JSONException e) {
            // After a JSONException the dialog still opens, with barcodeType still -1 and
            // barcodeFormat null.
            e.printStackTrace();
        }
        // Built on parentActivity rather than getActivity(), so that setter is required.
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_card_code);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);

        layoutParams.copyFrom(window.getAttributes());
        // The window is 80 px narrower than the screen, e.g. 1000 px on a 1080 px display.
        layoutParams.width = screenWidth - 80;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);

        TextView cardTitle = dialog.findViewById(R.id.nameSurname);
        TextView cardNumber = dialog.findViewById(R.id.cardNumber);
        ImageView cardImage = dialog.findViewById(R.id.cardImage);

        cardTitle.setText(String.format(getResources().getString(R.string.GIFT_detail_title), giftCard.getDescription()));
        cardNumber.setText(String.format(getResources().getString(R.string.GIFT_detail_code), giftCard.getBarcode()));

        // On a 1080 px screen the image is 820 px wide; a QR code is 820 px tall, other formats
        // (int)(820 × 0.3) = 246 px.
        int imageWidth = screenWidth - (80 + 180);
        int imageHeight = imageWidth;
        // A null format, left by a failed lookup, is not QR_CODE, so it gets the short strip
        // height.
        if (barcodeFormat != BarcodeFormat.QR_CODE) {
            imageHeight = (int)(imageWidth * 0.3);
        }

		try {
			// Unlike the coupon dialog, the encoder gets the numeric type resolved above, not a
			// BarcodeFormat.
			Bitmap bitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(giftCard.getBarcode(), barcodeType, imageWidth, imageHeight);
			cardImage.setImageBitmap(bitmap);
			cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e) {
			// On failure the trace is printed and the image stays empty; the title and code text
			// are still shown.
			e.printStackTrace();
		}

        return dialog;

    }
}
