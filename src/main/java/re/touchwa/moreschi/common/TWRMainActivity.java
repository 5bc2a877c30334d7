/*
 * Base activity for the app's screens. onCreate loads the JSON setup through Utils, restores
 * backend settings from the SHARED_DEFINES preferences and colours the status bar. Theming helpers
 * take toolbar, text and overlay colours from the "colors" array of the setup and fall back to
 * resource colours when no entry matches. A tab bar swaps a fragment into detail_container per tab
 * and keeps SELECTED_TAB in step with the highlighted tab view. The static observationSent flag
 * limits the "OpeningApp" analytics observation to one per foreground session. While started, the
 * activity is registered on EventBus and turns MessageEvent errors into dialogs.
 */
package re.touchwa.moreschi.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.common.events.MessageEvent;
import re.touchwa.moreschi.fragment.main.EmptyFragment;
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.request.TWRSendObservation;
import re.touchwa.moreschi.util.ForegroundCheckTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

/**
 * Main activity for the application. Contains the setup information, the different actions and the
 * different settings to optimize the application.
 */

public class TWRMainActivity extends AppCompatActivity implements Closure {

    /**
     * Static, so it is shared by every activity instance. It is set in onResume before the
     * observation is sent and reset only by the background check in onStop.
     */
    public static boolean observationSent = false;
    /**
     * A subclass can set this to false before calling super.onCreate to skip initJSONSetup.
     */
    protected boolean mInitJson = true;
    /**
     * Number of tabs setTabLayout creates; getFragmentByPosition maps every position except 0 to
     * EmptyFragment.
     */
    protected int TABS = 5;
    /**
     * -1 means no tab is selected yet; updateTabForSelection then skips un-highlighting an old
     * tab.
     */
    protected int SELECTED_TAB = -1;
    protected Utils utils;
    /**
     * Reacts only when the tapped position differs from SELECTED_TAB, so selecting the current tab
     * again does not rebuild its fragment.
     */
    TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (SELECTED_TAB != tab.getPosition()) {
                Fragment fragment = getFragmentByPosition(tab.getPosition());
                if (fragment != null) {
                    commitFragment(fragment, tab);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    protected ImageLoader mImageLoader;
    protected MaterialDialog mMaterialDialog;
    protected Toolbar toolbar;
    private TWRAsyncTask asyncTask;
    private Context mainContext;
    /**
     * Editor over mPrefs; each setter below writes through it and commits immediately.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPrefs;
    /**
     * Cached copies read once in onCreate. The getters return these fields without re-reading
     * preferences, so the setters update both the field and the stored value.
     */
    private String token, endpoint, setup, environment, username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainContext = this;
        utils = Utils.getInstance(this);
        // Must run before any setup lookup; setToolbarColor at the end of onCreate reads the
        // "colors" entry it loads.
        if (mInitJson)
            utils.initJSONSetup();

        mPrefs = getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        // Each value falls back to a built-in default when its key is absent from the preferences.
        token = mPrefs.getString("token","123456ABC");
        endpoint = mPrefs.getString("endpoint","http://backend.example");
        setup = mPrefs.getString("setup","ExampleSetup");
        environment = mPrefs.getString("environment","example");
        username = mPrefs.getString("username","demo-user");
        password = mPrefs.getString("password","PASSWORD_PLACEHOLDER");

        // Called here for its status bar side effect; the returned colour is not used.
        setToolbarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the most recently resumed activity is the active one.
        TWRApplication.setActiveActivity(this);
        // The flag is set before sending and is static, so moving between activities does not send
        // again. Only a background transition seen in onStop re-enables it.
        if (!observationSent) {
            observationSent = true;
            sendObservation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if an already registered subscriber registers again, hence the check;
        // onStop mirrors it when unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        try {
            // The check runs asynchronously against the application context. Its result resets the
            // flag only when the app is no longer in the foreground, so stopping one activity
            // while opening another keeps the flag set.
            new ForegroundCheckTask() {
                @Override
                protected void onPostExecute(Boolean foreground) {
                    super.onPostExecute(foreground);
                    // App went to background
                    if(!foreground) {
                        observationSent = false;
                    }
                }
            }.execute(getApplicationContext());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The count is read once; each popBackStackImmediate removes one entry synchronously, so the
     * loop empties the stack before a new tab fragment replaces the content.
     */
    protected void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Expects a layout with R.id.appToolbar already set as content view. The background goes
     * through setToolbarColor, which also refreshes the status bar. The title uses the
     * "minorColor" code, not setToolbarTextColor.
     */
    public void setAppToolbar() {
        toolbar = findViewById(R.id.appToolbar);
        int background = setToolbarColor();
        int textColor = utils.getParsedColorByCode("minorColor");

        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(textColor);
        setSupportActionBar(toolbar);

    }

    /**
     * Method to set the toolbar color matching the JSON element in the colors key named "background"
     * @return The color value to be used in the toolbar
     */
    public int setToolbarColor() {
        JSONObject colorObject;
        int toolbarColor;
        try {
            // Looks up the element of "colors" whose "code" is "background"; the check below
            // confirms a matching element was returned.
            colorObject =
                    utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            // If the setup doesn't show colors information, load default
            if (colorObject.getString("code").equalsIgnoreCase("background")) {
                toolbarColor = utils.calculateColorInBaseOfObject(colorObject);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Compositing #4D000000 (alpha 0x4D = 77 of 255) over the toolbar colour
                    // darkens it by about 30%. For example, white gives 255 × (1 − 77/255) = 178
                    // per channel, about #B2B2B2.
                    setStatusBarColor(ColorUtils.compositeColors(Color.parseColor("#4D000000"),
                            toolbarColor));
                }
                return toolbarColor;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException; on this path the status bar keeps its current
        // colour.
        return getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Method to set the toolbar textColor matching the JSON element in the colors key named "textColor"
     * @return The color value to be used in the toolbar text
     */
    public int setToolbarTextColor() {
        JSONObject colorObject;
        try {
            colorObject =
                    utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            // If the setup doesn't show colors information, load default
            if (colorObject.getString("code").equalsIgnoreCase("textColor")) {
                // Same lookup as setToolbarColor but for the "textColor" code, without touching
                // the status bar.
                return utils.calculateColorInBaseOfObject(colorObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getColor(R.color.colorTextPrimary);
    }

    /**
     * Window.setStatusBarColor exists only from API 21, so callers gate on LOLLIPOP as
     * setToolbarColor does.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int calculatedColor) {
        Window window = getWindow();
        window.setStatusBarColor(calculatedColor);
    }

    /**
     * Returns silently when no action bar is installed. Every ":LoyaltyProgram:" is replaced with
     * the setup's MessageLoyaltyCard value, or "Loyalty Card" when that value is empty. For
     * example, "My :LoyaltyProgram:" with no setup value becomes "My Loyalty Card".
     */
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() == null) return;
        String loyaltyProgram = utils.getStringFromKeyInSetup("MessageLoyaltyCard");
        if (TextUtils.isEmpty(loyaltyProgram))
            loyaltyProgram = "Loyalty Card";
        if (title.contains(":LoyaltyProgram:"))
            title = title.replace(":LoyaltyProgram:", loyaltyProgram);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sets the subtitle as given, with no placeholder substitution.
     */
    public void setToolbarSubtitle(String title) {
        getSupportActionBar().setSubtitle(title);
    }

    /**
     * Uses the toolbar field, so setAppToolbar must run first. mutate gives this drawable its own
     * state, so the tint does not spread to other uses of the same resource. Before API 21 a
     * MULTIPLY filter is used instead; on the white arrow it yields the text colour.
     */
    public void setToolbarBackButton() {
        int textColor = utils.getParsedColorByCode("minorColor");

        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        back = back.mutate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(back, textColor);
        } else {
            back.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        }

        toolbar.setNavigationIcon(back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected void setBackgroundImage() {
        // Creates the loader first because setImageFromCacheOrLoad below calls mImageLoader.
        setImageLoader();
        ImageView mImageView = findViewById(R.id.backgroundImage);
        View mOverlay = findViewById(R.id.overlay);
        String url = utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_background_image), this);
        int overlayColor;

        JSONObject colorObject;
        try {
            colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "overlay");
            // optString gives "" for a missing code, so without an "overlay" entry the overlay
            // view keeps its layout colour.
            if (colorObject.optString("code").equalsIgnoreCase("overlay")) {
                // Alpha 180 is written into the setup object before the colour is computed,
                // overriding any alpha the entry carried.
                colorObject.put("alpha", 180);
                overlayColor = utils.calculateOverlayColorInBaseOfObject(colorObject);
                mOverlay.setBackgroundColor(overlayColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setImageFromCacheOrLoad(mImageView, url);
    }

    protected void setTabLayout() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // Add each tab with their corresponding custom layout into the tab
            for (int i = 0; i < TABS; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                View view = utils.createCustomTabView(i);
                // Tab 0 is built with the selected variant of its view and recorded in
                // SELECTED_TAB; no fragment is committed here.
                if (i == 0){
                    view = utils.createCustomTabView(i,true);
                    view.setSelected(true);
                    SELECTED_TAB = i;
                }
                tab.setCustomView(view);
                tabLayout.addTab(tab);
            }
            // Attached only after all tabs are added, so adding tabs does not trigger fragment
            // commits through the listener.
            tabLayout.setOnTabSelectedListener(mTabListener);
        }
    }

    /**
     * Returns a new instance on each call: FidelityCardFragment for position 0, EmptyFragment for
     * every other position.
     */
    private Fragment getFragmentByPosition(int position) {
        switch (position) {
            case 0:
                return new FidelityCardFragment();
            default:
                return new EmptyFragment();
        }
    }

    /**
     * Order matters. The back stack is cleared, the fragment replaces the content, and
     * updateTabForSelection reads the old SELECTED_TAB before it is overwritten. For example,
     * going from 0 to 2 un-highlights tab 0, highlights tab 2 and stores 2.
     */
    private void commitFragment(Fragment fragment, TabLayout.Tab tab) {
        if (fragment != null) {
            clearBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
            updateTabForSelection(SELECTED_TAB, tab.getPosition());
            SELECTED_TAB = tab.getPosition();
        }
    }

    /**
     * The tab views are toggled through Utils, separately from TabLayout's own selection state.
     */
    private void updateTabForSelection(int old_selected_tab, int new_selected_tab) {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        if (old_selected_tab > -1) {
            TabLayout.Tab oldTab = tabLayout.getTabAt(old_selected_tab);
            utils.updateTabView(oldTab.getCustomView(), false);
        }
        TabLayout.Tab newTab = tabLayout.getTabAt(new_selected_tab);
        utils.updateTabView(newTab.getCustomView(), true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void setImageLoader() {
        // Replaces any previous loader on each call.
        mImageLoader = new ImageLoader(mainContext);
    }

    /**
     * Loads an image into the given ImageView through the image loader.
     * @param mImageView The ImageView to set the image in
     * @param url The url of the image to load
     */

    protected void setImageFromCacheOrLoad(ImageView mImageView, String url) {
        // Skips an empty url and the literal text "null" in any case; a Java null url is not
        // accepted.
        if (!url.equalsIgnoreCase("null") && !url.isEmpty()) {
            mImageLoader.displayImage(url, mImageView);
        }
    }

    /**
     * Each show method builds a dialog with a resource title and close button, shows it and keeps
     * it in mMaterialDialog, replacing any earlier reference.
     */
    public void showError(Activity context, String string) {
        String title;
        title = context.getResources().getString(R.string.ERROR_TITLE);
        MaterialDialog.Builder builder = utils.createMaterialDialog(context, title, string,
                context.getResources().getString(R.string.close_button_text));
        mMaterialDialog = builder.show();
    }

    public void showError(Activity context, String errorString, String errorTitle) {
        MaterialDialog.Builder builder = utils.createMaterialDialog(context, errorTitle,
                errorString, context.getResources().getString(R.string.close_button_text));
        mMaterialDialog = builder.show();
    }

    /**
     * The callback variants pass the ButtonCallback through to Utils, so the caller reacts to the
     * close button.
     */
    public void showErrorWithCallback(Activity context, String errorString, MaterialDialog.ButtonCallback callback) {
        String title;
        title = context.getResources().getString(R.string.ERROR_TITLE);
        MaterialDialog.Builder builder = utils.createMaterialDialogWithCallback(context, title, errorString,
                context.getResources().getString(R.string.close_button_text), callback);
        mMaterialDialog = builder.show();
    }

    public void showAlert(Activity context, String errorString) {
        String alertTitle;
        alertTitle = context.getResources().getString(R.string.WARNING_TITLE);
        MaterialDialog.Builder builder = utils.createMaterialDialog(context, alertTitle,
                errorString, context.getResources().getString(R.string.close_button_text));
        mMaterialDialog = builder.show();
    }

    public void showAlertWithCallback(Activity context, String errorString, MaterialDialog.ButtonCallback callback) {
        String alertTitle;
        alertTitle = context.getResources().getString(R.string.WARNING_TITLE);
        MaterialDialog.Builder builder = utils.createMaterialDialogWithCallback(context, alertTitle,
                errorString, context.getResources().getString(R.string.close_button_text),
                callback);
        mMaterialDialog = builder.show();
    }

    public void showInfo(Activity context, String string) {
        String alertTitle;
        alertTitle = context.getResources().getString(R.string.INFO_TITLE);
        MaterialDialog.Builder builder = utils.createMaterialDialog(context, alertTitle,
                string, context.getResources().getString(R.string.close_button_text));
        mMaterialDialog = builder.show();
    }

    public void showInfoWithCallback(Activity context, String string, MaterialDialog.ButtonCallback callback) {
        String alertTitle;
        alertTitle = context.getResources().getString(R.string.INFO_TITLE);
        MaterialDialog.Builder builder = utils.createMaterialDialogWithCallback(context, alertTitle,
                string, context.getResources().getString(R.string.close_button_text),
                callback);
        mMaterialDialog = builder.show();
    }

    private void sendObservation() {
        // Runs only when the setup's EnableAnalytics value is "1". It reads the first stored User
        // and sends a single row of token, "OpeningApp" and empty data. The Realm instance is
        // closed whether or not a user exists.
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            Realm realm = Realm.getDefaultInstance();
            User user = realm.where(User.class).findFirst();
            if (user != null) {
                String[] observation = new String[]{user.getmToken(), "OpeningApp", ""};
                TWRSendObservation sendObservation = new TWRSendObservation(this);
                sendObservation.execute(new String[][]{observation});
                Log.d("TWRTestLog", "Observation sent");
            }
            realm.close();
        }
    }

    public void sendObservation(String code, String data) {
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            // Unlike the private overload, the token comes from SessionManager's current user,
            // which must be present.
            String[] observation = new String[]{SessionManager.getUser().getmToken(), code, data};
            TWRSendObservation sendObservation = new TWRSendObservation(this);
            sendObservation.execute(new String[][]{observation});
        }
    }

    /**
     * Empty Closure callback. resendActivationEmail hands this activity to TWRAsyncTask as its
     * Closure; subclasses override exec to act on calls.
     */
    @Override
    public void exec(Object parameter) throws JSONException {
    }

    /**
     * Generic method to start an Activity from its class name in string format.
     * @param className the name of the Activity to open in String
     * @param bundle the bundle of data to put in the Intent
     */
    protected void openActivityFromClassName(String className, Bundle bundle) {
        // When the name resolves to no class, nothing is started and no error is shown.
        Class<?> c = Utils.getClassFromString(className);
        if (c != null) {
            Intent intent = new Intent(this, c);
            if (bundle != null)
                intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void checkAppPermission() {

        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED

                    || ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                    != PackageManager.PERMISSION_GRANTED) {

                // If any permission is missing, the whole list is requested again under request
                // code 1, including those already granted.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.VIBRATE,
                }, 1);
            }
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * commit writes synchronously, so the stored value matches the field once the setter returns;
     * each setter below follows the same pattern.
     */
    public void setToken(String token) {
        this.token = token;
        mEditor.putString("token",token);
        mEditor.commit();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        mEditor.putString("endpoint",endpoint);
        mEditor.commit();
    }

    public String getSetup() {
        return setup;
    }

    public void setSetup(String setup) {
        this.setup = setup;
        mEditor.putString("setup",setup);
        mEditor.commit();
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
        mEditor.putString("environment",environment);
        mEditor.commit();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        mEditor.putString("username",username);
        mEditor.commit();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        mEditor.putString("password",password);
        mEditor.commit();
    }

    /**
     * Delegates to Utils.
     */
    public void clearSetupHash() {
        utils.clearSetupHash();
    }

    private void resendActivationEmail(String email){
        ArrayList<Request> mRequests = new ArrayList<>();
        ArrayList<String> arguments = new ArrayList<>();

        arguments.add(email);
        // One request whose only argument is the email address, wrapped in a TWRAsyncTask with
        // this activity as its Closure.
        Request request = new Request("LoyaltyApp_ResendActivationMailByEmail",arguments);
        mRequests.add(request);
        asyncTask = new TWRAsyncTask(this,mRequests, this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // MAIN thread mode delivers events on the UI thread, where the dialog is built. Codes
        // below 0 are ignored.
        if (event.errorCode > -1) {
            MaterialDialog.Builder builder = utils.createMaterialDialog(this, null,
                    event.errorString, getResources().getString(R.string.close_button_text));

            // Stacked buttons are aligned to the start edge.
            builder.btnStackedGravity(GravityEnum.START);

            // User hasn't confirmed his email, offer to resend the activation email
            if(event.errorCode == 2 && event.errorType == 0){
                // For code 2 with type 0, errorValue is appended to the content, and the positive
                // button passes it to resendActivationEmail.
                builder.title(getString(R.string.ACCESS_ERROR_not_active_title))
                        .content(String.format("%s\n\n%s",getString(R.string.ACCESS_ERROR_not_active_content),event.errorValue))
                        .positiveText(getString(R.string.ok_button_text))
                        .positiveColor(utils.getParsedColorByCode("background"))
                        .negativeText(getString(R.string.close_button_text))
                        .negativeColor(utils.getParsedColorByCode("redAlert"))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                resendActivationEmail(event.errorValue);
                            }
                        });
            }

            // For code 3 the dialog is built but never shown, so the event has no visible effect.
            if (event.errorCode == 3) return;

            // Every other non-negative code shows the plain dialog with errorString and a close
            // button.
            builder.show();
        }
    }
}
