/*
 * Builds the rows of a registration form from EnrollmentData.Property entries, one inflated view
 * per property type, each tagged with its Property, and later reads those rows back into the JSON
 * body that registration sends. Rows are prefilled from stored enrollment JSON when a session user
 * exists, from a saved Facebook profile, or from the Firebase user. Static selection indices, ISO
 * codes and row references are shared between the row builders, the list dialogs, the async
 * province and municipality lookups (answered through exec) and generateJSONObjectFromData.
 * Callers need getInstance, then setAction and the check methods, before building rows, and
 * country rows before the province and city rows that depend on them.
 */
package re.touchwa.moreschi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.auth.FirebaseUser;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.registration.NewAccountActivity;
import re.touchwa.moreschi.customclass.TWRSpinner;
import re.touchwa.moreschi.customclass.TWRSwitch;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.EnrollmentData;
import re.touchwa.moreschi.model.FacebookUser;
import re.touchwa.moreschi.model.Municipality;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.StateProvince;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;

/**
 * Implements Closure so that exec receives the results of the province and municipality lookups
 * started while prefilling rows for a stored user.
 */
public class RegistrationUtils implements Closure {


    /**
     * Static, and set only by the constructor, so it keeps the context passed to the first
     * getInstance call; later calls with another context leave it unchanged.
     */
    private static Context mContext;
    /**
     * Static activity used to build error snackbars and as the host for municipality lookups
     * started from city rows. It is set by setmActivity and at the start of
     * generateJSONObjectFromData.
     */
    public static Activity mActivity;
    /**
     * Holds the latest lookup started while prefilling a province or city row; each such row
     * replaces it.
     */
    TWRAsyncTask mAsyncTask;

    /**
     * Stored enrollment values keyed by property name, read by every row builder when a user is
     * present. It starts empty, so lookups return their defaults until setAction has loaded data.
     */
    private JSONObject userEnrollmentData = new JSONObject();

    /**
     * Set by createStateProvince and createCityAsSelection; each call overwrites them, so they
     * refer to the most recently built row of that kind.
     */
    private TextView stateProvinceLabel;
    private TextView stateProvinceValue;
    private TextView municipalityLabel;
    private TextView municipalityValue;

    /**
     * Shared error result for one run of generateJSONObjectFromData: reset to null at its start
     * and created at most once by registrationError, however many mandatory fields are empty.
     */
    public static Snackbar errorSnackbar;

    /**
     * Text sizes handed to setTextSize, which reads a plain float as scaled pixels. Only the
     * medium size is applied by the builders in this class.
     */
    public static final float TEXT_SIZE_SMALL = 14;
    public static final float TEXT_SIZE_MEDIUM = 20;
    public static final float TEXT_SIZE_BIG = 22;

    /**
     * Kept from setAction; the rows are prefilled from userEnrollmentData, not from this field.
     */
    private String action = "";


    /**
     * Dati Utente
     */
    private static int educationSelectedIndex = -1;
    /**
     * Positions of the current choice in the education, occupation and store option lists; -1
     * means nothing chosen and is passed to the dialog as "no preselection". These positions are
     * static, so they survive across rebuilt forms until another choice or prefill overwrites
     * them.
     */
    private static int occupationSelectedIndex = -1;
    private static int storeSelectedIndex = -1;

    /**
     * Country choice per use, as an ISO code plus its position in the sorted getCountryList order.
     * An ISO code equal to "IT" switches the matching province and city rows to list selection;
     * any other value, or "", switches them to free text.
     */
    public static String countryOfBirthSelectedIso = "";
    public static int countryOfBirthSelectedIndex = -1;
    public static String countryAddressSelectedIso = "";
    public static int countryAddressSelectedIndex = -1;

    /**
     * Province code and list position chosen in a province dialog or restored by exec. A change of
     * code clears the municipality chosen under the previous province.
     */
    public static String provinceOfBirthSelectedIso = "";
    public static int provinceOfBirthSelectedIndex = -1;
    public static String provinceAddressSelectedIso = "";
    public static int provinceAddressSelectedIndex = -1;

    /**
     * Municipalities are stored by name, because the name is also what goes into the JSON and into
     * the value view.
     */
    public static String municipalityOfBirthSelectedName = "";
    public static int municipalityOfBirthSelectedIndex = -1;
    public static String municipalityOfAddressSelectedName = "";
    public static int municipalityOfAddressSelectedIndex = -1;

    /**
     * View riferimenti mediante Tag per la costruzione dei JSON
     */
    public static View provinceOfBirthAsSelect;
    /**
     * Static references to the list-based and free-text province and city rows, registered when
     * those rows are built. The country dialog toggles their visibility, and putValueToJSONObject
     * and exec read through them, so the rows must exist before a country is picked or a lookup
     * returns.
     */
    public static View municipalityOfBirthAsSelect;
    public static View provinceOfAddressAsSelect;
    public static View municipalityOfAddressAsSelect;

    public static View provinceOfBirthAsString;
    public static View municipalityOfBirthAsString;
    public static View provinceOfAddressAsString;
    public static View municipalityOfAddressAsString;

    /**
     * Istanza della classe
     */
    private static RegistrationUtils mInstance;
    /**
     * Prefill sources shared by all builders: profile from checkForFacebookUser, user and
     * firebaseUser from checkForUserByDigits; clearUser resets the latter two.
     */
    private static FacebookUser profile;
    private static User user;
    private static FirebaseUser firebaseUser;


    /**
     * Private so that getInstance is the only way to create the shared instance.
     */
    private RegistrationUtils(Context context) {
        mContext = context;
    }

    /**
     * @param action "update" loads the stored enrollment data, any other value the stored record
     */
    public void setAction(String action) {
        this.action = action;
        // Both keys live in the same private preferences file; an absent key yields "".
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE);
        String data;
        if (action.equalsIgnoreCase("update")) {
            data = sharedPreferences.getString("enrollmentData", "");
        } else {
            data = sharedPreferences.getString("record", "");
        }
        // An empty or malformed string makes the JSONObject constructor throw, and then the
        // previously loaded data (initially an empty object) stays in place.
        try {
            userEnrollmentData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance. The context argument is used only on the first call;
     * later calls return the existing instance whatever context they pass.
     */
    public static RegistrationUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RegistrationUtils(context);
        }
        return mInstance;
    }

    /**
     * Sets the activity used by city rows and error snackbars; createCityAsSelection needs it,
     * since that builder takes no Activity parameter.
     */
    public static void setmActivity(Activity mActivity) {
        RegistrationUtils.mActivity = mActivity;
    }


    /**
     * Rebuilds the Facebook profile from the JSON saved under SHARED_PROFILE/facebook, with each
     * field falling back to "" when absent.
     */
    public static void checkForFacebookUser() {
        String value = Utils.getInstance(mContext).getStringFromShared("SHARED_PROFILE", "facebook");
        // An empty stored string means no Facebook login, so the email, gender, name and date rows
        // are not prefilled from Facebook.
        if (value.equalsIgnoreCase("")) {
            profile = null;
        } else {
            // If the stored text is not valid JSON, the constructor throws before profile is
            // reassigned, so any earlier profile is kept.
            try {
                JSONObject object = new JSONObject(value);
                profile = new FacebookUser();
                profile.setId(object.optString("id", ""));
                profile.setName(object.optString("name", ""));
                profile.setEmail(object.optString("email", ""));
                profile.setGender(object.optString("gender", ""));
                profile.setBirthday(object.optString("birthday", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Drops the session and Firebase users so later rows are built without stored or phone
     * prefill, and generateJSONObjectFromData adds no Firebase token.
     */
    public static void clearUser() {
        user = null;
        firebaseUser = null;
    }


    public static void checkForUserByDigits() {
        user = SessionManager.getUser();
        // A failure while fetching the Firebase user leaves firebaseUser as it was, which is null
        // unless an earlier call set it.
        try {
            firebaseUser = TWRApplication.getFirebaseUser();
        } catch (Exception e) {

        }
    }


    /**
     * Builds the password section for the form. The names Password and PasswordConfirmation are
     * the ones generateJSONObjectFromData compares and createPasswordView checks to set the Done
     * action; type tkPassword makes putValueToJSONObject read the edit text.
     */
    public EnrollmentData.EnrollmentProperty createPasswordProperty() {
        EnrollmentData.EnrollmentProperty enrollmentProperty = new EnrollmentData.EnrollmentProperty();
        enrollmentProperty.section = mContext.getResources().getString(R.string.REGISTRATION_password);
        // The section footer is the password complexity text taken from the setup data.
        enrollmentProperty.footer = Utils.getInstance(mContext).getStringFromKeyInSetup("passwordComplexity");

        ArrayList<EnrollmentData.Property> properties = new ArrayList<>();
        EnrollmentData.Property property = new EnrollmentData.Property();
        // A length of 255 becomes the LengthFilter limit in createPasswordView, so longer input is
        // cut off as it is typed.
        property.name = "Password";
        property.label = mContext.getResources().getString(R.string.REGISTRATION_password);
        property.type = "tkPassword";
        property.mandatory = true;
        property.list = false;
        property.primitive = "string";
        property.length = 255;
        property.decimals = 0;
        property.minValue = "";
        property.maxValue = "";
        property.enumerated = false;
        properties.add(property);


        property = new EnrollmentData.Property();
        property.name = "PasswordConfirmation";
        property.label = mContext.getResources().getString(R.string.REGISTRATION_password_confirmation);
        property.type = "tkPassword";
        property.mandatory = true;
        property.list = false;
        property.primitive = "string";
        property.length = 255;
        property.decimals = 0;
        property.minValue = "";
        property.maxValue = "";
        property.enumerated = false;
        properties.add(property);

        enrollmentProperty.properties = properties;

        return enrollmentProperty;
    }

    /**
     * Builds the privacy link section. Its type lnkPrivacy and primitive "string" match no branch
     * in putValueToJSONObject, so this row adds nothing to the registration JSON.
     */
    public EnrollmentData.EnrollmentProperty createPrivacyProperty() {
        EnrollmentData.EnrollmentProperty enrollmentProperty = new EnrollmentData.EnrollmentProperty();
        enrollmentProperty.section = "lnkPrivacy";


        ArrayList<EnrollmentData.Property> properties = new ArrayList<>();
        EnrollmentData.Property property = new EnrollmentData.Property();
        property.name = "Privacy";
        property.label = mContext.getResources().getString(R.string.privacy_policy);
        // The section name and the property type both carry lnkPrivacy; length is not set here, so
        // it keeps the model's default.
        property.type = "lnkPrivacy";
        property.mandatory = false;
        property.list = false;
        property.primitive = "string";
        properties.add(property);

        // Fills both the single property and the list, so readers of either field see the same
        // entry.
        enrollmentProperty.property = property;
        enrollmentProperty.properties = properties;

        return enrollmentProperty;
    }


    /**
     * Returns an unshown builder; each caller calls show. The selected index is passed through as
     * the preselected radio item, so -1 shows no preselection.
     */
    public MaterialDialog.Builder createSingleChoiceListDialog(Activity activity, String title, String[] data, int selectedIndex, MaterialDialog.ListCallbackSingleChoice callbackSingleChoice) {

        Utils utils = Utils.getInstance(activity);

        // Widget and positive-button colors come from the setup color with code "background", so
        // list dialogs follow the configured theme.
        return new MaterialDialog.Builder(activity)
                .title(title)
                .positiveText(R.string.choose)
                .items(data)
                .itemsCallbackSingleChoice(selectedIndex, callbackSingleChoice)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.colorPrimaryDark)
                .contentColorRes(R.color.colorPrimaryDark)
                .widgetColor(utils.getParsedColorByCode("background"))
                .positiveColor(utils.getParsedColorByCode("background"));
    }

    /**
     * Builds a yes/no row. The switch state is read back by the tkYesNo branch of
     * putValueToJSONObject as 1 or 0.
     */
    public View createSwitchView(final EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_switch_button, container, false);
        final TextView label = view.findViewById(R.id.label);
        final TWRSwitch switcher = view.findViewById(R.id.switcher);
        final View divider = view.findViewById(R.id.divider);

        label.setText(property.label);
        // Mandatory rows get an asterisk appended, so a label "Newsletter" becomes "Newsletter*".
        if(property.mandatory) {
            label.setText(String.format("%1$s*", property.label));
        }

        final int color = utils.getParsedColorByCode("textColor");
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);


        // A stored value of exactly "1" checks the switch. "0", a missing key (default "0") or any
        // other text leaves it unchecked.
        if (user != null) {
            switcher.setChecked(userEnrollmentData.optString(property.name, "0").equalsIgnoreCase("1"));
        }


        // The Property tag is how generateJSONObjectFromData and putValueToJSONObject know how to
        // read this row.
        view.setTag(property);
        switcher.setOnCheckedChangeListener(new TWRSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TWRSwitch aSwitch, boolean b) {
                // putValueToJSONObject paints a mandatory unchecked label red. Any change of the
                // switch restores the setup text color, but only while the label is still red.
                if (label.getCurrentTextColor() == mContext.getResources().getColor(R.color.redAlert)) {
                    label.setTextColor(color);
                }
            }
        });

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a phone row. When a Firebase user exists, the number is forced to the Firebase phone
     * number and the field is made read-only.
     */
    public View createPhoneNumberView(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_phone_number, container, false);
        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = utils.getParsedColorByCode("textColor");


        editText.setHint(property.label);
        // The limit comes from property.length; a length of 0 would block all input.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});

        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);
        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        if (user != null) {
            editText.setText(userEnrollmentData.optString(property.name, ""));
        }

        // Runs after the stored-value prefill, so the Firebase phone number wins over any stored
        // number.
        if (firebaseUser != null) {
            editText.setText(firebaseUser.getPhoneNumber());
            editText.setFocusable(false);
            editText.setEnabled(false);
            editText.setCursorVisible(false);
            editText.setKeyListener(null);
            editText.setTextColor(mContext.getResources().getColor(R.color.color_yellow_disabled));
        }

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds an email row. A Facebook email takes precedence over the stored value, and the stored
     * value is used only when no Facebook profile is loaded.
     */
    public View createEmailView(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_email, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        // Falls back to black when the setup has no readable textColor entry.
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);
        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        // The Facebook email is set even if it is "", which leaves the field empty rather than
        // using stored data.
        if (profile != null) {
            editText.setText(profile.getEmail());
        } else {
            if (user != null) {
                editText.setText(userEnrollmentData.optString(property.name, ""));
            }
        }


        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Builds a gender spinner whose entries are the item labels in the order of property.items;
     * that order maps spinner positions back to item values in putValueToJSONObject.
     */
    public View createGenderView(final EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_gender, container, false);
        TextView label = view.findViewById(R.id.label);
        TextView hint = view.findViewById(R.id.hint);
        TWRSpinner spinner = view.findViewById(R.id.spinner);
        View divider = view.findViewById(R.id.divider);


        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Labels are copied by index, so items[i] always describes property.items.get(i).
        final String[] items = new String[property.items.size()];
        for (int i = 0; i < property.items.size(); i++) {
            items[i] = property.items.get(i).label;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(mContext, R.layout.row_spinner, items);
        arrayAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        spinner.setAdapter(arrayAdapter);


        ((com.rey.material.widget.TextView) spinner.getSelectedView().findViewById(R.id.row_spn_tv)).setTextColor(color);
        ((com.rey.material.widget.TextView) spinner.getSelectedView().findViewById(R.id.row_spn_tv)).setTextSize(TEXT_SIZE_MEDIUM);

        label.setText(property.label);
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);

        // Facebook gender is matched case-insensitively against each item's name; if more than one
        // item matches, the last match stays selected.
        if (profile != null) {
            for (int i = 0; i < property.items.size(); i++) {
                if (property.items.get(i).name.equalsIgnoreCase(profile.getGender())) {
                    spinner.setSelection(i);
                }
            }
        } else {
            if (user != null) {
                for (int i = 0; i < property.items.size(); i++) {
                    try {
                        // The stored value must parse as an integer; a missing key defaults to
                        // "1". Text that is not a number throws inside the loop and is caught, so
                        // no item is selected from it.
                        int value = Integer.valueOf(userEnrollmentData.optString(property.name, "1"));
                        if (property.items.get(i).value == value) {
                            spinner.setSelection(i);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        view.setTag(property);

        // The hint marks a mandatory field; it is hidden for optional ones.
        hint.setVisibility(property.mandatory == true ? View.VISIBLE : View.GONE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Builds a country picker row whose label shows the country name and whose hidden value view
     * holds the ISO code. It also sets the static country choice that the province and city rows
     * read when they are built, so it must come before them.
     */
    public View createCountryView(Activity mActivity, final EnrollmentData.Property property, LinearLayout container, boolean isLast, final Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_country_selection, container, false);
        final TextView label = view.findViewById(R.id.label);
        final TextView value = view.findViewById(R.id.value);
        TextView hint = view.findViewById(R.id.hint);
        View divider = view.findViewById(R.id.divider);


        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        label.setHint(property.label);
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);
        String key = property.name;


        // The setup's DefaultCountry is matched case-insensitively against ISO codes. A property
        // named CountryOfBirth writes the birth choice, and any other name writes the address
        // choice.
        final String defaultCountry = utils.getStringFromKeyInSetup("DefaultCountry");
        final List<CountryObject> countryList = getCountryList();
        if (!TextUtils.isEmpty(defaultCountry)) {
            int i = 0;
            // i counts positions in the sorted list, so the stored index points at the same entry
            // the dialog shows at that row.
            for (CountryObject countryObject : countryList) {
                if (countryObject.isoCode.equalsIgnoreCase(defaultCountry)) {
                    if (key.equalsIgnoreCase("CountryOfBirth")) {
                        countryOfBirthSelectedIndex = i;
                        countryOfBirthSelectedIso = countryObject.isoCode;
                    } else {
                        countryAddressSelectedIndex = i;
                        countryAddressSelectedIso = countryObject.isoCode;
                    }
                    label.setText(countryObject.countryName);
                    value.setText(countryObject.isoCode);
                }
                i++;
            }
        }


        // A stored ISO code overrides the default country, replacing both the label and the static
        // index and code. An unknown or missing code leaves the default in place.
        if (user != null) {
            int n = 0;
            for (CountryObject countryObject : countryList) {
                if (countryObject.isoCode.equalsIgnoreCase(userEnrollmentData.optString(property.name, ""))) {
                    label.setText(countryObject.countryName);
                    value.setText(countryObject.isoCode);
                    if (property.name.equalsIgnoreCase("CountryOfBirth")) {
                        countryOfBirthSelectedIndex = n;
                        countryOfBirthSelectedIso = countryList.get(n).isoCode;
                    } else {
                        countryAddressSelectedIndex = n;
                        countryAddressSelectedIso = countryList.get(n).isoCode;
                    }
                    label.setError(null);
                }
                n++;
            }
        }


        // The dialog lists the countries in getCountryList order, so the returned position indexes
        // straight into countryList.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = 0;
                // Names are gathered on each click from the list built when the row was created,
                // so the list order and locale stay fixed for this row.
                String[] data = new String[countryList.size()];
                for (CountryObject countryObject : countryList) {
                    data[n] = countryObject.countryName;
                    n++;
                }
                // The current choice is preselected, so reopening the dialog highlights the
                // country already picked.
                int countrySelectedIndex = property.name.equalsIgnoreCase("CountryOfBirth") ? countryOfBirthSelectedIndex : countryAddressSelectedIndex;
                MaterialDialog.Builder builder = createSingleChoiceListDialog(mActivity, property.label, data, countrySelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // A negative position means no item was chosen, and the dialog is told not
                        // to accept it.
                        if (which < 0) {
                            return false;
                        }
                        try {
                            label.setText(countryList.get(which).countryName);
                            value.setText(countryList.get(which).isoCode);

                            // Picking a country updates the static code that putValueToJSONObject
                            // later emits, and toggles the dependent rows between list and
                            // free-text input.
                            if (property.name.equalsIgnoreCase("CountryOfBirth")) {
                                countryOfBirthSelectedIndex = which;
                                countryOfBirthSelectedIso = countryList.get(which).isoCode;
                                // For example, choosing Italy for CountryOfBirth shows the
                                // province and municipality pickers and hides their text fields;
                                // any other country does the reverse. If a dependent row was never
                                // built, the null reference throws and the catch below ends the
                                // update after the label has already changed.
                                if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                                    provinceOfBirthAsSelect.setVisibility(View.VISIBLE);
                                    municipalityOfBirthAsSelect.setVisibility(View.VISIBLE);
                                    provinceOfBirthAsString.setVisibility(View.GONE);
                                    municipalityOfBirthAsString.setVisibility(View.GONE);
                                } else {
                                    provinceOfBirthAsSelect.setVisibility(View.GONE);
                                    municipalityOfBirthAsSelect.setVisibility(View.GONE);
                                    provinceOfBirthAsString.setVisibility(View.VISIBLE);
                                    municipalityOfBirthAsString.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Only the exact name Address.Country updates the address choice
                                // here, while the default-country prefill treats any name other
                                // than CountryOfBirth as an address.
                                if (property.name.equalsIgnoreCase("Address.Country")) {
                                    countryAddressSelectedIndex = which;
                                    countryAddressSelectedIso = countryList.get(which).isoCode;
                                    if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                                        provinceOfAddressAsSelect.setVisibility(View.VISIBLE);
                                        municipalityOfAddressAsSelect.setVisibility(View.VISIBLE);
                                        provinceOfAddressAsString.setVisibility(View.GONE);
                                        municipalityOfAddressAsString.setVisibility(View.GONE);
                                    } else {
                                        provinceOfAddressAsSelect.setVisibility(View.GONE);
                                        municipalityOfAddressAsSelect.setVisibility(View.GONE);
                                        provinceOfAddressAsString.setVisibility(View.VISIBLE);
                                        municipalityOfAddressAsString.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return true; // allow selection
                    }
                });
                builder.show();
            }
        });

        view.setTag(property);

        hint.setVisibility(property.mandatory == true ? View.VISIBLE : View.GONE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a picker for education or occupation from a JSON array of objects with "code" and
     * "description"; the label shows the description and the value view holds the code that
     * putValueToJSONObject sends.
     */
    public View createEducationOccupation(Activity mActivity, final EnrollmentData.Property property, LinearLayout container, boolean isLast, final JSONArray options, final Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_country_selection, container, false);
        final TextView label = view.findViewById(R.id.label);
        final TextView value = view.findViewById(R.id.value);
        View divider = view.findViewById(R.id.divider);


        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        label.setHint(property.label);
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);


        // Stored codes are compared exactly, case included. A matching option also sets the static
        // index used to preselect the dialog.
        if (user != null) {
            String field = userEnrollmentData.optString(property.name, "");
            for (int n = 0; n < options.length(); n++) {
                JSONObject option = options.optJSONObject(n);
                try {
                    if (option.optString("code").equals(field)) {
                        label.setText(option.optString("description"));
                        value.setText(option.optString("code"));
                        label.setError(null);
                        // Any type other than kEducation is treated as occupation for the stored
                        // index.
                        if (property.type.equals("kEducation")) {
                            educationSelectedIndex = n;
                        } else {
                            occupationSelectedIndex = n;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] data = new String[options.length()];
                for (int n = 0; n < options.length(); n++) {
                    JSONObject option = options.optJSONObject(n);
                    data[n] = option.optString("description");
                }
                // Education and occupation keep separate static indices, and so do their dialogs.
                int index = property.type.equals("kEducation") ? educationSelectedIndex : occupationSelectedIndex;
                MaterialDialog.Builder builder = createSingleChoiceListDialog(mActivity, property.label, data, index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which < 0) {
                            return false;
                        }
                        try {
                            JSONObject object = options.optJSONObject(which);
                            label.setText(object.optString("description"));
                            value.setText(object.optString("code"));

                            if (property.type.equals("kEducation")) {
                                educationSelectedIndex = which;
                            } else {
                                occupationSelectedIndex = which;
                            }
                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return true; // allow selection
                    }
                });
                builder.show();
            }
        });

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Builds a favorite-store picker from a Store list: the label shows the store description and
     * the value view holds its code.
     */
    public View createFavoriteStore(Activity mActivity, final EnrollmentData.Property property, LinearLayout container, boolean isLast, final ArrayList<Store> options, final Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_country_selection, container, false);
        final TextView label = view.findViewById(R.id.label);
        final TextView value = view.findViewById(R.id.value);
        TextView hint = view.findViewById(R.id.hint);
        View divider = view.findViewById(R.id.divider);


        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        label.setHint(property.label);
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);

        hint.setVisibility(property.mandatory == true ? View.VISIBLE : View.GONE);


        // An empty stored value skips the search, so no store is preselected and
        // storeSelectedIndex keeps its previous value.
        if (user != null) {
            String favoriteStore = userEnrollmentData.optString(property.name, "");
            if (!favoriteStore.equals("")) {
                for (int n = 0; n < options.size(); n++) {
                    Store option = options.get(n);
                    if (option.getCode().equals(favoriteStore)) {
                        label.setText(option.getDescription());
                        value.setText(option.getCode());
                        label.setError(null);
                        storeSelectedIndex = n;
                    }
                }
            }
        }

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] data = new String[options.size()];
                for (int n = 0; n < options.size(); n++) {
                    Store option = options.get(n);
                    data[n] = option.getDescription();
                }
                // The dialog positions follow options, so "which" indexes straight into the same
                // list.
                MaterialDialog.Builder builder = createSingleChoiceListDialog(mActivity, property.label, data, storeSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which < 0) {
                            return false;
                        }
                        try {
                            Store object = options.get(which);
                            label.setText(object.getDescription());
                            value.setText(object.getCode());

                            storeSelectedIndex = which;
                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return true; // allow selection
                    }
                });
                builder.show();

            }
        });

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }


        return view;
    }


    /**
     * Builds the list-based province row. Clicking it loads provinces for the currently chosen
     * country, and for a stored user a lookup is started at once so that exec can restore the
     * saved province.
     */
    public View createStateProvince(Activity mActivity, final EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_country_selection, container, false);
        stateProvinceLabel = view.findViewById(R.id.label);
        stateProvinceValue = view.findViewById(R.id.value);
        TextView hint = view.findViewById(R.id.hint);
        View divider = view.findViewById(R.id.divider);


        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        stateProvinceLabel.setHint(property.label);
        stateProvinceLabel.setTextColor(color);
        stateProvinceLabel.setTextSize(TEXT_SIZE_MEDIUM);
        // The label's tag carries the property name, which LoadStateProvinces reads to choose
        // between the birth and address country.
        stateProvinceLabel.setTag(property.name);

        // The listener keeps the whole row, so the result dialog can find both the label and the
        // value view.
        stateProvinceLabel.setOnClickListener(new LoadStateProvinces(mActivity, view));


        // Requests provinces of the stored country (CountryOfBirth or Address.Country); for any
        // other property name the parameter list stays empty.
        if (user != null) {
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            if (property.name.equalsIgnoreCase("ProvinceOfBirth")) {
                params.add(userEnrollmentData.optString("CountryOfBirth"));
            } else if (property.name.equalsIgnoreCase("Address.StateProvince")) {
                params.add(userEnrollmentData.optString("Address.Country"));
            }
            Request request = new Request("LoyaltyApp_GetStateprovince", params);
            requests.add(request);
            SparseArray<Object> map = new SparseArray<>();
            // exec switches on this REQUEST_TYPE entry to know which row to fill, so it must equal
            // a case label there.
            map.put(TWRAsyncTask.REQUEST_TYPE, property.name);
            mAsyncTask = new TWRAsyncTask(mActivity, requests, this, map);
        }

        view.setTag(property);

        // The hint is shown whether or not the property is mandatory.
        hint.setVisibility(View.VISIBLE);

        // The row starts visible only when the relevant country code is "IT", read from the static
        // choice, which the country row must already have set. Registering the reference lets the
        // country dialog toggle the row later.
        if (property.name.equalsIgnoreCase("ProvinceOfBirth")) {
            if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            provinceOfBirthAsSelect = view;
        } else if (property.name.equalsIgnoreCase("Address.StateProvince")) {
            if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            provinceOfAddressAsSelect = view;
        }

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a postal-code row with the stored value, a length limit from property.length and the
     * mandatory helper text.
     */
    public View createZipCode(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_zip_code, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);

        if (user != null) {
            editText.setText(userEnrollmentData.optString(property.name, ""));
        }

        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the list-based municipality row. Its click listener and the prefill lookup use the
     * static mActivity, because this method takes no Activity, so setmActivity must have been
     * called first.
     */
    public View createCityAsSelection(final EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_country_selection, container, false);
        municipalityLabel = view.findViewById(R.id.label);
        municipalityValue = view.findViewById(R.id.value);
        TextView hint = view.findViewById(R.id.hint);
        View divider = view.findViewById(R.id.divider);


        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        municipalityLabel.setHint(property.label);
        municipalityLabel.setTextColor(color);
        municipalityLabel.setTextSize(TEXT_SIZE_MEDIUM);
        municipalityLabel.setTag(property.name);

        // LoadMunicipalities reads the label's tag (the property name) to choose the birth or
        // address province.
        municipalityLabel.setOnClickListener(new LoadMunicipalities(mActivity, view));


        // For a stored user, municipalities of the stored province are requested, and exec then
        // selects the one whose name matches the stored BirthPlace or Address.City.
        if (user != null) {
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            if (property.name.equalsIgnoreCase("BirthPlace")) {
                params.add(userEnrollmentData.optString("ProvinceOfBirth"));
            } else if (property.name.equalsIgnoreCase("Address.City")) {
                params.add(userEnrollmentData.optString("Address.StateProvince"));
            }
            Request request = new Request("LoyaltyApp_GetMunicipality", params);
            requests.add(request);
            SparseArray<Object> map = new SparseArray<>();
            map.put(TWRAsyncTask.REQUEST_TYPE, property.name);
            mAsyncTask = new TWRAsyncTask(mActivity, requests, this, map);
        }

        view.setTag(property);

        hint.setVisibility(property.mandatory == true ? View.VISIBLE : View.GONE);

        // Visible only for Italy, and registered so the country dialog can toggle it.
        if (property.name.equalsIgnoreCase("BirthPlace")) {
            if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            municipalityOfBirthAsSelect = view;
        } else if (property.name.equalsIgnoreCase("Address.City")) {
            if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            municipalityOfAddressAsSelect = view;
        }

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the free-text city row used when the country is not Italy; the visibility rule is the
     * reverse of createCityAsSelection.
     */
    public View createCityAsString(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_normal_edit_text, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);
        if (user != null) {
            editText.setText(userEnrollmentData.optString(property.name, ""));
        }
        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        view.setTag(property);


        // The row is visible when the country is anything but "IT", including no country chosen
        // (""). The reference is needed by putValueToJSONObject, which reads the typed city from
        // this row.
        if (property.name.equalsIgnoreCase("BirthPlace")) {
            if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            municipalityOfBirthAsString = view;
        } else if (property.name.equalsIgnoreCase("Address.City")) {
            if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            municipalityOfAddressAsString = view;
        }

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a free-text row for address lines and for the free-text province fields used outside
     * Italy.
     */
    public View createAddress(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_address, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);
        if (user != null) {
            // A stored literal "null" (any case) is shown as an empty field.
            String provinceStr = userEnrollmentData.optString(property.name, "");
            editText.setText(provinceStr.equalsIgnoreCase("null") ? "" : provinceStr);
        }

        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        view.setTag(property);

        // ProvinceOfBirthAsString and ProvinceAsString are the free-text provinces, shown only
        // when the matching country is not "IT"; other names, such as Address.Address, keep the
        // default visibility.
        if (property.name.equalsIgnoreCase("ProvinceOfBirthAsString")) {
            if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            provinceOfBirthAsString = view;
        } else if (property.name.equalsIgnoreCase("ProvinceAsString")) {
            if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            provinceOfAddressAsString = view;
        }

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Builds a password row, without any prefill from stored data.
     */
    public View createPasswordView(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_password_view, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);
        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        view.setTag(property);


        // The confirmation field gets the keyboard's Done action instead of Next.
        if (property.name.equalsIgnoreCase("PasswordConfirmation")) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;

    }


    /**
     * Builds a generic text row for names, surnames and other free-text properties, limited to
     * property.length characters.
     */
    public View createNormalEditText(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_normal_edit_text, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editText.setHint(property.label);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(property.length)});


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);
        if (user != null) {
            editText.setText(userEnrollmentData.optString(property.name, ""));
        }
        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }

        // This second setText overrides the stored value set above only for tkName and tkSurname
        // with a Facebook profile, taken from the SDK's current profile; every other field keeps
        // the value set above. A missing current profile throws and also keeps it.
        String value = editText.getText().toString();
        if (profile != null) {
            try {
                if (property.type.equalsIgnoreCase("tkName")) {
                    value = Profile.getCurrentProfile().getFirstName();
                } else if (property.type.equalsIgnoreCase("tkSurname")) {
                    value = Profile.getCurrentProfile().getLastName();
                }
            } catch (Exception e) {

            }
        } else {
            if (user != null) {
                value = userEnrollmentData.optString(property.name, "");
            }
        }
        editText.setText(value);

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a date row: the label shows dd/MM/yyyy, and the value view holds the
     * yyyy-MM-dd'T'HH:mm:ssZ form that putValueToJSONObject sends and OpenDatePicker parses back.
     */
    public View createDatePicker(Activity mActivity, final EnrollmentData.Property property, LinearLayout container, boolean isLast, final Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_date_picker, container, false);
        final TextView label = view.findViewById(R.id.label);
        final TextView value = view.findViewById(R.id.value);
        TextView hint = view.findViewById(R.id.hint);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        label.setHint(property.label);
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);

        label.setOnClickListener(new OpenDatePicker(mActivity, view));

        // Facebook birthdays are parsed as MM/dd/yyyy in the default locale; if parsing fails, d
        // keeps the current date and that is shown.
        if (profile != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date d = new Date();
            try {
                d = format.parse(profile.getBirthday());
            } catch (Exception e) {

            }
            // The value includes the default time zone offset in Z form, for example +0100.
            label.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d));
            value.setText(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(d));
        }


        // Runs after the Facebook block, so a stored date overrides it. A missing or non-matching
        // stored value leaves the current date in both views.
        if (user != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date d = new Date();
            try {
                d = format.parse(userEnrollmentData.optString(property.name, ""));
            } catch (Exception e) {

            }
            label.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d));
            value.setText(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(d));
        }


        view.setTag(property);

        hint.setVisibility(property.mandatory == true ? View.VISIBLE : View.GONE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Builds a row for smallint-primitive properties. No length filter is set, unlike the other
     * edit-text rows.
     */
    public View createSmallintEditText(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_smallint, container, false);
        EditText editText = view.findViewById(R.id.editText);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = Color.BLACK;
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        editText.setHint(property.label);


        editText.setTextColor(color);
        editText.setTextSize(TEXT_SIZE_MEDIUM);

        String value = "";

        if (user != null) {
            // Every occurrence of "null" is removed, so a stored "null" becomes "".
            value = userEnrollmentData.optString(property.name, "").replace("null", "");
        }

        if (property.mandatory) {
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        } else {
            editText.setHelper(null);
        }
        editText.setText(value);

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;

    }


    /**
     * Builds the privacy-policy row: a label and an icon tinted with the setup text color.
     * putValueToJSONObject adds nothing for it.
     */
    public View createPrivacyPolicyLabel(EnrollmentData.Property property, LinearLayout container, boolean isLast, Utils utils) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_policy_privacy, container, false);

        TextView label = view.findViewById(R.id.label);
        ImageView imageView = view.findViewById(R.id.imageView);
        View divider = view.findViewById(R.id.divider);

        // Set text color from the setup colors
        int color = utils.getParsedColorByCode("textColor");

        label.setText(property.label);
        label.setTextColor(color);
        label.setTextSize(TEXT_SIZE_MEDIUM);

        // The tint is applied to the drawable instance the ImageView holds.
        Drawable drawable = imageView.getDrawable();
        DrawableCompat.setTint(drawable, color);

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Metodo che genera la lista dei paesi suddivisi per Iso Code e Nome del paese, ordinata per nome
     */
    public List<CountryObject> getCountryList() {
        // Builds a new list on each call; callers that store positions must index into a list
        // built the same way.
        List<CountryObject> countryList = new ArrayList<CountryObject>();
        String[] isoCountryCodes = Locale.getISOCountries();
        for (String countryCode : isoCountryCodes) {
            // A locale with only a country gives that country's name in the device's default
            // language, so names and their sorted order depend on the device language.
            Locale locale = new Locale("", countryCode);
            String countryName = locale.getDisplayCountry();
            CountryObject object = new CountryObject(countryCode, countryName);
            countryList.add(object);
        }


        // Sorting by name, ignoring case, makes positions in this list differ from the ISO order;
        // the stored country indices refer to this sorted order.
        Collections.sort(countryList, new Comparator<CountryObject>() {
            @Override
            public int compare(CountryObject lhs, CountryObject rhs) {
                return lhs.countryName.compareToIgnoreCase(rhs.countryName);
            }
        });

        return countryList;
    }


    /**
     * Shows the provinces returned by a lookup started from a province row's click. The view is
     * that row, and its Property tag decides whether the birth or the address choice is updated.
     */
    private void showListOfStateProvince(TWRAsyncTask asyncTask, Activity mActivity, final View view) {
        final List<StateProvince> list = (List<StateProvince>) asyncTask.finalValue;
        final EnrollmentData.Property property = (EnrollmentData.Property) view.getTag();
        // The preselected index is read before the error checks; it is only used once a list
        // exists.
        final int provinceSelectedIndex = property.name.equalsIgnoreCase("ProvinceOfBirth") ? provinceOfBirthSelectedIndex : provinceAddressSelectedIndex;

        // A failed lookup or an empty result shows no dialog, and the row keeps its previous
        // choice.
        if (asyncTask.mError) {
            return;
        }

        if (list == null) {
            return;
        }

        final String[] data = new String[list.size()];
        int n = 0;
        for (StateProvince stateProvince : list) {
            // Entries read "description (code)", and the selected label uses the same form.
            data[n] = stateProvince.description + " (" + stateProvince.code + ")";
            n++;
        }

        final TextView label = view.findViewById(R.id.label);
        final TextView value = view.findViewById(R.id.value);

        // The dialog title is the row's hint, which holds the property label.
        MaterialDialog.Builder builder = createSingleChoiceListDialog(mActivity, label.getHint().toString(), data, provinceSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                if (i < 0) {
                    return false;
                }
                try {
                    label.setText(String.format("%1$s (%2$s)", list.get(i).description, list.get(i).code));
                    value.setText(list.get(i).code);

                    if (property.name.equalsIgnoreCase("ProvinceOfBirth")) {
                        // Another province clears the municipality picked in the earlier one.
                        if (!list.get(i).code.equals(provinceOfBirthSelectedIso)) {
                            municipalityOfBirthSelectedIndex = -1;
                            municipalityOfBirthSelectedName = "";
                            ((TextView) municipalityOfBirthAsSelect.findViewById(R.id.label)).setText("");
                        }
                        provinceOfBirthSelectedIndex = i;
                        provinceOfBirthSelectedIso = list.get(i).code;
                    } else if (property.name.equalsIgnoreCase("Address.StateProvince")) {
                        if (!list.get(i).code.equals(provinceAddressSelectedIso)) {
                            municipalityOfAddressSelectedIndex = -1;
                            municipalityOfAddressSelectedName = "";
                            ((TextView) municipalityOfAddressAsSelect.findViewById(R.id.label)).setText("");
                        }
                        provinceAddressSelectedIndex = i;
                        provinceAddressSelectedIso = list.get(i).code;
                    }

                    label.setError(null);
                } catch (Exception e) {

                }
                return false;
            }
        });

        builder.show();
    }

    /**
     * Shows the municipalities returned by a lookup from a city row and stores the chosen name,
     * which putValueToJSONObject emits for Italian addresses.
     */
    private void showListOfMunicipalities(TWRAsyncTask asyncTask, Activity mActivity, final View view) {
        final List<Municipality> list = (List<Municipality>) asyncTask.finalValue;
        final EnrollmentData.Property property = (EnrollmentData.Property) view.getTag();
        final int municipalitySelectedIndex = property.name.equalsIgnoreCase("BirthPlace") ? municipalityOfBirthSelectedIndex : municipalityOfAddressSelectedIndex;

        if (asyncTask.mError) {
            return;
        }

        if (list == null) {
            return;
        }

        final String[] data = new String[list.size()];
        int n = 0;
        for (Municipality municipality : list) {
            // Only names are shown, and the value view also holds the name, not a code.
            data[n] = municipality.name;
            n++;
        }

        final TextView label = view.findViewById(R.id.label);
        final TextView value = view.findViewById(R.id.value);

        MaterialDialog.Builder builder = createSingleChoiceListDialog(mActivity, label.getHint().toString(), data, municipalitySelectedIndex,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        if (i < 0){
                            return false;
                        }
                        try {
                            label.setText(list.get(i).name);
                            value.setText(list.get(i).name);

                            if (property.name.equalsIgnoreCase("BirthPlace")) {
                                municipalityOfBirthSelectedIndex = i;
                                municipalityOfBirthSelectedName = list.get(i).name;
                            } else if (property.name.equalsIgnoreCase("Address.City")) {
                                municipalityOfAddressSelectedIndex = i;
                                municipalityOfAddressSelectedName = list.get(i).name;
                            }

                            label.setError(null);
                        } catch (Exception e) {

                        }
                        return false;
                    }
                });

        builder.show();
    }

    /**
     * Metodo che genera il JSONObject per effettuare la registrazione;
     * in caso di errore restituisce la Snackbar da mostrare
     */
    public static Object generateJSONObjectFromData(final Activity activity, LinearLayout container) {

        // Both stay "" when the form has no password rows, and "" equals "", so forms without
        // passwords pass the comparison.
        String passwordCheck = "";
        String passwordConfirmCheck = "";
        mActivity = activity;
        JSONObject jsonObject = new JSONObject();
        // Cleared so that an error from an earlier run doesn't block this one; registrationError
        // sets it again for each empty mandatory field.
        errorSnackbar = null;
        try {
            // Each child of the container is a section with a sectionContainer, and every row
            // inside must carry its Property as tag or the cast below fails and ends the loop
            // through the outer catch.
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                LinearLayout sectionContainer = view.findViewById(R.id.sectionContainer);
                for (int x = 0; x < sectionContainer.getChildCount(); x++) {
                    view = sectionContainer.getChildAt(x);
                    // If putValueToJSONObject fails it returns null, and that null is passed to
                    // the following rows.
                    jsonObject = putValueToJSONObject(jsonObject, view);

                    EnrollmentData.Property property = (EnrollmentData.Property) view.getTag();

                    if (property.name.equalsIgnoreCase("Password")) {
                        EditText editText = view.findViewById(R.id.editText);
                        passwordCheck = editText.getText().toString();
                    }
                    if (property.name.equalsIgnoreCase("PasswordConfirmation")) {
                        EditText editText = view.findViewById(R.id.editText);
                        passwordConfirmCheck = editText.getText().toString();
                    }
                }

            }

            // A mismatch returns its own snackbar at once, before any mandatory-field snackbar and
            // without adding tokens.
            if (!passwordCheck.equals(passwordConfirmCheck)) {
                Utils utils = Utils.getInstance(mContext);
                Snackbar snackbarError = utils.createSnackbar(mActivity.getApplicationContext(), mActivity.getString(R.string.REGISTRATION_password_error), mActivity.getString(R.string.REGISTRATION_password_error), false);
                snackbarError.type(SnackbarType.MULTI_LINE);
                return snackbarError;
            }

            // Login tokens go into a "tokens" array: Firebase first, then Facebook, each added
            // only when that login is present.
            JSONArray tokens = new JSONArray();
            if (firebaseUser != null) {
                try {
                    tokens = putDigitsToJSONArray(tokens);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (profile != null) {
                try {
                    tokens = putFacebookToJSONArray(tokens);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The key is omitted entirely when neither login applies.
            if (tokens.length() > 0) {
                jsonObject.put("tokens", tokens);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Callers receive either a Snackbar to show or the finished JSONObject, and must tell them
        // apart by type.
        if (errorSnackbar != null) {
            return errorSnackbar;
        } else {
            return jsonObject;
        }


    }

    /**
     * Metodo che genera la chiave valore all'interno del JSONObject in base al tipo di dato che viene passato
     */
    public static JSONObject putValueToJSONObject(JSONObject jsonObject, View view) throws JSONException {
        // Reads one row by its Property tag and puts name to value into the object only when
        // status ends up true, so unset or hidden choices leave the key out. Empty mandatory
        // fields call registrationError and mark the row but do not stop the run.
        EnrollmentData.Property property = (EnrollmentData.Property) view.getTag();
        Object val = null;

        try {
            // status marks that a value was collected; most text branches set it only for
            // non-empty text.
            boolean status = false;

            // A switch always gives a value: 1 when on, 0 when off. An off mandatory switch also
            // paints its label red until the switch changes.
            if (property.type.equalsIgnoreCase("tkYesNo")) {
                TWRSwitch switcher = view.findViewById(R.id.switcher);
                TextView label = view.findViewById(R.id.label);
                boolean isChecked = switcher.isChecked();
                val = isChecked == true ? 1 : 0;
                status = true;

                // No snackbar is queued here, so an unchecked mandatory switch alone does not
                // produce errorSnackbar.
                if ((isChecked == false) && (property.mandatory == true)) {
                    label.setTextColor(mContext.getResources().getColor(R.color.redAlert));
                }

            } else if (property.type.equalsIgnoreCase("tkPhoneNumber")) {
                EditText editText = view.findViewById(R.id.editText);
                val = editText.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    editText.setError(mContext.getString(R.string.MANDATORY));
                } else {
                    editText.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.type.equalsIgnoreCase("tkEmail")) {
                EditText editText = view.findViewById(R.id.editText);
                val = editText.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    editText.setError(mContext.getString(R.string.MANDATORY));
                } else {
                    editText.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.type.equalsIgnoreCase("tkGender")) {
                // The spinner position is matched against item indices, so the value sent is the
                // item's integer value at that position, for example the second item's value for
                // position 1.
                TWRSpinner spinner = view.findViewById(R.id.spinner);
                int pos = spinner.getSelectedItemPosition();
                for (int i = 0; i < property.items.size(); i++) {
                    if (i == pos) {
                        val = property.items.get(i).value;
                        status = true;
                    }
                }
            } else if (property.type.equalsIgnoreCase("tkCountry") || property.type.equalsIgnoreCase("kCountry")) {
                // The country comes from the static ISO code, not from the row's views. With no
                // country chosen (index -1) the key is omitted and the label shows an error,
                // without queueing a snackbar.
                TextView label = view.findViewById(R.id.label);

                if (property.name.equalsIgnoreCase("CountryOfBirth")) {
                    if (countryOfBirthSelectedIndex > -1) {
                        val = countryOfBirthSelectedIso;
                        status = true;
                        if (label != null) {
                            label.setError(null);
                        }
                    } else {
                        label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                    }
                } else if (property.name.equalsIgnoreCase("Address.Country")) {
                    if (countryAddressSelectedIndex > -1) {
                        val = countryAddressSelectedIso;
                        status = true;
                        if (label != null) {
                            label.setError(null);
                        }
                    } else {
                        label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                    }
                }

            } else if (property.type.equalsIgnoreCase("kEducation") || property.type.equalsIgnoreCase("kOccupation")) {
                // An empty mandatory education or occupation turns the value text red instead of
                // setting an error message.
                TextView value = view.findViewById(R.id.value);
                val = value.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    value.setTextColor(mContext.getResources().getColor(R.color.redAlert));
                } else {
                    value.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.type.equalsIgnoreCase("kStore")) {
                TextView label = view.findViewById(R.id.label);
                TextView value = view.findViewById(R.id.value);
                val = value.getText().toString();
                if (property.mandatory && TextUtils.isEmpty((String) val)) {
                    registrationError(property.name);
                    label.setError(mContext.getResources().getString(R.string.MANDATORY));
                } else {
                    label.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.type.equalsIgnoreCase("tkStateProvince") || property.type.equalsIgnoreCase("kStateProvince")) {
                // Province codes are sent only when the matching country is "IT". For other
                // countries this branch adds nothing, and the free-text province rows (tkAddress)
                // supply the value.
                TextView label = view.findViewById(R.id.label);
                if (property.name.equalsIgnoreCase("ProvinceOfBirth")) {
                    if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                        if (provinceOfBirthSelectedIndex > -1) {
                            val = provinceOfBirthSelectedIso;
                            status = true;
                            if (label != null) {
                                label.setError(null);
                            }
                        } else {
                            label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                        }
                    }
                } else if (property.name.equalsIgnoreCase("Address.StateProvince")) {
                    if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                        if (provinceAddressSelectedIndex > -1) {
                            val = provinceAddressSelectedIso;
                            status = true;
                            if (label != null) {
                                label.setError(null);
                            }
                        } else {
                            label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                        }
                    }
                }
            } else if (property.type.equalsIgnoreCase("tkZipCode")) {
                EditText editText = view.findViewById(R.id.editText);
                val = editText.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    editText.setError(mContext.getString(R.string.MANDATORY));
                } else {
                    editText.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.type.equalsIgnoreCase("tkCity")) {
                // For Italy the chosen municipality name is sent. Otherwise the typed text is read
                // from the registered free-text city row, whichever row this call is processing.
                if (property.name.equalsIgnoreCase("BirthPlace")) {
                    if (countryOfBirthSelectedIso.equalsIgnoreCase("IT")) {
                        TextView label = view.findViewById(R.id.label);
                        if (municipalityOfBirthSelectedIndex > -1) {
                            val = municipalityOfBirthSelectedName;
                            status = true;
                            if (label != null) {
                                label.setError(null);
                            }
                        } else if (label != null) {
                            label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_municipality_selected));
                        }
                    } else {
                        // This uses the static free-text row, so that row must have been built by
                        // createCityAsString.
                        EditText editText = municipalityOfBirthAsString.findViewById(R.id.editText);
                        val = editText.getText().toString();
                        if (property.mandatory && ((String) val).length() == 0) {
                            registrationError(property.name);
                            editText.setError(mContext.getString(R.string.MANDATORY));
                        } else {
                            editText.setError(null);
                        }
                        if (((String) val).length() > 0) {
                            status = true;
                        }
                    }
                } else if (property.name.equalsIgnoreCase("Address.City")) {
                    if (countryAddressSelectedIso.equalsIgnoreCase("IT")) {
                        TextView label = view.findViewById(R.id.label);
                        if (municipalityOfAddressSelectedIndex > -1) {
                            val = municipalityOfAddressSelectedName;
                            status = true;
                            if (label != null) {
                                label.setError(null);
                            }
                        } else if (label != null) {
                            label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_municipality_selected));
                        }
                    } else {
                        EditText editText = municipalityOfAddressAsString.findViewById(R.id.editText);
                        val = editText.getText().toString();
                        if (property.mandatory && ((String) val).length() == 0) {
                            registrationError(property.name);
                            editText.setError(mContext.getString(R.string.MANDATORY));
                        } else {
                            editText.setError(null);
                        }
                        if (((String) val).length() > 0) {
                            status = true;
                        }
                    }
                }
            } else if (property.type.equalsIgnoreCase("tkAddress")) {
                // Free-text province rows count only for non-Italian countries; Address.Address is
                // always read. Any other tkAddress name contributes nothing.
                if (property.name.equalsIgnoreCase("Address.Address") || (property.name.equalsIgnoreCase("ProvinceOfBirthAsString") && (!countryOfBirthSelectedIso.equalsIgnoreCase("IT"))) || (property.name.equalsIgnoreCase("ProvinceAsString") && (!countryAddressSelectedIso.equalsIgnoreCase("IT")))) {
                    EditText editText = view.findViewById(R.id.editText);
                    val = editText.getText().toString();
                    if (property.mandatory && ((String) val).length() == 0) {
                        registrationError(property.name);
                        editText.setError(mContext.getString(R.string.MANDATORY));
                    } else {
                        editText.setError(null);
                    }
                    if (((String) val).length() > 0) {
                        status = true;
                    }
                }
            } else if (property.type.equalsIgnoreCase("tkName") || property.type.equalsIgnoreCase("tkSurname") || property.type.equalsIgnoreCase("tkPassword")) {
                EditText editText = view.findViewById(R.id.editText);
                val = editText.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    editText.setError(mContext.getString(R.string.MANDATORY));
                } else {
                    editText.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.type.equalsIgnoreCase("tkDate")) {
                TextView value = view.findViewById(R.id.value);
                val = value.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    TextView label = view.findViewById(R.id.label);
                    label.setError(mContext.getResources().getString(R.string.REGISTRATION_error));
                } else {
                    value.setError(null);
                }
                if (((String) val).length() > 0) {
                    status = true;
                }
            } else if (property.primitive.equalsIgnoreCase("smallint")) {
                EditText editText = view.findViewById(R.id.editText);
                val = editText.getText().toString();
                if (property.mandatory && ((String) val).length() == 0) {
                    registrationError(property.name);
                    editText.setError(mContext.getString(R.string.MANDATORY));
                } else {
                    editText.setError(null);
                }
                status = true;
            }

            // JSONObject.put overwrites, so if two rows share a name the later row's value is
            // kept.
            if (status) {
                jsonObject.put(property.name, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Adds the Firebase user's uid as a token of type "2" with updateToken false; it needs
     * firebaseUser to be non-null, which the caller checks.
     */
    private static JSONArray putDigitsToJSONArray(JSONArray jsonArray) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", firebaseUser.getUid());
        object.put("tokenType", "2");
        object.put("updateToken", false);
        jsonArray.put(object);
        return jsonArray;
    }

    /**
     * Adds the current Facebook access token with its expiry; with no current token, reading it
     * throws and the caller's catch skips the entry.
     */
    private static JSONArray putFacebookToJSONArray(JSONArray jsonArray) throws JSONException {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String expireDate = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            // The expiry uses the same yyyy-MM-dd'T'HH:mm:ssZ form as the date rows and stays ""
            // if formatting fails.
            expireDate = simpleDateFormat.format(accessToken.getExpires());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        // The token type is sent as the text "Facebook", unlike the numeric code used for
        // Firebase.
        object.put("token", accessToken.getToken());
        object.put("expiration", expireDate);
        object.put("tokenType", "Facebook");
        jsonArray.put(object);
        return jsonArray;
    }

    /**
     * Metodo che prepara la Snackbar di errore relativa ad un campo obbligatorio, se non ancora creata
     */
    private static void registrationError(String field) {
        Utils utils = Utils.getInstance(mContext);
        // The message is the same generic error for every field, and only the first empty field
        // creates it; it needs mActivity, which generateJSONObjectFromData sets.
        if (errorSnackbar == null) {
            errorSnackbar = utils.createSnackbar(mActivity.getApplicationContext(), mActivity.getString(R.string.REGISTRATION_generic_error), mActivity.getString(R.string.REGISTRATION_generic_error), false);
            errorSnackbar.type(SnackbarType.MULTI_LINE);
        }
    }

    /**
     * Receives the results of the prefill lookups started by createStateProvince and
     * createCityAsSelection, as a SparseArray holding REQUEST_TYPE and RECORD_LIST.
     */
    @Override
    public void exec(Object object) throws JSONException {

        if (object == null) {
            return;
        }

        try {

            // A result without a REQUEST_TYPE string throws in the switch and is caught below, so
            // nothing is restored.
            SparseArray<Object> map = (SparseArray<Object>) object;
            String requestType = (String) map.get(TWRAsyncTask.REQUEST_TYPE);

            // The case labels must equal the property names put at REQUEST_TYPE when the requests were
            // made.
            switch (requestType) {
                // Finds the stored province by code, ignoring case, fills the registered birth
                // province row and sets its static index and code; the return ends the search at
                // the first match. No match leaves the row empty.
                case "ProvinceOfBirth": {
                    List<StateProvince> stateProvincesList = (List<StateProvince>) map.get(TWRAsyncTask.RECORD_LIST);
                    int n = 0;
                    for (StateProvince stateProvince : stateProvincesList) {
                        if (stateProvince.code.equalsIgnoreCase(userEnrollmentData.optString("ProvinceOfBirth"))) {
                            TextView label = provinceOfBirthAsSelect.findViewById(R.id.label);
                            TextView value = provinceOfBirthAsSelect.findViewById(R.id.value);
                            label.setText(String.format("%1$s (%2$s)", stateProvince.description, stateProvince.code));
                            value.setText(stateProvince.code);
                            provinceOfBirthSelectedIndex = n;
                            provinceOfBirthSelectedIso = stateProvince.code;
                            // Returns instead of breaking, so later entries are not checked once a
                            // match is found.
                            return;
                        }
                        n++;
                    }
                }
                break;


                // Same as the birth case, but for the address province row and its static choice.
                case "Address.StateProvince": {
                    List<StateProvince> stateProvincesList = (List<StateProvince>) map.get(TWRAsyncTask.RECORD_LIST);
                    int n = 0;
                    for (StateProvince stateProvince : stateProvincesList) {
                        if (stateProvince.code.equalsIgnoreCase(userEnrollmentData.optString("Address.StateProvince"))) {
                            TextView label = provinceOfAddressAsSelect.findViewById(R.id.label);
                            TextView value = provinceOfAddressAsSelect.findViewById(R.id.value);
                            label.setText(String.format("%1$s (%2$s)", stateProvince.description, stateProvince.code));
                            value.setText(stateProvince.code);
                            provinceAddressSelectedIndex = n;
                            provinceAddressSelectedIso = stateProvince.code;
                            return;
                        }
                        n++;
                    }
                }
                break;


                // Municipalities are matched by name, ignoring case, since names are what is
                // stored and sent.
                case "BirthPlace": {
                    List<Municipality> municipalitiesList = (List<Municipality>) map.get(TWRAsyncTask.RECORD_LIST);
                    int n = 0;
                    for (Municipality municipality : municipalitiesList) {
                        if (municipality.name.equalsIgnoreCase(userEnrollmentData.optString("BirthPlace"))) {
                            TextView label = municipalityOfBirthAsSelect.findViewById(R.id.label);
                            TextView value = municipalityOfBirthAsSelect.findViewById(R.id.value);
                            label.setText(municipality.name);
                            value.setText(municipality.name);
                            municipalityOfBirthSelectedIndex = n;
                            municipalityOfBirthSelectedName = municipality.name;
                            return;
                        }
                        n++;
                    }
                }
                break;


                // Same as BirthPlace, but for the address city row.
                case "Address.City": {
                    List<Municipality> municipalitiesList = (List<Municipality>) map.get(TWRAsyncTask.RECORD_LIST);
                    int n = 0;
                    for (Municipality municipality : municipalitiesList) {
                        if (municipality.name.equalsIgnoreCase(userEnrollmentData.optString("Address.City"))) {
                            TextView label = municipalityOfAddressAsSelect.findViewById(R.id.label);
                            TextView value = municipalityOfAddressAsSelect.findViewById(R.id.value);
                            label.setText(municipality.name);
                            value.setText(municipality.name);
                            municipalityOfAddressSelectedIndex = n;
                            municipalityOfAddressSelectedName = municipality.name;
                            return;
                        }
                        n++;
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date dialog starting at today, or at the date parsed from the value view when that
     * text parses as the ISO-style date the row stores there.
     */
    private class OpenDatePicker implements View.OnClickListener {

        /**
         * The activity must be a NewAccountActivity, because onClick casts it to get the fragment
         * manager.
         */
        Activity mActivity;
        View view;

        public OpenDatePicker(Activity mActivity, View view) {
            this.mActivity = mActivity;
            this.view = view;
        }

        /**
         * Dates before 1 January 1900 or after today cannot be picked; the dialog opens on the
         * stored date when there is one.
         */
        @Override
        public void onClick(View v) {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            long dateTime = c.getTimeInMillis();

            final TextView valueTextView = view.findViewById(R.id.value);
            String text = valueTextView.getText().toString();
            // Unparseable text is ignored, and the dialog opens on today.
            if (!text.equalsIgnoreCase("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                Date date;
                try {
                    date = format.parse(text);
                    dateTime = date.getTime();
                } catch (Exception e) {

                }
            }


            // On OK, the label gets dd/MM/yyyy and the value gets the ISO-style form that
            // putValueToJSONObject sends.
            DatePickerDialog.Builder builder = new DatePickerDialog.Builder(R.style.CalendarLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {

                    DatePickerDialog dialog = ((DatePickerDialog) fragment.getDialog());
                    String date;
                    // If the library cannot format the date, the dialog's date is formatted
                    // directly, and as a last resort the current date is used.
                    try {
                        date = dialog.getFormattedDate(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
                    } catch (Exception e) {

                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        try {
                            date = sdf.format(dialog.getDate());
                        } catch (Exception e1) {
                            date = sdf.format(new Date());
                        }
                    }

                    String formattedDate;
                    try {
                        formattedDate = dialog.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()));
                    } catch (Exception e) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                        try {
                            formattedDate = sdf.format(dialog.getDate());
                        } catch (Exception e1) {
                            formattedDate = sdf.format(new Date());
                        }
                    }

                    final TextView label = OpenDatePicker.this.view.findViewById(R.id.label);
                    final TextView value = OpenDatePicker.this.view.findViewById(R.id.value);
                    label.setText(date);
                    value.setText(formattedDate);
                    value.setTextColor(mContext.getResources().getColor(R.color.colorText));
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            // The range runs from day 1, month 1, year 1900 to today; month comes from Calendar
            // and so is zero-based.
            builder.dateRange(1, 1, 1900, day, month, year).date(dateTime);

            builder.positiveAction(mContext.getString(R.string.ok_button_text))
                    .negativeAction(mContext.getString(R.string.abort));

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(((NewAccountActivity) mActivity).getSupportFragmentManager(), null);
        }
    }

    /**
     * Click listener for a list-based city row: it starts a municipality lookup for the chosen
     * province and shows the result list when the lookup reports back.
     */
    private class LoadMunicipalities implements View.OnClickListener, Closure {
        TWRAsyncTask asyncTask;
        Activity mActivity;
        View view;

        public LoadMunicipalities(Activity mActivity, View view) {
            this.mActivity = mActivity;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            String provinceSelectedCode;
            // The label's tag holds the property name. "BirthPlace" uses the birth province and
            // anything else the address province.
            if (((String) v.getTag()).equalsIgnoreCase("BirthPlace")) {
                provinceSelectedCode = provinceOfBirthSelectedIso;
            } else {
                provinceSelectedCode = provinceAddressSelectedIso;
            }
            // With no province chosen, an error is shown on the label and no request is sent.
            if (provinceSelectedCode.equals("")) {
                TextView label = view.findViewById(R.id.label);
                label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_municipality_selected));
                return;
            }
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            params.add(provinceSelectedCode);
            Request request = new Request("LoyaltyApp_GetMunicipality", params);
            requests.add(request);
            // The task is kept in a field because exec ignores its argument and reads the result
            // from this task.
            asyncTask = new TWRAsyncTask(mActivity, requests, this);
        }

        /**
         * Passes the stored task to showListOfMunicipalities, which checks its error flag and
         * result list.
         */
        @Override
        public void exec(Object object) throws JSONException {
            try {
                showListOfMunicipalities(asyncTask, mActivity, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click listener for a list-based province row: it loads the provinces of the chosen country
     * and shows them in a dialog.
     */
    private class LoadStateProvinces implements View.OnClickListener, Closure {

        TWRAsyncTask asyncTask;
        Activity mActivity;
        View view;

        public LoadStateProvinces(Activity mActivity, View view) {
            this.mActivity = mActivity;
            this.view = view;
        }

        /**
         * The tag ProvinceOfBirth selects the birth country; any other tag selects the address
         * country.
         */
        @Override
        public void onClick(View v) {
            String countrySelectedIsoCode;
            if (((String) v.getTag()).equalsIgnoreCase("ProvinceOfBirth")) {
                countrySelectedIsoCode = countryOfBirthSelectedIso;
            } else {
                countrySelectedIsoCode = countryAddressSelectedIso;
            }
            // With no country chosen, the label shows an error and no request is sent.
            if (countrySelectedIsoCode.equals("")) {
                TextView label = view.findViewById(R.id.label);
                label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_state_province_selected));
                return;
            }
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            params.add(countrySelectedIsoCode);
            Request request = new Request("LoyaltyApp_GetStateprovince", params);
            requests.add(request);
            asyncTask = new TWRAsyncTask(mActivity, requests, this);
        }

        /**
         * Exceptions from showing the dialog are dropped here, with no log output.
         */
        @Override
        public void exec(Object object) throws JSONException {
            try {
                showListOfStateProvince(asyncTask, mActivity, view);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pairs an ISO country code with its display name; getCountryList builds these and sorts them
     * by name.
     */
    public static class CountryObject {
        public String isoCode;
        public String countryName;

        public CountryObject(String isoCode, String countryName) {
            this.isoCode = isoCode;
            this.countryName = countryName;
        }

        /**
         * Returns the name of the first entry whose code matches, ignoring case, or "" when none
         * does.
         */
        public static String getCountryNameByIsoCode(String isoCode, List<CountryObject> list) {
            for (CountryObject c : list) {
                if (c.isoCode.equalsIgnoreCase(isoCode)) {
                    return c.countryName;
                }
            }
            return "";
        }

        /**
         * Reverse lookup: the first entry whose display name matches, ignoring case, gives its
         * code; "" when none matches. Names depend on the device language.
         */
        public static String getIsoCodeFromContryName(String countryName, List<CountryObject> list) {
            for (CountryObject c : list) {
                if (c.countryName.equalsIgnoreCase(countryName)) {
                    return c.isoCode;
                }
            }
            return "";
        }
    }

}
