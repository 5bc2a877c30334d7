package re.touchwa.moreschi.model;

import com.google.zxing.BarcodeFormat;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A coupon bound to the customer. Serializable so it can travel as the "coupon" extra.
 * <p>
 * JSON keys (one coupon of GetCoupons' "coupons" array): description, text (HTML), code,
 * barcode, barcodeFormat (the name of a zxing BarcodeFormat, e.g. "CODE_128", "EAN_13",
 * "QR_CODE"), type ("DiscountAmount", "DiscountPercentage" or "PromoTrigger"), discountMethod,
 * discountAmount (number), discountPerc (number), currency, attachments (array of objects with
 * attachmentUrl).
 */
public class Coupon implements Serializable {

    private String description = "";
    private String text = "";
    private String code = "";
    private String barcode = "";
    private BarcodeFormat barcodeFormat;
    private String type = "";
    private String discountMethod = "";
    private double discountAmount = 0;
    private double discountPerc = 0;
    private String currency = "";
    /**
     * JSONArray is not Serializable, so the attachments do not travel with a serialized coupon;
     * only the coupons list reads them.
     */
    private transient JSONArray attachments;

    /**
     * Missing text becomes "" and missing numbers 0. An absent or unknown barcodeFormat leaves the
     * format null, and TWRGetCouponsRequest then drops the coupon. An absent attachments array
     * stays null.
     */
    public static Coupon fromJSON(JSONObject couponJSON) {
        Coupon coupon = new Coupon();
        coupon.description = couponJSON.optString("description", "");
        coupon.text = couponJSON.optString("text", "");
        coupon.code = couponJSON.optString("code", "");
        coupon.barcode = couponJSON.optString("barcode", "");
        try {
            coupon.barcodeFormat = BarcodeFormat.valueOf(couponJSON.optString("barcodeFormat", ""));
        } catch (IllegalArgumentException e) {
            // Not a BarcodeFormat name: the format stays null.
        }
        coupon.type = couponJSON.optString("type", "");
        coupon.discountMethod = couponJSON.optString("discountMethod", "");
        coupon.discountAmount = couponJSON.optDouble("discountAmount", 0);
        coupon.discountPerc = couponJSON.optDouble("discountPerc", 0);
        coupon.currency = couponJSON.optString("currency", "");
        coupon.attachments = couponJSON.optJSONArray("attachments");
        return coupon;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public String getCode() {
        return code;
    }

    public String getBarcode() {
        return barcode;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    public String getType() {
        return type;
    }

    public String getDiscountMethod() {
        return discountMethod;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountPerc() {
        return discountPerc;
    }

    public String getCurrency() {
        return currency;
    }

    public JSONArray getAttachments() {
        return attachments;
    }
}
