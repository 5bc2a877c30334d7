/*
 * Shows one coupon in a cancelable dialog, with its description, an HTML body, its code as text
 * and a rendered QR code or barcode image. Optionally it reports the view to analytics first.
 * setUtils, setParentActivity, setmContext and setCoupon must all be called before showing,
 * because onCreateDialog reads each of them directly. The barcode bitmap is sized from the screen
 * width, square for QR codes and a short strip for other formats.
 */
package re.touchwa.moreschi.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.model.Coupon;
import re.touchwa.moreschi.request.TWRSendObservation;
import re.touchwa.moreschi.util.BarcodeGenerator;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class CouponCodeDialog extends DialogFragment {
    Dialog dialog;

    int barcodeType = -1;

    private Context mContext;
    private Coupon coupon;
    private Utils utils;
    private FragmentActivity parentActivity;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Unlike the other dialogs, this one does not fetch Utils itself, so this setter is required
     * before onCreateDialog.
     */
    public void setUtils (Utils utils) {
        this.utils = utils;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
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

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_coupon_detail);
        dialog.setTitle(null);
        // Cancelable, so Back or an outside tap dismisses it.
        dialog.setCancelable(true);

        int themeColor = utils.getParsedColorByCode("background");

        // ------ANALYTICS
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            String[] observation = {SessionManager.getUser().getmToken(), "Coupon", coupon.getDescription()};
            TWRSendObservation twrSO = new TWRSendObservation(parentActivity);
            twrSO.execute(observation);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window uses the MODAL_FROM_TOP animation style.
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);

        layoutParams.copyFrom(window.getAttributes());
        // The window is 80 px narrower than the screen; a 1080 px display gives a 1000 px wide
        // dialog.
        layoutParams.width = screenWidth - 80;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);

        RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);

        TextView nameSurname = dialog.findViewById(R.id.nameSurname);
        TWRWebView textContent = dialog.findViewById(R.id.textContent);
        ImageView cardImage = dialog.findViewById(R.id.cardImage);
        TextView cardNumber = dialog.findViewById(R.id.couponCode);
        TextView expires = dialog.findViewById(R.id.textView);
        View borderTop = dialog.findViewById(R.id.borderTop2);
        View borderBottom = dialog.findViewById(R.id.borderBottom2);

		nameSurname.setText(coupon.getDescription());
        String cardNumberStr = coupon.getBarcode();
		// The coupon's barcode value is placed into a localized format string before display.
		String cardNumberText = String.format(getString(R.string.OTHERS_coupons_coupon_decoded), cardNumberStr);
        cardNumber.setText(cardNumberText);

        // The coupon text is shown as HTML with no base URL, so relative links and images inside
        // it do not resolve against any site.
        textContent.loadDataWithBaseURL(null, coupon.getText(), "text/html; charset=UTF-8", "ISO-8859-1", null);

        // On a 1080 px screen the image is 1080 − 260 = 820 px wide; a QR code stays 820 × 820.
        int imageWidth = screenWidth - (80 + 180);
        int imageHeight = imageWidth;
        if (coupon.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            // Other formats get 30% of the width, e.g. (int)(820 × 0.3) = 246 px tall.
            imageHeight = (int)(imageWidth * 0.3);
        }
		try {
			Bitmap bitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(coupon.getBarcode(), coupon.getBarcodeFormat(), imageWidth, imageHeight);
			cardImage.setImageBitmap(bitmap);
			cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		nameSurname.setTextColor(themeColor);
		expires.setTextColor(themeColor);
		borderTop.setBackgroundColor(themeColor);
		borderBottom.setBackgroundColor(themeColor);

        // The cast assumes the layout's background is a layer-list with a GradientDrawable under
        // shapeBorder, which is tinted with the theme colour.
        LayerDrawable bottomDrawable = (LayerDrawable) relativeLayout
                .getBackground();
        GradientDrawable itemBackgroundShape = (GradientDrawable) bottomDrawable
                .findDrawableByLayerId(R.id.shapeBorder);
        itemBackgroundShape.setColor(themeColor);

        return dialog;

    }
}
