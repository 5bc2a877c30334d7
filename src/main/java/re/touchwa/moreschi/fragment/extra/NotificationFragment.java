/*
 * Handles an app launch from a notification while the splash layout is shown. onCreate builds a
 * request chain: a login with the host activity's credentials, a setup fetch, and, when no user is
 * stored, a main-page content fetch. onViewCreated starts that chain with this fragment as
 * Closure. exec loads the setup and applies any configured fonts. It then opens MainActivity with
 * the fetched main-page list when there is no user, or DashboardActivity followed by the intent
 * built from the notification payload. The payload is parsed in setArguments, so arguments must be
 * set before the lifecycle runs.
 */
package re.touchwa.moreschi.fragment.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.MainPage;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.Utils;

public class NotificationFragment extends TWRMainFragment implements Closure {
    User user;
    ArrayList<Request> requests = new ArrayList<>();
    TWRAsyncTask asyncTask = null;
    Context mContext;
    /**
     * Starts as an empty object and stays empty if parsing the "custom_json" argument throws
     * JSONException.
     */
    JSONObject notificationObject = new JSONObject();

    public NotificationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Takes the first stored User. Null means no one is logged in, which changes both the
        // setup token and where exec navigates.
        user = TWRApplication.realm.where(User.class).findFirst();
        // initRequests calls getActivity(), so it must run once the fragment is attached, as here
        // in onCreate.
        initRequests();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        try {
            notificationObject = new JSONObject(args.getString("custom_json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("TWRLog", "start request");
        // Runs after onCreate, so the requests list is already complete when the task receives it.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    private void initRequests() {
        Log.d("TWRLog", "init request");
        ArrayList<String> paramsLogin = new ArrayList<>();
        // The login parameters are positional: username, password, then environment.
        paramsLogin.add(((TWRMainActivity) getActivity()).getUsername());
        paramsLogin.add(((TWRMainActivity) getActivity()).getPassword());
        paramsLogin.add(((TWRMainActivity) getActivity()).getEnvironment());
        requests.add(new Request("EXECLOGIN", paramsLogin));

        ArrayList<String> paramsSetup = new ArrayList<>();
        paramsSetup.add("Loyalty");
        paramsSetup.add(((TWRMainActivity) getActivity()).getSetup());
        paramsSetup.add(getString(R.string.language));
        paramsSetup.add("");//marketCode
        // Without a user, the setup request is sent with an empty token.
        paramsSetup.add((user!=null) ? user.getmToken() : "");
        requests.add(new Request("LoyaltyApp_GetSetup", paramsSetup));

        // Content is fetched only without a user, because only startLoginActivity reads the task's
        // finalValue.
        if(user==null){
            ArrayList<String> paramsContent = new ArrayList<>();
            paramsContent.add("MainPage");//contentType
            paramsContent.add("");//setup
            paramsContent.add("");//tag

            Request request = new Request("LoyaltyApp_GetContents",paramsContent);
            request.setContentType("MainPage");
            requests.add(request);
        }
    }

    @Override
    public void exec(Object object) throws JSONException {
        Log.d("TWRLog","process completed with result: "+object);

        // Shows the error but does not return, so the setup is still initialised and navigation
        // still happens.
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }

        utils.initJSONSetup();
        String[] fontList = {};
        // The setup value is a comma-separated list. For example, "A,B" gives two font names,
        // while an empty value leaves fontList empty and skips the override.
        String fonts = utils.getStringFromKeyInSetup("FontName");
        if (!fonts.equalsIgnoreCase(""))
            fontList = fonts.split(",");

        if (fontList.length > 0)
            ((TWRApplication) getActivity().getApplication()).overrideCalligraphy(fontList);

        if (user == null)
            startLoginActivity();
        else
            launchActivityByNotificationType();
    }

    /**
     * Shows an error dialog and goes to the login screen when its positive button is pressed.
     */
    private void showUserError(String error) {
        ((TWRMainActivity) getActivity()).showErrorWithCallback(getActivity(), error, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                startLoginActivity();
            }
        });
    }

    private void startLoginActivity() {
        // Unchecked cast that assumes finalValue holds the MainPage list from the content request.
        // A null value casts fine and simply adds no extra.
        ArrayList<MainPage> valueArrayList = (ArrayList<MainPage>) asyncTask.finalValue;
        Bundle args = new Bundle();
        if (asyncTask.finalValue != null)
            args.putSerializable("MainPageList", valueArrayList);

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtras(args);
        getActivity().startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        getActivity().finish();
    }

    private void launchActivityByNotificationType() throws JSONException {
        Intent intent = new Intent(getActivity(),DashboardActivity.class);
        // The dashboard is started first and the notification target on top of it, so Back from
        // the target lands on the dashboard.
        startActivity(intent);
        intent = Utils.getNotificationIntent(getActivity(),notificationObject);
        startActivity(intent);
        getActivity().finish();
    }


}
