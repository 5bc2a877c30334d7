/*
 * Shows a coupon in a dialog-style window. It reads the Coupon extra, logs an observation with its
 * description, and sizes the window to the screen width minus 80 px. It then renders the
 * description, the HTML text, and a barcode image of the coupon code. The barcode size comes from
 * the window width: square for QR codes, short for linear formats.
 */
package re.touchwa.moreschi.activity.extra;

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

import com.google.zxing.BarcodeFormat;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.model.Coupon;
import re.touchwa.moreschi.util.BarcodeGenerator;

public class ShowCoupon extends TWRMainActivity
{
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon_detail);

		mContext = this;

		Bundle extras = getIntent().getExtras();
		// Requires a "coupon" extra; neither the extras nor the coupon is null-checked.
		Coupon coupon = (Coupon) extras.getSerializable("coupon");

		sendObservation("Coupon", coupon.getDescription());
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a 1080 px wide screen gives a 1000 px window.
		int width = metrics.widthPixels - 80;

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWindowAnimations(R.style.MODAL_FROM_TOP);

		// Copying the current attributes first keeps every other window setting and changes only
		// width, height and margins.
		params.copyFrom(window.getAttributes());
		params.width = width;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.horizontalMargin = 0.0f;
		params.verticalMargin = 0.0f;

		window.setAttributes(params);

		TextView nameSurname = findViewById(R.id.nameSurname);
		TWRWebView textContent = findViewById(R.id.textContent);
		ImageView cardImage = findViewById(R.id.cardImage);

		nameSurname.setText(coupon.getDescription());
		// The coupon text is rendered as HTML in the web view.
		textContent.loadDataWithBaseURL(null, coupon.getText(), "text/html; charset=UTF-8", "ISO-8859-1", null);

		// Both sides start 180 px below the window width, so a 1000 px window gives an 820×820 QR
		// code.
		int imageWidth = width - 180;
		int imageHeight = width-180;

		if (coupon.getBarcodeFormat() != BarcodeFormat.QR_CODE)
		{
			// linear barcodes are drawn wide and short
			// Linear formats use 30% of the width as height, e.g. 820 → 246 px.
			imageHeight = (int) (imageWidth*0.3);
		}

		// If encoding fails, the exception is printed and the image view stays empty.
		try
		{
			Bitmap bitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(coupon.getCode(), coupon.getBarcodeFormat(), imageWidth, imageHeight);

			cardImage.setImageBitmap(bitmap);
			cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
