/*
 * Keeps a best-effort current position in mLastLocation for subclasses. onCreate seeds it with the
 * fixed MILANO point, picks a provider, and replaces it with that provider's last known fix if
 * there is one. While the fragment is resumed it receives updates from the chosen provider, and
 * each onLocationChanged overwrites mLastLocation; onPause unregisters. When no provider is found,
 * provider stays empty, and both the initial lookup and the update request are skipped.
 */
package re.touchwa.moreschi.common;

import android.content.Context;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import java.util.List;

import re.touchwa.moreschi.R;

/**
 * Generic TWRLocationFragment to get last GPS information for the user.
 */

public class TWRLocationFragment extends TWRMainFragment implements LocationListener {

    private LocationManager locationManager;

    // Default location (Milan)
    private static final float[] MILANO = {45.453964f,8.8479805f};
    /**
     * Never null after onCreate: it starts at the MILANO point under an empty provider name and is
     * later replaced only by fixes the manager delivers.
     */
    protected Location mLastLocation;
    /**
     * An empty string means no provider was chosen; onCreate and onResume test for it before
     * calling the manager.
     */
    protected String provider="";
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        ((TWRMainActivity)getActivity()).checkAppPermission();
        mLastLocation = new Location("");
        mLastLocation.setLatitude(MILANO[0]);
        mLastLocation.setLongitude(MILANO[1]);

        // acquire a reference to the system Location Manager
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Must run after locationManager is assigned, because it queries that manager.
        setBestProvider();

        // If the provider is allowed, try to find the last known location
        if(!provider.equalsIgnoreCase("")){
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null)
                onLocationChanged(l);
        }
    }

    /**
     * Reads the secure allowed-providers setting and, when the string does not contain "gps",
     * shows a red multi-line snackbar for 5000 ms.
     */
    private void checkGPSEnabled(){
        String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.contains("gps")) {
            int color = Color.RED;
            Snackbar snackbar = utils.createSnackbar(mContext,getString(R.string.STORES_gps_check),getString(R.string.STORES_gps_check),true);
            snackbar.type(SnackbarType.MULTI_LINE);
            snackbar.duration(5000);
            snackbar.color(color);
            SnackbarManager.show(snackbar, getActivity());
        }
    }

    /**
     * Among enabled providers, keeps the one whose last fix reports the smallest accuracy radius.
     * For example, network at 30 m and gps at 8 m gives gps. A tie keeps the earlier provider
     * because the comparison is strict.
     */
    private synchronized void setBestProvider() {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String p : providers) {
            Location l = locationManager.getLastKnownLocation(p);
            if(l != null){
                if (bestLocation == null
                        || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                    this.provider = p;
                }
            }
        }
        // With no last known location yet, the best enabled provider is asked for updates.
        if (bestLocation == null) {
            String best = locationManager.getBestProvider(new Criteria(), true);
            if (best != null)
                this.provider = best;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requests updates at most every 60000 ms and only after at least 10 m of movement; the
        // registration is undone by removeUpdates in onPause.
        if(!this.provider.equalsIgnoreCase(""))
            locationManager.requestLocationUpdates(this.provider, 60000, 10, this);
    }

    @Override
    public void onPause(){
        super.onPause();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
