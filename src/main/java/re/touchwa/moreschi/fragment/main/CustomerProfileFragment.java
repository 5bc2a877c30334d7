/*
 * Shows the signed-in customer's enrollment profile and lets them open the account editor or log
 * out. onCreate takes the session user and sends one LoyaltyApp_GetEnrollmentData request with
 * that user's token through TWRAsyncTask, passing this fragment as the Closure. exec reads the
 * task's outcome, merges the returned JSON into the user, saves it to Realm and SessionManager,
 * and then fills the layout through bindView. bindView uses rootView, which onCreateView stores.
 * When the editor returns RESULT_OK, the profile is requested again. Logout goes to the host
 * activity through Callbacks.
 */
package re.touchwa.moreschi.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.registration.NewAccountActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class CustomerProfileFragment extends TWRMainFragment implements Closure {
    /**
     * Starts as the do-nothing sCallbacks, so onLogout can be called while no activity is attached
     * and has no effect.
     */
    private Callbacks mCallbacks = sCallbacks;
    Context mContext;
    TWRAsyncTask asyncTask;
    User user;
    View rootView;
    /**
     * Text color for the modify-profile button, taken from the setup "colors" entry whose code is
     * "background". If that lookup throws JSONException, it stays 0.
     */
    int buttonTextColor;

    /**
     * Matched in onActivityResult to recognise a return from the account editor.
     */
    private static final int EDIT_REQUEST_CODE = 100;

    public interface Callbacks {
        void onLogout();
    }

    /**
     * Shared no-op Callbacks, used before onAttach and after onDetach.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onLogout() {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the logout item appears.
        setHasOptionsMenu(true);
        mContext = getActivity();
        // Must not be null, because getProfile reads its token straight away.
        user = SessionManager.getUser();
        // The retained fragment keeps user, asyncTask and buttonTextColor across configuration
        // changes, so the profile is not fetched again on rotation.
        setRetainInstance(true);

        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            buttonTextColor = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request starts here, before onCreateView. exec later reads asyncTask and rootView.
        getProfile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement Callbacks; otherwise attaching fails with
        // IllegalStateException.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Put the no-op back so the fragment no longer refers to the detached activity.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        // Kept so bindView, which runs from exec after the request, can find the child views.
        rootView = view;
        return view;
    }

    /**
     * Builds a one-element request list whose only parameter is the session token. The
     * TWRAsyncTask is given this fragment as Closure, and exec handles the result.
     */
    private void getProfile() {
        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> params = new ArrayList<>();
        params.add(user.getmToken());
        Request request = new Request("LoyaltyApp_GetEnrollmentData", params);
        requests.add(request);

        // Stored in a field because exec reads mError and finalValue from this same task.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendObservation("Profile", "Profile");
    }

    /**
     * Fills every label and value with setupTextColor and copies the user's fields into the views.
     * It also wires the modify button, so calling it again after each fetch resets the listener as
     * well.
     */
    private void  bindView() {
        TextView labelName = rootView.findViewById(R.id.labelName);
        TextView customerName = rootView.findViewById(R.id.customerName);
        TextView labelSurname = rootView.findViewById(R.id.labelSurname);
        TextView customerSurname = rootView.findViewById(R.id.customerSurname);
        TextView labelSex = rootView.findViewById(R.id.labelSex);
        TextView customerSex = rootView.findViewById(R.id.customerSex);
        TextView labelBirthDate = rootView.findViewById(R.id.labelBirthDate);
        TextView customerBirthDate = rootView.findViewById(R.id.customerBirthDate);
        TextView labelBirthCountry = rootView.findViewById(R.id.labelBirthCountry);
        TextView customerBirthCountry = rootView.findViewById(R.id.customerBirthCountry);
        TextView labelProvinceBirth = rootView.findViewById(R.id.labelProvinceBirth);
        TextView customerBirthProvince = rootView.findViewById(R.id.customerProvinceBirth);
        TextView labelBirthCity = rootView.findViewById(R.id.labelBirthCity);
        TextView customerBirthCity = rootView.findViewById(R.id.customerBirthCity);

        labelName.setTextColor(setupTextColor);
        customerName.setTextColor(setupTextColor);
        labelSurname.setTextColor(setupTextColor);
        customerSurname.setTextColor(setupTextColor);
        labelSex.setTextColor(setupTextColor);
        customerSex.setTextColor(setupTextColor);
        labelBirthDate.setTextColor(setupTextColor);
        customerBirthDate.setTextColor(setupTextColor);
        labelBirthCountry.setTextColor(setupTextColor);
        customerBirthCountry.setTextColor(setupTextColor);
        labelProvinceBirth.setTextColor(setupTextColor);
        customerBirthProvince.setTextColor(setupTextColor);
        labelBirthCity.setTextColor(setupTextColor);
        customerBirthCity.setTextColor(setupTextColor);

        // The server date is expected as yyyy-MM-dd. If parsing fails, d keeps its initial value,
        // the current time, so today's date is shown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d = new Date();
        try {
            d = format.parse(user.getDateOfBirth());
        } catch(Exception e) {
            // no action
        }

        String countryOfBirth = user.getCountryOfBirth();
        String address_Country = user.getAddress_Country();

        // Replaces the country codes with their descriptions by a case-insensitive match on
        // "code". The loop never breaks, so the last matching entry wins, and a code with no match
        // is shown as it is.
        JSONArray countries = utils.setupJSON.optJSONArray("Countries");
        for(int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.optJSONObject(i);
            if (user.getCountryOfBirth().equalsIgnoreCase(country.optString("code"))) {
                countryOfBirth = country.optString("description");
            }
            if (user.getAddress_Country().equalsIgnoreCase(country.optString("code"))) {
                address_Country = country.optString("description");
            }
        }

        customerName.setText(user.getName());
        customerSurname.setText(user.getSurname());
        // Gender "1" shows "Donna"; any other value shows "Uomo".
        customerSex.setText(user.getGender().equals("1") ? "Donna" : "Uomo");

        // Shows the parsed date as day/month/year; for example "1985-03-07" becomes "07/03/1985".
        customerBirthDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d));
        customerBirthCountry.setText(countryOfBirth);
        customerBirthProvince.setText(user.getProvinceOfBirth());
        customerBirthCity.setText(user.getCityOfBirth());

        TextView labelCountry = rootView.findViewById(R.id.labelCountry);
        TextView customerCountry = rootView.findViewById(R.id.customerCountry);
        TextView labelProvince = rootView.findViewById(R.id.labelProvince);
        TextView customerProvince = rootView.findViewById(R.id.customerProvince);
        TextView labelCity = rootView.findViewById(R.id.labelCity);
        TextView customerCity = rootView.findViewById(R.id.customerCity);
        TextView labelAddress = rootView.findViewById(R.id.labelAddress);
        TextView customerAddress = rootView.findViewById(R.id.customerAddress);
        TextView labelCAP = rootView.findViewById(R.id.labelCAP);
        TextView customerCAP = rootView.findViewById(R.id.customerCAP);

        labelCountry.setTextColor(setupTextColor);
        customerCountry.setTextColor(setupTextColor);
        labelProvince.setTextColor(setupTextColor);
        customerProvince.setTextColor(setupTextColor);
        labelCity.setTextColor(setupTextColor);
        customerCity.setTextColor(setupTextColor);
        labelAddress.setTextColor(setupTextColor);
        customerAddress.setTextColor(setupTextColor);
        labelCAP.setTextColor(setupTextColor);
        customerCAP.setTextColor(setupTextColor);

        customerCountry.setText(address_Country);
        customerProvince.setText(user.getAddress_StateProvince());
        customerCity.setText(user.getAddress_City());
        customerAddress.setText(user.getAddress_Address());
        customerCAP.setText(user.getAddress_ZipCode());

        TextView labelEmail = rootView.findViewById(R.id.labelEmail);
        TextView customerEmail = rootView.findViewById(R.id.customerEmail);
        TextView labelPhone = rootView.findViewById(R.id.labelPhone);
        TextView customerPhone = rootView.findViewById(R.id.customerPhone);

        labelEmail.setTextColor(setupTextColor);
        customerEmail.setTextColor(setupTextColor);
        labelPhone.setTextColor(setupTextColor);
        customerPhone.setTextColor(setupTextColor);

        customerEmail.setText(user.getEmailAddress());
        customerPhone.setText(user.getMobileNumber());

        TextView labelFamily = rootView.findViewById(R.id.labelFamily);
        TextView customerFamily = rootView.findViewById(R.id.customerFamily);
        TextView labelEducation = rootView.findViewById(R.id.labelEducation);
        TextView customerEducation = rootView.findViewById(R.id.customerEducation);
        TextView labelOccupation = rootView.findViewById(R.id.labelOccupation);
        TextView customerOccupation = rootView.findViewById(R.id.customerOccupation);
        TextView labelCardNumber = rootView.findViewById(R.id.labelCardNumber);
        TextView customerCardNumber = rootView.findViewById(R.id.customerCardNumber);

        labelFamily.setTextColor(setupTextColor);
        customerFamily.setTextColor(setupTextColor);
        labelEducation.setTextColor(setupTextColor);
        customerEducation.setTextColor(setupTextColor);
        labelOccupation.setTextColor(setupTextColor);
        customerOccupation.setTextColor(setupTextColor);
        labelCardNumber.setTextColor(setupTextColor);
        customerCardNumber.setTextColor(setupTextColor);

        customerFamily.setText(user.getFamilySize());
        customerEducation.setText(user.getEducation());
        customerOccupation.setText(user.getOccupation());
        customerCardNumber.setText(user.getCardCode());

        TextView labelAcceptPrivacy = rootView.findViewById(R.id.labelAcceptPrivacy);
        TextView customerAcceptPrivacy = rootView.findViewById(R.id.customerAcceptPrivacy);
        TextView labelAcceptSMS = rootView.findViewById(R.id.labelAcceptSMS);
        TextView customerAcceptSMS = rootView.findViewById(R.id.customerAcceptSMS);
        TextView labelAcceptEmail = rootView.findViewById(R.id.labelAcceptEmail);
        TextView customerAcceptEmail = rootView.findViewById(R.id.customerAcceptEmail);
        TextView labelAcceptDisclosure = rootView.findViewById(R.id.labelAcceptDisclosure);
        TextView customerAcceptDisclosure = rootView.findViewById(R.id.customerAcceptDisclosure);

        labelAcceptPrivacy.setTextColor(setupTextColor);
        customerAcceptPrivacy.setTextColor(setupTextColor);
        labelAcceptSMS.setTextColor(setupTextColor);
        customerAcceptSMS.setTextColor(setupTextColor);
        labelAcceptEmail.setTextColor(setupTextColor);
        customerAcceptEmail.setTextColor(setupTextColor);
        labelAcceptDisclosure.setTextColor(setupTextColor);
        customerAcceptDisclosure.setTextColor(setupTextColor);

        // Each consent flag is shown as "Sì" when true and "No" otherwise.
        customerAcceptPrivacy.setText(user.isPrivacyAgreed() ? "Sì" : "No");
        customerAcceptSMS.setText(user.isMobileCommunicationAgreed() ? "Sì" : "No");
        customerAcceptEmail.setText(user.isEmailCommunicationAgreed() ? "Sì" : "No");
        customerAcceptDisclosure.setText(user.isDataSharingAgreed() ? "Sì" : "No");

        CardView modifyProfile = rootView.findViewById(R.id.modifyProfile);
        TextView labelVersion = rootView.findViewById(R.id.appVersion);

        ((TextView)modifyProfile.getChildAt(0)).setTextColor(buttonTextColor);
        // The version text is placed into the USER_app_version format resource.
        labelVersion.setText(String.format(getString(R.string.USER_app_version), "0.3.6"));

        modifyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewAccountActivity.class);
                // The "update" action sends the editor into edit mode. Starting it for a result
                // lets onActivityResult reload the profile afterwards.
                intent.putExtra("action", "update");
                startActivityForResult(intent, EDIT_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Logout is handed to the host through mCallbacks. The item is still passed to super, and
        // super's result is returned.
        if (item.getItemId() == R.id.logoutButton) {
            mCallbacks.onLogout();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * On error, finalValue is treated as the message string. On success, a null finalValue shows
     * the generic error and stops before anything is saved or bound.
     */
    @Override
    public void exec(Object object) throws JSONException {
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);
        } else {
            if (asyncTask.finalValue == null) {
                ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.general_error));
                return;
            }
            // Merges the enrollment JSON into the current user to produce the updated object.
            user = User.fromGetEnrollmentRequest(user, (JSONObject) asyncTask.finalValue);
            // commit user fields to realm

            final Realm realm = Realm.getDefaultInstance();
            // Writes must happen inside a transaction. The instance is closed after commit because
            // it was opened only for this write.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(user);
            realm.commitTransaction();
            realm.close();

            // Stores the updated user in SessionManager so later SessionManager.getUser calls
            // return it.
            SessionManager.setUser(user);

            // refresh interface
            bindView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case EDIT_REQUEST_CODE:
                // Only a confirmed edit triggers a new fetch; a cancelled editor leaves the shown
                // data as it is.
                if(resultCode == Activity.RESULT_OK) {
                    getProfile();
                }
                break;
        }
    }
}
