package re.touchwa.moreschi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseUser;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.model.Coupon;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.services.TWRLocationService;
import re.touchwa.moreschi.services.TWRNetworkChangeReceiver;
import re.touchwa.moreschi.util.TWRLog;

/**
 * The application: opens the Realm every screen reads, holds the Facebook and Google clients, the
 * lists that the list screens keep between visits, the activity in front and the user of the phone
 * sign-in, and starts the background services.
 */
public class TWRApplication extends Application {

    private static final String TAG = "TWRApplication";

    /**
     * Realm of the main thread, open for the whole life of the application.
     */
    public static Realm realm;

    private static Activity activeActivity;
    private static FirebaseUser firebaseUser;

    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;

    /**
     * The services started by the application that are still wanted.
     */
    private List<Class<?>> mServices = new ArrayList<>();

    private List<News> newsArrayList = new ArrayList<>();
    private List<News> promotionArrayList = new ArrayList<>();
    private List<News> customPagesArrayList = new ArrayList<>();
    private List<Coupon> couponList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).build());
        realm = Realm.getDefaultInstance();

        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        mGoogleApiClient = new GoogleApiClient.Builder(this).build();

        // Connectivity changes reach only receivers registered at run time.
        registerReceiver(new TWRNetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mServices.add(TWRLocationService.class);
        startServices();
    }

    private void startServices() {
        for (Class<?> service : mServices) {
            try {
                startService(new Intent(this, service));
            } catch (IllegalStateException e) {
                // Android 8 and later refuse background services while the app is not in front
                // (e.g. when it is woken by a push); the service then is not started this time.
                TWRLog.e(TAG, "Service " + service.getSimpleName() + " not started: " + e.getMessage());
            }
        }
    }

    /**
     * Stops a service that found it has nothing to do and forgets it.
     */
    public void removeServiceFromList(Class<?> service) {
        mServices.remove(service);
        stopService(new Intent(this, service));
    }

    /**
     * Sets the default font of every inflated text view to the first of the given fonts,
     * read from assets/fonts/NAME.ttf.
     */
    public void overrideCalligraphy(String[] fontNames) {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/" + fontNames[0].trim() + ".ttf")
                                .build()))
                .build());
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    public static Activity getActiveActivity() {
        return activeActivity;
    }

    public static void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }

    public static FirebaseUser getFirebaseUser() {
        return firebaseUser;
    }

    public static void setFirebaseUser(FirebaseUser user) {
        firebaseUser = user;
    }

    // The setters keep a copy: the fragments clear and refill their own list when their view is
    // created again, and the copy is what they refill it from.

    public List<News> getNewsArrayList() {
        return newsArrayList;
    }

    public void setNewsArrayList(List<News> newsArrayList) {
        this.newsArrayList = new ArrayList<>(newsArrayList);
    }

    public List<News> getPromotionArrayList() {
        return promotionArrayList;
    }

    public void setPromotionArrayList(List<News> promotionArrayList) {
        this.promotionArrayList = new ArrayList<>(promotionArrayList);
    }

    public List<News> getCustomPagesArrayList() {
        return customPagesArrayList;
    }

    public void setCustomPagesArrayList(List<News> customPagesArrayList) {
        this.customPagesArrayList = new ArrayList<>(customPagesArrayList);
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = new ArrayList<>(couponList);
    }
}
