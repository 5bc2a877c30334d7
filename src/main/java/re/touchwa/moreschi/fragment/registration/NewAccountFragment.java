/*
 * Builds the account registration or profile-edit form from enrollment data and sends the
 * filled-in data for server validation. Arguments set the mode ("update" or registration) and
 * whether this is a new card, and onCreate prepares the user state and setup lists. The view first
 * requests nearby stores, and only when that result arrives through exec is the form built section
 * by section. Submitting collects the form into JSON, adds an id, and (for registration) confirms
 * the email before sending a validation request. That result also arrives through exec, which
 * tells the two apart by the request type of the shared asyncTask field.
 */
package re.touchwa.moreschi.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.common.TWRLocationFragment;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.EnrollmentData;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.RegistrationUtils;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class NewAccountFragment extends TWRLocationFragment implements Closure, View.OnClickListener {
    /**
     * No-op callbacks used whenever no activity is attached, so onFinish from a delayed runnable
     * after onDetach does nothing instead of reaching a detached host.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onSubmit() {
        }
        @Override
        public void onFinish() {
        }
    };
    /**
     * The fragment's current callback object.
     */
    private Callbacks mCallbacks = sCallbacks;

    /**
     * The host activity must implement this, or onAttach throws. In this file only onFinish is
     * called, after a successful validation.
     */
    public interface Callbacks {
        public void onSubmit();
        void onFinish();
    }

    LinearLayout contentContainer;
    /**
     * Holds whichever request is in flight, first the stores lookup and then the validation. exec
     * reads its result fields, so a new request replaces the previous one.
     */
    TWRAsyncTask asyncTask;
    EnrollmentData enrollmentData;
    Context mContext;
    Utils utils;
    /**
     * Latitude and longitude sent in place of the device position when mLastLocation is null.
     */
    private static final float[] MILANO = { 45.453964f, 8.8479805f };
    RegistrationUtils registrationUtils;
    /**
     * "update" switches to profile editing; any other value is treated as registration.
     */
    String action = "";
    boolean mNewCard = false;
    @Override
    public void setArguments(Bundle bundle){
        super.setArguments(bundle);
        action = bundle.getString("action");
        mNewCard = bundle.getBoolean("newCard");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        utils = Utils.getInstance(mContext);
        registrationUtils = RegistrationUtils.getInstance(mContext);
        // Passes the activity to RegistrationUtils' static state before the user checks below,
        // which run through that same class.
        RegistrationUtils.setmActivity(getActivity());
        if (FacebookSdk.isInitialized())
            RegistrationUtils.checkForFacebookUser();
        // A new-card flow starts from a cleared user and an empty record instead of looking one
        // up by digits.
        if(mNewCard) {
            RegistrationUtils.clearUser();
            // Stores an empty JSON record, so submit later finds no "ID" and sends no id for this
            // new card.
            mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE).edit().putString("record", "{}").commit();
        } else
            RegistrationUtils.checkForUserByDigits();
        registrationUtils.setAction(action);
        if (action.equalsIgnoreCase("update")) {
            sendObservation("EditProfile", "EditProfile");
        }
        // Parsed once per instance. Setup lists that fail to parse leave the arrays at their field
        // defaults (empty), or leave only education set if the occupation key fails.
        enrollmentData = utils.parseRegistrationJson();
        try {
            educations = utils.getJSONArrayFromKeyInSetup("education");
            occupations = utils.getJSONArrayFromKeyInSetup("occupation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps this instance, with its enrollment data and pending task, across activity
        // re-creation.
        setRetainInstance(true);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        // Remembered so onFinish reaches the host. onDetach swaps it back to the no-op instance.
        mCallbacks = (Callbacks) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_account, container, false);
        contentContainer = view.findViewById(R.id.contentContainer);
        // The form is built only after the stores reply reaches exec. With no enrollment
        // properties no request is made and the container stays empty.
        if (enrollmentData.properties.size() > 0) {
            retryStore();
        }
        Button submit = view.findViewById(R.id.submit);
        submit.setTextColor(setupTextColor);
        submit.setTextSize(20);
        submit.setOnClickListener(this);
        return view;
    }
    /**
     * Builds the arguments in the order lat, lng, third value, token. Missing location falls back
     * to MILANO, and a missing session user sends an empty token.
     */
    private void retryStore() {
        String lat, lng, token;
        if (mLastLocation != null)
            lat = String.valueOf(mLastLocation.getLatitude());
        else
            lat = String.valueOf(MILANO[0]);
        if (mLastLocation != null)
            lng = String.valueOf(mLastLocation.getLongitude());
        else
            lng = String.valueOf(MILANO[1]);
        if(SessionManager.getUser() != null)
            token = SessionManager.getUser().getmToken();
        else
            token = "";
        ArrayList<Request> requestArrayList = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(lat);//lat
        args.add(lng);//lng
        args.add("50000000");
        args.add(token);//token
        // This request name is what exec compares against to decide whether to build the form.
        Request request = new Request("LoyaltyApp_GetProximityStores", args);
        requestArrayList.add(request);
        asyncTask = new TWRAsyncTask(getActivity(), requestArrayList, this);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getString(action.equals("update")?R.string.USER_update_title:R.string.ACCESS_registration);
        ((TWRMainActivity)getActivity()).setToolbarTitle(title);
    }
    ArrayList<Store> storesList = new ArrayList<>();
    private void bindView() {
        // The stores result is kept in a field so inflateProperty can offer it to the
        // favourite-store picker.
        storesList = (ArrayList<Store>) asyncTask.finalValue;
        // Starts at a value that differs from normal section names, so the first property opens a
        // container unless its section is literally "-1".
        String previousSection = "-1";
        View v = null;
        // A copy of enrollmentData.properties, so each run adds the privacy and password entries
        // once.
        ArrayList<EnrollmentData.EnrollmentProperty> properties = new ArrayList<>(enrollmentData.properties);
        if(!TextUtils.isEmpty(utils.getStringFromKeyInSetup("privacy")))
            properties.add(registrationUtils.createPrivacyProperty());
        properties.add(registrationUtils.createPasswordProperty());
        int x = 0;
        // Consecutive properties in the same section (ignoring case) share one container v. A
        // section that reappears after a different one gets a second container.
        for (EnrollmentData.EnrollmentProperty p : properties) {
            if (!previousSection.equalsIgnoreCase(p.section)) {
                v = LayoutInflater.from(mContext).inflate(R.layout.inflate_registration_section_container, contentContainer, false);
                TextView section = v.findViewById(R.id.sectionName);
                TextView sectionFooter = v.findViewById(R.id.sectionFooter);
                int color = utils.getParsedColorByCode("textColor");
                section.setTextColor(color);
                sectionFooter.setTextColor(color);
                section.setText(p.section);
                section.setTextSize(22);
                sectionFooter.setText(p.footer);
                sectionFooter.setTextSize(14);
                // An empty section or footer hides its label. A "lnkPrivacy" section keeps its
                // label visible but with blank text.
                if (p.section.equals(""))
                    section.setVisibility(View.GONE);
                if (p.footer.equals(""))
                    sectionFooter.setVisibility(View.GONE);
                if (p.section.equalsIgnoreCase("lnkPrivacy")) {
                    section.setText("");
                }
                contentContainer.addView(v);
                previousSection = p.section;
            }
            // Properties without a section carry a single property. x counts them across the whole
            // list, so with countEmptySection() == 3 only the third such property gets isLast
            // true.
            if (p.section.equals("")) {
                x++;
                EnrollmentData.Property property = p.property;
                boolean isLast = enrollmentData.countEmptySection() == x;
                inflateProperty(v, property, isLast);
            } else {
                for (EnrollmentData.Property property : p.properties) {
                    // Here isLast is judged by index in the section's own list, so in a three-item
                    // section only the item at index 2 is last.
                    inflateProperty(v, property, p.properties.indexOf(property) == p.properties.size() - 1);
                }
            }
        }
    }
    /**
     * Picks a view builder by type (ignoring case), and the first matching branch wins. The
     * "smallint" primitive check runs only after all type checks, so a typed property never
     * reaches it. Unmatched types add nothing.
     */
    private void inflateProperty(View v, EnrollmentData.Property property, boolean isLast) {
        LinearLayout cardContainer = v.findViewById(R.id.sectionContainer);
        View propertyView = null;
        if (property.type.equalsIgnoreCase("tkYesNo")) {
            propertyView = registrationUtils.createSwitchView(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkPhoneNumber")) {
            propertyView = registrationUtils.createPhoneNumberView(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkEmail")) {
            propertyView = registrationUtils.createEmailView(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkGender")) {
            propertyView = registrationUtils.createGenderView(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkCountry") || property.type.equalsIgnoreCase("kCountry")) {
            propertyView = registrationUtils.createCountryView(getActivity(), property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkStateProvince") || property.type.equalsIgnoreCase("kStateProvince")) {
            propertyView = registrationUtils.createStateProvince(getActivity(), property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkZipCode")) {
            propertyView = registrationUtils.createZipCode(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkCity")) {
            // City adds two views. The selection view is added at once, and the free-text view is
            // added as propertyView at the end.
            View citySelection = registrationUtils.createCityAsSelection(property, cardContainer, isLast, utils);
            cardContainer.addView(citySelection);
            View cityString = registrationUtils.createCityAsString(property, cardContainer, isLast, utils);
            propertyView = cityString;
        } else if (property.type.equalsIgnoreCase("tkAddress")) {
            propertyView = registrationUtils.createAddress(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkName") || property.type.equalsIgnoreCase("tkSurname")) {
            propertyView = registrationUtils.createNormalEditText(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkDate")) {
            propertyView = registrationUtils.createDatePicker(getActivity(), property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("tkPassword")) {
            propertyView = registrationUtils.createPasswordView(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("kEducation")) {
            propertyView = registrationUtils.createEducationOccupation(getActivity(), property, cardContainer, isLast, educations, utils);
        } else if (property.type.equalsIgnoreCase("kOccupation")) {
            propertyView = registrationUtils.createEducationOccupation(getActivity(), property, cardContainer, isLast, occupations, utils);
        }else if (property.type.equalsIgnoreCase("kStore")) {
            propertyView = registrationUtils.createFavoriteStore(getActivity(), property, cardContainer, isLast, storesList, utils);
        } else if (property.primitive.equalsIgnoreCase("smallint")) {
            propertyView = registrationUtils.createSmallintEditText(property, cardContainer, isLast, utils);
        } else if (property.type.equalsIgnoreCase("lnkPrivacy")) {
            propertyView = registrationUtils.createPrivacyPolicyLabel(property, cardContainer, isLast, utils);
            propertyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The document URL is the endpoint plus the "privacy" setup value. The file
                    // name is the text after the last '/', e.g. "a/b/policy.pdf" gives
                    // "policy.pdf".
                    String fileUrl = ((TWRMainActivity) getActivity()).getEndpoint() + utils.getStringFromKeyInSetup("privacy");
                    String[] urlSplitted = fileUrl.split("/");
                    String fileNameWithExt = urlSplitted[urlSplitted.length - 1];
                    Bundle bundle = new Bundle();
                    bundle.putString("FILE_URL", fileUrl);
                    bundle.putString("FILE_NAME", fileNameWithExt);
                    Intent intent = new Intent(getActivity(), PdfViewerActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        }
        if (propertyView != null)
            cardContainer.addView(propertyView);
    }
    @Override
    public void exec(Object item) throws JSONException {
        // On error only the description is shown, and neither the form nor the confirmation runs.
        if(asyncTask.mError)
            ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
        else {
            // Any request other than the stores lookup is treated as the validation reply, whose
            // finalValue must be a Boolean.
            if(asyncTask.requestType.equals("LoyaltyApp_GetProximityStores"))
                bindView();
            else
                checkCorrectData(asyncTask);
        }
    }
    private void checkCorrectData(TWRAsyncTask asyncTask) {
        boolean dataIsCorrect = (boolean) asyncTask.finalValue;
        // A false result shows nothing here and leaves the form as it is.
        if (dataIsCorrect) {
            MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(), null, "", getString(R.string.close_button_text));
            if (action.equalsIgnoreCase("update")) {
                builder.content(getString(R.string.USER_confirm_update));
                // Only profile updates report RESULT_OK to the host activity.
                if(getActivity() != null)
                    getActivity().setResult(Activity.RESULT_OK);
            }
            else
                builder.content(utils.getStringFromKeyInSetup("EnrollmentConfirmationMessage"));
            final MaterialDialog materialDialog = builder.show();
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A failed dismiss, for instance once the dialog's window is gone, is ignored
                    // so onFinish still runs.
                    try {
                        materialDialog.dismiss();
                    }catch (Exception e){

                    }
                    mCallbacks.onFinish();
                }
            };
            // The confirmation stays up for 3000 ms before being closed and the host told to
            // finish.
            handler.postDelayed(runnable, 3000);
        }
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.submit)
            submit();
    }
    public void submit() {
        // Returns a Snackbar when the form input is rejected, otherwise the collected JSONObject.
        Object data = RegistrationUtils.generateJSONObjectFromData(getActivity(), contentContainer);
        if (data instanceof Snackbar){
            Snackbar snackbar = (Snackbar) data;
            SnackbarManager.show(snackbar,getActivity());
        }else{
            final JSONObject jsonObject = (JSONObject) data;
            if(action.equalsIgnoreCase("update")){
                try {
                    // An update identifies the user by the session token, so a session user must
                    // exist here.
                    jsonObject.put("id", SessionManager.getUser().getmToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                SharedPreferences preferences = mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE);
                // The empty default makes new JSONObject throw, which is caught, so no id is added
                // when no record is stored.
                String record = preferences.getString("record", "");
                try {
                    JSONObject jsonRecord = new JSONObject(record);
                    String id = jsonRecord.optString("ID", "");
                    if (!id.equalsIgnoreCase(""))
                        jsonObject.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!action.equalsIgnoreCase("update")){
                String email = "";
                // A placeholder so setError below has a target even when the form has no email
                // field.
                EditText emailet = new EditText(mContext);
                for(int i = 0; i < contentContainer.getChildCount(); i++){
                    LinearLayout sectionContainer = contentContainer.getChildAt(i).findViewById(R.id.sectionContainer);
                    for(int x = 0; x < sectionContainer.getChildCount(); x++){
                        View view = sectionContainer.getChildAt(x);
                        // Every child of each section container must carry its Property as the
                        // view tag, or this cast and the type check fail.
                        EnrollmentData.Property property = (EnrollmentData.Property)view.getTag();
                        if(property.type.equalsIgnoreCase("tkEmail")) {
                            emailet = view.findViewById(R.id.editText);
                            email = emailet.getText().toString();
                        }
                    }
                }

                // Registration cannot proceed without an email, so the empty field is flagged and
                // a dialog explains why.
                if(TextUtils.isEmpty(email)){
                    emailet.setError("");
                    MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(), getString(R.string.ACCESS_registration),
                            getString(R.string.REGISTRATION_email_empty),getString(R.string.ok_button_text));
                    builder.show();
                    return;
                }
                // Asks the user to check the email. Only the negative callback sends the data; the
                // positive one just closes the dialog so the user can edit.
                MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(), null,
                        String.format(getString(R.string.email_info_message), email),getString(R.string.edit_button_text), getString(R.string.proceed_button_text),
                        new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                validateEnrollmentData(jsonObject);
                            }
                        });
                builder.show();
            }else
                validateEnrollmentData(jsonObject);
        }
    }
    /**
     * The validation call takes no arguments and sends the form JSON as its body. Its reply comes
     * back to exec and on to checkCorrectData.
     */
    private void validateEnrollmentData(JSONObject jsonObject) {
        ArrayList<Request> requestArrayList = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        Request request = new Request("LoyaltyApp_ValidateEnrollment", args);
        request.setBody(jsonObject);
        requestArrayList.add(request);
        asyncTask = new TWRAsyncTask(getActivity(), requestArrayList, this);
    }
    /**
     * Start empty so the education and occupation pickers get empty lists if setup parsing fails
     * in onCreate.
     */
    JSONArray educations = new JSONArray(),
            occupations = new JSONArray();
}
