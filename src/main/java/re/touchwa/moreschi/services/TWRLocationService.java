/*
 * Runs as a started service that posts the device's position to the server. It starts only when a
 * user is stored and the stored setup enables geolocation. In that case it registers a listener on
 * the passive location provider and sends each new latitude and longitude, with the user's token,
 * through a geolocation update request. isGeolocationActive loads the setup record into mSetup,
 * and onCreate then reads its distance and interval thresholds from that record, so the check must
 * run before the parsing. The service is the Closure handed to each request, and exec logs the
 * outcome. onDestroy unregisters the listener when a location permission is held.
 */
package re.touchwa.moreschi.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Setup;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRGeoLocationUpdateRequest;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

/**
 * Implements Closure so that the service itself can be passed as the result callback to
 * TWRGeoLocationUpdateRequest.
 */
public class TWRLocationService extends Service implements Closure {
    private static final String TAG = "TWRLocationService";

    /**
     * Defaults of 30 s and 10 m that onCreate overwrites from the setup JSON. Because these fields
     * are static, values parsed for one service instance persist into later instances whose
     * parsing fails.
     */
    private static long LOCATION_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    private static float LOCATION_DISTANCE = 10;

    private LocationManager mLocationManager = null;
    private Setup mSetup = null;

    /**
     * A single listener on the passive provider, which only receives fixes that other requesters
     * cause. onDestroy walks this array, so any listener added here is also unregistered there.
     */
    private TWRLocationListener[] mLocationListeners = new TWRLocationListener[]{
            new TWRLocationListener(LocationManager.PASSIVE_PROVIDER)
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TWRLog.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);

        // Asks the system to restart the service after it is killed only while geolocation is
        // enabled; the call also refreshes mSetup as a side effect.
        return isGeolocationActive() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        TWRLog.e(TAG, "onCreate");

        // The Realm is closed straight after the query, which is why the user is only checked for
        // null afterwards and none of its fields are read.
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        realm.close();

        if (user == null) {
            ((TWRApplication) getApplication()).removeServiceFromList(TWRLocationService.class);
            return;
        }

        // Besides deciding whether to continue, this call fills mSetup, which the two parsing
        // blocks below read; without it they would fail and keep the defaults.
        if (!isGeolocationActive()) {
            ((TWRApplication) getApplication()).removeServiceFromList(TWRLocationService.class);
            return;
        }

        try {
            // "GeolocationMeters" is read as a string, so both "25" and 25 give 25.0 m. If the
            // value is missing, "10" is used. If it does not parse, the previous value is kept and
            // the error is logged.
            LOCATION_DISTANCE = Float.parseFloat(new JSONObject(mSetup.getValue()).optString("GeolocationMeters", "10"));
        } catch (Exception e) {
            TWRLog.d(TAG, "Error during location distance parsing, " + e.getMessage() + ".");
        }

        try {
            // "GeolocationTimes" is given in seconds and converted to milliseconds. For example,
            // "45" becomes 45000 ms. A parse failure leaves the previous interval in place.
            LOCATION_INTERVAL = Long.parseLong(new JSONObject(mSetup.getValue()).optString("GeolocationTimes", "30")) * 1000L;
        } catch (Exception e) {
            TWRLog.d(TAG, "Error during location time parsing, " + e.getMessage() + ".");
        }

        // Must run before requestLocationUpdates, because it fills mLocationManager the first time
        // the service is created.
        initializeLocationManager();

        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]
            );
        } catch (java.lang.SecurityException ex) {
            // A SecurityException is thrown when the app holds no location permission; it is
            // logged and the service stays alive with no listener registered.
            TWRLog.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException arises when the provider is not present on the device.
            TWRLog.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        TWRLog.e(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // If neither fine nor coarse location permission is granted, the method
                        // returns here and removeUpdates is not called for this or any later
                        // listener.
                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                    TWRLog.i(TAG, "Location update removed.");
                } catch (Exception ex) {
                    TWRLog.i(TAG, "fail to remove location listener, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        TWRLog.e(TAG, "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE);
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private boolean isGeolocationActive() {
        try {
            Realm realm = Realm.getDefaultInstance();
            // Looks up the Setup record whose setupKey matches the value stored under
            // "SHARED_SETUP" in shared preferences. If no record matches, setup is null, and the
            // next line throws into the outer catch, which returns false.
            Setup setup = realm.where(Setup.class).equalTo("setupKey", Utils.getInstance(this).getStringFromShared("SHARED_SETUP", "hash")).findFirst();
            // A standalone copy, as mSetup is read after the Realm is closed.
            mSetup = new Setup(setup.getSetupKey(), setup.getValue());

            realm.close();

            JSONObject object = null;
            try {
                object = new JSONObject(mSetup.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object == null) {
                TWRLog.i(TAG, "Setup JSON is empty (null).");
                return false;
            }

            if (object.length() == 0) {
                TWRLog.i(TAG, "Setup JSON is empty (empty).");
                return false;
            }

            String geolocationActive = object.optString("GeolocationActive", "0");
            // Only a numeric value other than 0 enables geolocation. "1" gives true. "0" or a
            // missing key gives false. A non-numeric value such as "yes" throws
            // NumberFormatException, which the outer catch turns into false.
            if (Integer.valueOf(geolocationActive) == 0) {
                TWRLog.i(TAG, "Geolocation is not active for this SETUP.");
                try {
                    // Dumps the whole setup with an indent of 4 spaces, to show in the log why
                    // geolocation stayed off.
                    TWRLog.d(TAG, object.toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void exec(Object o) throws JSONException {
        // Request failures arrive as a VolleyError and are logged through the parsed server
        // message. Any other result is logged as text, and a failure to render it is ignored.
        if (o instanceof VolleyError) {
            VolleyError byteError = (VolleyError) o;
            TWRLog.e(TAG, SessionManager.parseErrorResponse(byteError));
        } else {

            try {
                TWRLog.d(TAG, o.toString());
            } catch (Exception ignore) {
            }
        }
    }


    /**
     * Keeps a copy of the latest fix and, for each change, sends one update request.
     */
    private class TWRLocationListener implements LocationListener {
        Location mLastLocation;

        public TWRLocationListener(String provider) {
            TWRLog.e(TAG, "LocationListener " + provider);
            // A Location is created up front so that onLocationChanged can copy each fix into it
            // with set().
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            TWRLog.e(TAG, "onLocationChanged: " + location);
            // The incoming fix is copied rather than referenced, so mLastLocation keeps its own
            // values.
            mLastLocation.set(location);
            Realm realm = Realm.getDefaultInstance();
            final User user = realm.where(User.class).findFirst();
            // The token is read before the Realm holding the user is closed.
            final String token = user != null ? user.getmToken() : null;

            realm.close();

            // With no stored user there is no token, so the fix is dropped without contacting the
            // server.
            if (user == null) {
                return;
            }

            TWRGeoLocationUpdateRequest request = new TWRGeoLocationUpdateRequest(TWRLocationService.this);
            // Latitude and longitude are sent as decimal strings. The service is both the context
            // and the Closure that receives the response.
            request.run(TWRLocationService.this, token, String.valueOf(mLastLocation.getLatitude()), String.valueOf(mLastLocation.getLongitude()));
        }

        @Override
        public void onProviderDisabled(String provider) {
            TWRLog.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            TWRLog.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            TWRLog.e(TAG, "onStatusChanged: " + provider);
        }
    }
}
