package re.touchwa.moreschi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.activity.grocery.GroceryListsActivity;
import re.touchwa.moreschi.activity.main.BarcodeScanActivity;
import re.touchwa.moreschi.activity.main.BenefitsActivity;
import re.touchwa.moreschi.activity.main.CouponsActivity;
import re.touchwa.moreschi.activity.main.CustomPagesActivity;
import re.touchwa.moreschi.activity.main.CustomerProfileActivity;
import re.touchwa.moreschi.activity.main.FriendsListActivity;
import re.touchwa.moreschi.activity.main.GiftCardActivity;
import re.touchwa.moreschi.activity.main.NewsActivity;
import re.touchwa.moreschi.activity.main.ProgramsActivity;
import re.touchwa.moreschi.activity.main.PromotionsActivity;
import re.touchwa.moreschi.activity.main.PurchasesActivity;
import re.touchwa.moreschi.activity.main.StoresActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.model.EnrollmentData;

/**
 * Application-wide helper. It holds the setup JSON (the root.message of the last GetSetup reply,
 * saved in files/setup.json by TWRAppGetSetup) and reads keys, colours and attachments from it;
 * it also builds the dialogs and snackbars of the app and wraps shared preferences and files.
 */
public class Utils {

    private static final String SETUP_FILE = "setup.json";
    private static final String SHARED_SETUP = "SHARED_SETUP";
    private static final String SHARED_LOGIN = "SHARED_LOGIN";

    /**
     * Setup keys whose names the rest of the code does not give: the zxing BarcodeFormat name of
     * the loyalty card, "1" when mobile numbers are verified by SMS (phone sign-in), and the
     * registration form.
     */
    private static final String KEY_BARCODE_TYPE = "BarcodeType";
    private static final String KEY_MOBILE_NUMBER_VIA_DIGITS = "CheckMobileNumberViaDigits";
    private static final String KEY_ENROLLMENT = "enrollment";

    private static Utils mInstance;
    private Context mContext;

    /**
     * The flat setup object (root.message of GetSetup). Empty until a setup has been loaded.
     */
    public JSONObject setupJSON = new JSONObject();

    /**
     * Format of the last barcode type resolved by getBarcodeType.
     */
    private BarcodeFormat mBarcodeFormat;

    private Utils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return the instance of the running application (a new application, as in tests, gets a
     * new instance)
     */
    public static synchronized Utils getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new Utils(context);
        }
        return mInstance;
    }

    // ---------------------------------------------------------------- setup

    /**
     * Loads the saved setup when none is loaded yet.
     */
    public void initJSONSetup() {
        initJSONSetup(false);
    }

    /**
     * Loads root.message of the saved GetSetup reply into setupJSON. With reset false an already
     * loaded setup is kept; with reset true the file is read again. A missing or unreadable file
     * leaves setupJSON as it is.
     */
    public synchronized void initJSONSetup(boolean reset) {
        if (!reset && setupJSON.length() > 0) return;
        File setupFile = new File(mContext.getFilesDir(), SETUP_FILE);
        if (!setupFile.exists()) return;
        try {
            FileInputStream fis = new FileInputStream(setupFile);
            byte[] data = new byte[(int) setupFile.length()];
            int read = 0;
            while (read < data.length) {
                int n = fis.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            fis.close();
            JSONObject json = new JSONObject(new String(data, 0, read, "UTF-8"));
            setupJSON = json.getJSONObject("root").getJSONObject("message");
        } catch (Exception e) {
            TWRLog.e("Utils", "Setup not loaded: " + e.getMessage());
        }
    }

    /**
     * @return the value of key in the setup as text, "" when absent
     */
    public String getStringFromKeyInSetup(String key) {
        return setupJSON.optString(key, "");
    }

    public JSONArray getJSONArrayFromKeyInSetup(String key) throws JSONException {
        return setupJSON.getJSONArray(key);
    }

    /**
     * @return the object under key in the setup message, or null when absent
     */
    public JSONObject getJSONObjectFromKeyInMessage(String key) {
        return setupJSON.optJSONObject(key);
    }

    /**
     * Finds in the setup array arrayKey the first object whose field equals value (ignoring case).
     * Returns an empty object when none matches; throws when the array is missing.
     */
    public JSONObject getJSONObjectFromKeyJSONArrayInSetup(String arrayKey, String field, String value) throws JSONException {
        JSONArray array = setupJSON.getJSONArray(arrayKey);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object.optString(field).equalsIgnoreCase(value)) {
                return object;
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- colours

    /**
     * Turns a setup colour {code, red, green, blue, alpha} into an ARGB int. The channels are
     * numbers or numeric strings; a missing or non-numeric channel gives black.
     */
    public int calculateColorInBaseOfObject(JSONObject color) throws JSONException {
        try {
            int red = Integer.valueOf(color.getString("red"));
            int green = Integer.valueOf(color.getString("green"));
            int blue = Integer.valueOf(color.getString("blue"));
            int alpha = Integer.valueOf(color.getString("alpha"));
            return Color.argb(alpha, red, green, blue);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * The colour of an overlay, whose alpha the caller has put into the setup colour object.
     */
    public int calculateOverlayColorInBaseOfObject(JSONObject color) throws JSONException {
        return calculateColorInBaseOfObject(color);
    }

    /**
     * @return the setup colour with the given code, black when the setup has none
     */
    public Integer getParsedColorByCode(String code) {
        return getParsedColorByCode(code, Color.BLACK);
    }

    /**
     * @return the setup colour with the given code, defaultColor when the setup has none
     */
    public int getParsedColorByCode(String code, int defaultColor) {
        try {
            JSONObject color = getJSONObjectFromKeyJSONArrayInSetup("colors", "code", code);
            if (color.optString("code").equalsIgnoreCase(code)) {
                return calculateColorInBaseOfObject(color);
            }
        } catch (JSONException e) {
            // no colors in the setup
        }
        return defaultColor;
    }

    /**
     * Colours a button: its background with colour colorCode and the text inside it with
     * textColorCode. A CardView keeps its shape and takes the colour as card background.
     */
    public void setButtonBackgroundColor(View button, String colorCode, String textColorCode) {
        int color = getParsedColorByCode(colorCode);
        int textColor = getParsedColorByCode(textColorCode);
        if (button instanceof CardView) {
            ((CardView) button).setCardBackgroundColor(color);
        } else {
            button.setBackgroundColor(color);
        }
        setTextColor(button, textColor);
    }

    /**
     * Colours a text button with rounded corners (radius in dp) and a border of colour
     * borderColorCode.
     */
    public void setButtonBackgroundColor(TextView button, String colorCode, String textColorCode, int radius, String borderColorCode) {
        float density = mContext.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(getParsedColorByCode(colorCode));
        background.setCornerRadius(radius * density);
        background.setStroke((int) Math.max(1, density), getParsedColorByCode(borderColorCode));
        ViewCompat.setBackground(button, background);
        button.setTextColor(getParsedColorByCode(textColorCode));
    }

    private void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Tints the underline of an edit text.
     */
    public static void setEditTextCustomBackground(EditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    // ---------------------------------------------------------------- attachments, barcodes

    /**
     * @return the URL of the setup attachment with the given code: the endpoint of the activity
     * followed by the attachment path, or "" when the setup has no such attachment
     */
    public String getAttachmentByCode(String code, Activity activity) {
        try {
            JSONObject attachment = getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", code);
            String url = attachment.optString("url", "");
            if (url.isEmpty() || url.startsWith("http")) return url;
            String endpoint = ((TWRMainActivity) activity).getEndpoint();
            return url.startsWith("/") ? endpoint + url : endpoint + "/" + url;
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Barcode type of the loyalty card, from the setup.
     */
    public Object getBarcodeType() throws JSONException {
        return getBarcodeType(getStringFromKeyInSetup(KEY_BARCODE_TYPE));
    }

    /**
     * Resolves a zxing BarcodeFormat name (e.g. "CODE_128", "QR_CODE") to the type number that
     * BarcodeGenerator.encodeAsBitmap takes and remembers its format for getBarcodeFormat.
     *
     * @return the type as an Integer, or null when the name is empty or unknown
     */
    public Object getBarcodeType(String barcodeType) throws JSONException {
        try {
            mBarcodeFormat = BarcodeFormat.valueOf(barcodeType.trim().toUpperCase(Locale.ROOT));
            return mBarcodeFormat.ordinal();
        } catch (IllegalArgumentException e) {
            mBarcodeFormat = null;
            return null;
        }
    }

    /**
     * @return the format of the barcode type last resolved by getBarcodeType
     */
    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    /**
     * @return true when the setup asks to verify mobile numbers by SMS
     */
    public boolean checkMobileNumberViaDigits() {
        return getStringFromKeyInSetup(KEY_MOBILE_NUMBER_VIA_DIGITS).equalsIgnoreCase("1");
    }

    // ---------------------------------------------------------------- registration

    /**
     * Builds the registration form from the setup: an array of sections {section, footer,
     * properties: [{name, label, type, mandatory, list, primitive, length, decimals, minValue,
     * maxValue, enumerated, items: [{name, label, value}]}]}. The fields of a section without name
     * become one entry each, carrying the field in property.
     */
    public EnrollmentData parseRegistrationJson() {
        EnrollmentData enrollmentData = new EnrollmentData();
        JSONArray sections = setupJSON.optJSONArray(KEY_ENROLLMENT);
        if (sections == null) return enrollmentData;
        for (int i = 0; i < sections.length(); i++) {
            JSONObject sectionJSON = sections.optJSONObject(i);
            if (sectionJSON == null) continue;
            String section = sectionJSON.optString("section", "");
            String footer = sectionJSON.optString("footer", "");
            JSONArray propertiesJSON = sectionJSON.optJSONArray("properties");
            if (propertiesJSON == null) propertiesJSON = new JSONArray();

            if (section.equals("")) {
                for (int j = 0; j < propertiesJSON.length(); j++) {
                    EnrollmentData.EnrollmentProperty enrollmentProperty = new EnrollmentData.EnrollmentProperty();
                    enrollmentProperty.footer = footer;
                    enrollmentProperty.property = parseProperty(propertiesJSON.optJSONObject(j));
                    enrollmentProperty.properties.add(enrollmentProperty.property);
                    enrollmentData.properties.add(enrollmentProperty);
                }
            } else {
                EnrollmentData.EnrollmentProperty enrollmentProperty = new EnrollmentData.EnrollmentProperty();
                enrollmentProperty.section = section;
                enrollmentProperty.footer = footer;
                for (int j = 0; j < propertiesJSON.length(); j++) {
                    enrollmentProperty.properties.add(parseProperty(propertiesJSON.optJSONObject(j)));
                }
                enrollmentData.properties.add(enrollmentProperty);
            }
        }
        return enrollmentData;
    }

    private EnrollmentData.Property parseProperty(JSONObject json) {
        EnrollmentData.Property property = new EnrollmentData.Property();
        if (json == null) return property;
        property.name = json.optString("name", "");
        property.label = json.optString("label", "");
        property.type = json.optString("type", "");
        property.mandatory = json.optBoolean("mandatory");
        property.list = json.optBoolean("list");
        property.primitive = json.optString("primitive", "");
        property.length = json.optInt("length");
        property.decimals = json.optInt("decimals");
        property.minValue = json.optString("minValue", "");
        property.maxValue = json.optString("maxValue", "");
        property.enumerated = json.optBoolean("enumerated");
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemJSON = items.optJSONObject(i);
                if (itemJSON == null) continue;
                EnrollmentData.Item item = new EnrollmentData.Item();
                item.name = itemJSON.optString("name", "");
                item.label = itemJSON.optString("label", "");
                item.value = itemJSON.optInt("value");
                property.items.add(item);
            }
        }
        return property;
    }

    // ---------------------------------------------------------------- shared preferences

    public void saveSetupHash(String hash) {
        mContext.getSharedPreferences(SHARED_SETUP, Context.MODE_PRIVATE).edit().putString("hash", hash).apply();
    }

    /**
     * Forgets the hash of the saved setup, so that the next GetSetup asks for the whole setup.
     */
    public void clearSetupHash() {
        clearSharedValue(mContext, SHARED_SETUP, "hash");
    }

    /**
     * Keeps the session settings returned by EXECLOGIN.
     */
    public void saveLoginSharedPreferences(String auth, String dateFormat, String timeFormat, String decimalSeparator, String thousandSeparator, String languageDescription) {
        mContext.getSharedPreferences(SHARED_LOGIN, Context.MODE_PRIVATE).edit()
                .putString("Authorization", auth)
                .putString("dateFormat", dateFormat)
                .putString("timeFormat", timeFormat)
                .putString("decimalSeparator", decimalSeparator)
                .putString("thousandSeparator", thousandSeparator)
                .putString("languageDescription", languageDescription)
                .apply();
    }

    /**
     * @return the stored value, "" when absent
     */
    public String getStringFromShared(String prefsName, String key) {
        return getStringFromShared(mContext, prefsName, key);
    }

    public static String getStringFromShared(Context context, String prefsName, String key) {
        return getStringFromShared(context, prefsName, key, "");
    }

    public static String getStringFromShared(Context context, String prefsName, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void clearSharedValue(Context context, String prefsName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    // ---------------------------------------------------------------- dialogs and snackbars

    /**
     * A dialog with one button. The title may be null.
     */
    public MaterialDialog.Builder createMaterialDialog(Activity activity, String title, String content, String positiveText) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(positiveText)
                .positiveColor(getParsedColorByCode("background"));
        if (title != null) builder.title(title);
        return builder;
    }

    /**
     * A dialog with a positive and a negative button reporting to callback.
     */
    public MaterialDialog.Builder createMaterialDialog(Activity activity, String title, String content, String positiveText, String negativeText, MaterialDialog.ButtonCallback callback) {
        return createMaterialDialog(activity, title, content, positiveText)
                .negativeText(negativeText)
                .negativeColor(getParsedColorByCode("redAlert"))
                .callback(callback);
    }

    public MaterialDialog.Builder createMaterialDialogNoTitle(Activity activity, String content, String positiveText) {
        return createMaterialDialog(activity, null, content, positiveText);
    }

    public MaterialDialog.Builder createMaterialDialogWithCallback(Activity activity, String title, String content, String positiveText, MaterialDialog.ButtonCallback callback) {
        return createMaterialDialog(activity, title, content, positiveText).callback(callback);
    }

    public MaterialDialog.Builder createMaterialDialogWithCallback(Activity activity, String title, String content, String positiveText, boolean cancelable, MaterialDialog.ButtonCallback callback) {
        return createMaterialDialogWithCallback(activity, title, content, positiveText, callback).cancelable(cancelable);
    }

    public MaterialDialog.Builder createMaterialDialogWithCallback(Activity activity, String title, String content, String positiveText, String negativeText, boolean cancelable, MaterialDialog.ButtonCallback callback) {
        return createMaterialDialog(activity, title, content, positiveText, negativeText, callback).cancelable(cancelable);
    }

    /**
     * A dialog with a text field. The title, the hint and the prefill may be null.
     */
    public MaterialDialog.Builder createInputDialog(Activity activity, String title, String content, String hint, String prefill, String positiveText, String negativeText, boolean allowEmpty, MaterialDialog.InputCallback callback) {
        return createMaterialDialog(activity, title, content, positiveText)
                .negativeText(negativeText)
                .negativeColor(getParsedColorByCode("redAlert"))
                .input(hint, prefill, allowEmpty, callback);
    }

    /**
     * A snackbar in the setup colours, not yet shown. title is shown when text is empty.
     *
     * @param multiLine whether the text may take more than one line
     */
    public Snackbar createSnackbar(Context context, String title, String text, boolean multiLine) {
        return Snackbar.with(context)
                .text(text == null || text.isEmpty() ? title : text)
                .type(multiLine ? SnackbarType.MULTI_LINE : SnackbarType.SINGLE_LINE)
                .color(getParsedColorByCode("background"))
                .textColor(getParsedColorByCode("minorColor", Color.WHITE));
    }

    /**
     * Shows a Material snackbar with an icon at the bottom of the activity.
     *
     * @param duration one of the com.google.android.material.snackbar.Snackbar LENGTH_ values
     */
    public static void createSnackBar(Activity activity, String text, int duration, int color, int iconRes) {
        com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar
                .make(activity.findViewById(android.R.id.content), text, duration);
        View view = snackbar.getView();
        view.setBackgroundColor(color);
        TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        textView.setCompoundDrawablePadding((int) (8 * activity.getResources().getDisplayMetrics().density));
        snackbar.show();
    }

    // ---------------------------------------------------------------- tabs

    /**
     * The view of a tab of the tab layout, not selected.
     */
    public View createCustomTabView(int position) {
        return createCustomTabView(position, false);
    }

    /**
     * The view of a tab: its title, in the setup text colour when selected and half transparent
     * otherwise.
     */
    public View createCustomTabView(int position, boolean selected) {
        TextView tabView = new TextView(mContext);
        tabView.setGravity(Gravity.CENTER);
        tabView.setMaxLines(1);
        tabView.setText(getTabTitle(position));
        updateTabView(tabView, selected);
        return tabView;
    }

    public void updateTabView(View tabView, boolean selected) {
        int color = getParsedColorByCode("minorColor", Color.WHITE);
        if (!selected) color = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
        tabView.setSelected(selected);
        ((TextView) tabView).setTextColor(color);
    }

    /**
     * The loyalty card tab names the card as the setup does (see TWRMainActivity.setToolbarTitle).
     */
    private String getTabTitle(int position) {
        switch (position) {
            case 0:
                String loyaltyProgram = getStringFromKeyInSetup("MessageLoyaltyCard");
                if (loyaltyProgram.isEmpty()) loyaltyProgram = "Loyalty Card";
                return mContext.getString(R.string.TAB_fidelity_card).replace(":LoyaltyProgram:", loyaltyProgram);
            case 1:
                return mContext.getString(R.string.TAB_promotions);
            case 2:
                return mContext.getString(R.string.TAB_shop);
            default:
                return "";
        }
    }

    // ---------------------------------------------------------------- views and text

    /**
     * Fades a view in or out and leaves it at the final alpha.
     */
    public static void fadeFunction(View view, float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(500);
        animation.setFillAfter(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Sets the text in the first font of the comma-separated list (assets/fonts/NAME.ttf); a font
     * that cannot be loaded leaves the default font.
     */
    public static void generateTextWithCalligraphy(TextView textView, String text, String fontList) {
        SpannableString spannable = new SpannableString(text);
        String fontName = fontList == null ? "" : fontList.split(",")[0].trim();
        if (!fontName.isEmpty()) {
            Typeface typeface = TypefaceUtils.load(textView.getContext().getAssets(), "fonts/" + fontName + ".ttf");
            if (typeface != null) {
                spannable.setSpan(new CalligraphyTypefaceSpan(typeface), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }

    /**
     * Gives the list the height of its rows (at least minRows rows), so that it can sit in a
     * scrolling container. A list without an adapter is left as it is.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int minRows) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        int rowHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            rowHeight = item.getMeasuredHeight();
            totalHeight += rowHeight;
        }
        if (count < minRows) totalHeight += (minRows - count) * rowHeight;
        int rows = Math.max(count, minRows);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, rows - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------- dates

    /**
     * @return today moved back by the given number of months, in the given format
     */
    public String dateFromNowByMonth(int months, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return new SimpleDateFormat(format, Locale.ROOT).format(calendar.getTime());
    }

    /**
     * Formats a server date (yyyy-MM-dd, optionally followed by a time) in outFormat; a date that
     * cannot be read is returned unchanged.
     */
    public static String formatDateFromStringByFormat(String date, String outFormat) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date);
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    // ---------------------------------------------------------------- system

    /**
     * @return true when a network is connected or connecting; otherwise, when showDialog is set
     * and the context is an activity, tells the user so
     */
    public static boolean checkConnection(Context context, boolean showDialog) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = netInfo != null && netInfo.isConnectedOrConnecting();
        if (!connected && showDialog && context instanceof Activity) {
            Activity activity = (Activity) context;
            getInstance(activity).createMaterialDialog(activity,
                    activity.getString(R.string.ERROR_no_network_title),
                    activity.getString(R.string.ERROR_no_network),
                    activity.getString(R.string.close_button_text)).show();
        }
        return connected;
    }

    public static boolean checkConnection(Context context) {
        return checkConnection(context, true);
    }

    public static boolean checkIfHasAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the class with the given fully qualified name, or null
     */
    public static Class<?> getClassFromString(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- files

    /**
     * Saves data as fileName in the app's files.
     *
     * @return the Uri of the file, or null when it could not be written
     */
    public static Uri createFileWithName(Context context, byte[] data, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(data);
            fos.flush();
            fos.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the Uri of the file saved as fileName, or null when there is none
     */
    public static Uri getFileFromName(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * The screen a push opens. The payload names it like a dashboard tile: commandType, value and
     * title. Commands that need a request first (a single news, promotion or store, the card code)
     * and unknown ones open the dashboard.
     *
     * @throws JSONException when the payload has no commandType
     */
    public static Intent getNotificationIntent(Context context, JSONObject payload) throws JSONException {
        String commandType = payload.getString("commandType");
        String value = payload.optString("value", "");
        Intent intent;
        switch (commandType) {
            case "NewsList":
                intent = new Intent(context, NewsActivity.class);
                intent.putExtra("title", payload.optString("title", ""));
                intent.putExtra("contentToken", value);
                break;
            case "PromotionsList":
                intent = new Intent(context, PromotionsActivity.class);
                intent.putExtra("contentToken", value);
                break;
            case "CustomPages":
                intent = new Intent(context, CustomPagesActivity.class);
                intent.putExtra("contentToken", value);
                break;
            case "StoresList":
                intent = new Intent(context, StoresActivity.class);
                break;
            case "Points":
                intent = new Intent(context, ProgramsActivity.class);
                break;
            case "BenefitsList":
                intent = new Intent(context, BenefitsActivity.class);
                break;
            case "GiftList":
                intent = new Intent(context, GiftCardActivity.class);
                break;
            case "CouponsList":
                intent = new Intent(context, CouponsActivity.class);
                break;
            case "Profile":
                intent = new Intent(context, CustomerProfileActivity.class);
                break;
            case "BarcodeScan":
                intent = new Intent(context, BarcodeScanActivity.class);
                break;
            case "PurchasesList":
                intent = new Intent(context, PurchasesActivity.class);
                break;
            case "FriendsList":
                intent = new Intent(context, FriendsListActivity.class);
                break;
            case "GroceryList":
                intent = new Intent(context, GroceryListsActivity.class);
                break;
            case "WebView":
            case "View":
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value.contains("http") ? value : "http://" + value));
                break;
            case "PDFView": {
                String url = value.contains("http") ? value : "http://" + value;
                String[] segments = url.split("/");
                intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("FILE_URL", url);
                intent.putExtra("FILE_NAME", segments[segments.length - 1]);
                break;
            }
            default:
                intent = new Intent(context, DashboardActivity.class);
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
