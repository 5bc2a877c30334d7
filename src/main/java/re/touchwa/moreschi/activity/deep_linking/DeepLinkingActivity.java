/*
 * Entry point for app links, with no screen of its own to leave. On create it starts GCM
 * registration when Play Services is available, connects the app's Google API client, reads the
 * first stored User from Realm, and queues backend requests in a TWRAsyncTask that reports back
 * through exec. In exec the setup JSON is reloaded and its fonts applied. The host of the incoming
 * URI then picks the screen to open, carrying any main-page list the task returned, and this
 * activity finishes. The `user` field decides both whether the guest main-page request is queued
 * and which route the default case takes.
 */
package re.touchwa.moreschi.activity.deep_linking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.gcm.TWRRegistrationIntentService;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.MainPage;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class DeepLinkingActivity extends TWRMainActivity implements Closure
{
	Context mContext;
	/**
	 * Requests are added in order: login, then setup, then the guest-only contents call.
	 */
	ArrayList<Request> requests = new ArrayList<>();
	User user;
	/**
	 * Created in initRequests; exec reads its mError flag and finalValue, so exec relies on
	 * initRequests having run first.
	 */
	TWRAsyncTask asyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deep_linking);

		mContext = this;

		if (checkPlayServices())
		{
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, TWRRegistrationIntentService.class);
			startService(intent);
		}

		((TWRApplication) getApplicationContext()).getmGoogleApiClient().connect();

		// Null when no user has been stored, which marks a guest for the rest of the flow.
		user = TWRApplication.realm.where(User.class).findFirst();

		// Must follow the user lookup, since the setup token and the third request both depend on
		// user.
		initRequests();
	}

	private void initRequests()
	{
        // first api
        ArrayList<String> paramsLogin = new ArrayList<>();
        paramsLogin.add(getUsername());
        paramsLogin.add(getPassword());
        paramsLogin.add(getEnvironment());
        requests.add(new Request("EXECLOGIN", paramsLogin));

        // second api
        ArrayList<String> paramsSetup = new ArrayList<>();
        paramsSetup.add("Loyalty");
        paramsSetup.add(getSetup());
        paramsSetup.add(getString(R.string.language));
        // The setup hash stored earlier under SHARED_SETUP is sent with the request.
        paramsSetup.add(Utils.getInstance(mContext).getStringFromShared("SHARED_SETUP", "hash"));
        String userToken = "";
        // A guest sends an empty token.
        if (user != null) userToken = user.getmToken();
        paramsSetup.add(userToken);

        requests.add(new Request("LoyaltyApp_GetSetup", paramsSetup));

        // third api
        // if user is not logged in, this is a guest and the main page contents are needed
        if (user == null)
        {
            ArrayList<String> paramsContent = new ArrayList<>();
            paramsContent.add("MainPage");
            paramsContent.add("");
            paramsContent.add("");
            Request request = new Request("LoyaltyApp_GetContents", paramsContent);
            request.setContentType("MainPage");
            requests.add(request);
        }

		// The activity is passed both as context and as the Closure whose exec receives the
		// result.
		asyncTask = new TWRAsyncTask(this, requests, this, false);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			}
			else
			{
				Log.i("TWRLog", "This device is not supported.");
				// An unrecoverable result finishes the activity; onCreate still runs on past the
				// check.
				finish();
			}
			// Both the dialog path and the unsupported path return false, so the registration
			// service is not started.
			return false;
		}
		return true;
	}

	/**
	 * Back presses do nothing; the activity leaves only through the startActivity and finish at
	 * the end of exec.
	 */
	@Override
	public void onBackPressed() { }

	@Override
	public void exec(Object result) throws JSONException
	{
		Log.d("TWRLog", "process completed with result: " + result);

        // An error shows the message but does not stop the flow; the navigation below still
        // happens.
        if (asyncTask.mError) showError(this, getString(R.string.errorMainContent));

        // Reloads the setup JSON before the FontName and customerValidity lookups below.
        utils.initJSONSetup();

        // apply the fonts listed in the setup, if any
        String fontName = "";
        String[] arrayFontName = {};
        fontName = utils.getStringFromKeyInSetup("FontName");
        fontName = fontName.replace(" ", "");
        // Spaces are removed before splitting, so "Font A, Font B" becomes ["FontA", "FontB"]; an
        // empty value leaves the array empty and no font override happens.
        if(!fontName.equalsIgnoreCase("")) arrayFontName = fontName.split(",");

        if(arrayFontName.length > 0) ((TWRApplication) getApplication()).overrideCalligraphy(arrayFontName);

        Uri data = getIntent().getData();

        // finalValue is cast to a MainPage list and is put in the bundle only when it is non-null.
        ArrayList<MainPage> mainPages = (ArrayList<MainPage>) asyncTask.finalValue;

        Intent intent = null;

        Bundle args = new Bundle();
        if (asyncTask.finalValue != null) args.putSerializable("MainPageList", mainPages);

        // The URI host selects the target. AccountActivated and InvalidToken open MainActivity
        // with a DEEP_MESSAGE text and DEEP_MESSAGE_STATUS set to true or false. ResetPassword
        // forwards the token query parameter. Any other host goes to the guest or stored-user
        // decision.
        switch (data.getHost()) {
            case "AccountActivated":
                String accountActivatedString = getString(R.string.DIALOG_account_activated) + "\n" + getString(R.string.DIALOG_account_activated_subtitle);
                args.putString("DEEP_MESSAGE", accountActivatedString);
                args.putBoolean("DEEP_MESSAGE_STATUS", true);
                intent = new Intent(this, MainActivity.class);
                intent.putExtras(args);
                break;
            case "ResetPassword":
                args.putString("token", data.getQueryParameter("token"));
                intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtras(args);
                break;
            case "InvalidToken":
                String invalidTokenString = getString(R.string.ERROR_invalid_token);
                args.putString("DEEP_MESSAGE", invalidTokenString);
                args.putBoolean("DEEP_MESSAGE_STATUS", false);
                intent = new Intent(this, MainActivity.class);
                intent.putExtras(args);
                break;
            default:
                if (user == null)
				{
					intent = new Intent(this, MainActivity.class);
					intent.putExtras(args);
				}
                else
				{
					// For a stored user, the customerValidity object decides the route. A Result
					// of "success", compared case-insensitively, sets the session user and opens
					// DashboardActivity without the main-page extras. A missing object or any
					// other result falls back to MainActivity.
					JSONObject object = utils.getJSONObjectFromKeyInMessage("customerValidity");
					if (object != null)
					{
						if (object.optString("Result", "fail").equalsIgnoreCase("success"))
						{
							SessionManager.setUser(user);
							intent = new Intent(this, DashboardActivity.class);
						}
						else
						{
							intent = new Intent(this, MainActivity.class);
							intent.putExtras(args);
						}
					}
					else
					{
						intent = new Intent(this, MainActivity.class);
						intent.putExtras(args);
					}
				}
                break;
        }

        // Every branch assigns intent, so exactly one screen is started and this routing activity
        // is then finished.
        startActivity(intent);
        finish();
	}
}
