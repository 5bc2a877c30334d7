/*
 * Shows the stores near the user on an embedded map and in a list below it, and opens a store's
 * details from a row, a marker's info window or a search dialog. Control starts in onMapReady,
 * which centres the camera on the last known location and sends the proximity request. Its reply
 * arrives in exec, which shows a progress dialog and downloads the two pin images in a chain
 * through getPin; when both pins are in, or one fails, refreshView places markers and fills the
 * list. Detail requests also end in exec, which passes the result to the host activity's
 * Callbacks. The field asyncTask always holds the most recently started request, and exec and
 * refreshView both read it.
 */
package re.touchwa.moreschi.fragment.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.StoresActivity;
import re.touchwa.moreschi.adapter.StoresListAdapter;
import re.touchwa.moreschi.adapter.StoresSearchAdapter;
import re.touchwa.moreschi.cache.BitmapMemCache;
import re.touchwa.moreschi.common.TWRLocationFragment;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.customclass.TWRButtonAsCardView;
import re.touchwa.moreschi.customclass.WorkaroundMapFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.StoreDetail;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

/**
 * Acts as the map-ready and info-window listener and as the Closure whose exec receives every
 * request outcome started here.
 */
public class StoresFragment extends TWRLocationFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, Closure {

    private static final float[] MILANO = {45.453964f, 8.8479805f};

    /**
     * Last proximity result in reply order; position 0 is treated as the nearest store, and the
     * search dialog filters over it.
     */
    ArrayList<Store> list = new ArrayList<>();
    /**
     * Filter source for the search dialog, pointed at list each time the search text is about to
     * change.
     */
    ArrayList<Store> mStores = new ArrayList<>();
    Context mContext;
    /**
     * Replaced by every new request, so exec always reports on the latest one started.
     */
    TWRAsyncTask asyncTask;
    View rootView;
    GoogleMap mMap;
    Store mStore;
    /**
     * Set by refreshView to the store at position 0 when it has a non-zero latitude; stays null
     * until then, and the open-on-the-map button checks for that.
     */
    Store nearestStore;
    LayoutInflater layoutInflater;
    /**
     * Absolute pin URLs built in onCreate; getPin tells the two downloads apart by comparing
     * against nearestPin.
     */
    private String nearestPin;
    private String normalPin;
    /**
     * Scaled pin bitmaps, null until downloaded; refreshView falls back to the bundled drawables
     * while they are null.
     */
    private Bitmap nearestBitmap;
    private Bitmap normalBitmap;
    private MaterialDialog mProgressBar;
    /**
     * Makes the normal pin download start only once; the instance is retained, so later proximity
     * replies only fetch the nearest pin and reuse normalBitmap.
     */
    private Boolean normalRequest = false;


    /**
     * The fragment's current callback object, which is notified when the
     * details of a store have been loaded.
     */
    private Callbacks mCallbacks = sCallbacks;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of the
     * loaded store details.
     */
    public interface Callbacks {
        /**
         * Callback for showing the details of a store.
         */
        public void showStoreDetail(Store mStore, StoreDetail mDetail);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showStoreDetail(Store mStore, StoreDetail mDetail) {
        }
    };


    /**
     * Fragments are re-created by the framework through a public no-argument constructor.
     */
    public StoresFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // Retaining the instance keeps list, pins and bitmaps across configuration changes; the
        // options-menu flag makes onCreateOptionsMenu run.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Setup map pins
        try {
            // Finds the setup attachment whose code matches the resource string and prefixes the
            // endpoint; optString gives an empty string when "url" is missing, so the result then
            // equals the bare endpoint, which the checks below detect.
            JSONObject urlNearestPin = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code",
                    getString(R.string.ATTACHMENT_PinNearestStoreImage));
            nearestPin = ((TWRMainActivity)getActivity()).getEndpoint() + urlNearestPin.optString("url");

            JSONObject urlNormalPin = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code",
                    getString(R.string.ATTACHMENT_PinStoreImage));
            normalPin = ((TWRMainActivity)getActivity()).getEndpoint() + urlNormalPin.optString("url");

            // Fall back to the default Google pins when no attachment url is set
            if (nearestPin.equals(((TWRMainActivity)getActivity()).getEndpoint())) {
                nearestPin = "http://maps.google.com/mapfiles/ms/icons/blue-dot.png";
            }
            if (normalPin.equals(((TWRMainActivity)getActivity()).getEndpoint())) {
                normalPin = "http://maps.google.com/mapfiles/ms/icons/red-dot.png";
            }

        } catch (JSONException e) {
            // On a setup parse error the pin URLs stay as they were and no fallback is applied.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing here at attach time surfaces a missing Callbacks implementation before any
            // detail result could be delivered.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The local rootView is also stored in the field, because refreshView later looks up the
        // list through it.
        View rootView = inflater.inflate(R.layout.fragment_stores, container, false);

        this.layoutInflater = inflater;
        this.rootView = rootView;
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.storesMap);
        // The map arrives later in onMapReady, which starts the whole loading chain.
        mapFragment.getMapAsync(this);

        final ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // While the map is touched, the enclosing ScrollView is told not to take the
                // gesture, so map panning is not turned into page scrolling.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("StoresList", "StoresList");

        ((TWRMainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_shop));

        // Indeterminate, non-cancelable dialog; exec shows it before the pin downloads and getPin
        // dismisses it before building the view.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(null)
                .content(R.string.loading)
                .progress(true, 0)
                .theme(Theme.LIGHT);
        mProgressBar = builder.build();
        mProgressBar.setCancelable(false);


        TWRButtonAsCardView openOnTheMap = view.findViewById(R.id.openOnTheMap);
        openOnTheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nearestStore == null) {
                    Toast.makeText(getActivity(), "No nearest store found.", Toast.LENGTH_SHORT).show();
                } else {
                    // Builds a geo URI with a labelled query; a store at 45.1, 9.2 gives
                    // "geo:0,0?q=45.1,9.2(address - city)".
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + nearestStore.getLat() + "," + nearestStore.getLng() + "(" +nearestStore.getAddress()+ " - " +nearestStore.getCity()+ ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setData(gmmIntentUri);
                    // resolveActivity returns null when no installed app handles geo URIs, and
                    // then the tap does nothing instead of throwing.
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
            }
        });
    }

    /**
     * Sends one proximity request; its values are positional: latitude, longitude, search radius,
     * then the user token.
     */
    private void getNearStores(double latitudeCurrent, double longitudeCurrent) {

        ArrayList<Request> mRequests = new ArrayList<Request>();

        ArrayList<String> mRequestsValue = new ArrayList<String>();
        mRequestsValue.add(String.valueOf(latitudeCurrent)); // CURRENT LAT
        mRequestsValue.add(String.valueOf(longitudeCurrent)); // CURRENT LNG
        mRequestsValue.add("500000"); // SEARCH RADIUS
        mRequestsValue.add(SessionManager.getUser().getmToken()); // USER TOKEN

        Request mRequest = new Request("LoyaltyApp_GetProximityStores", mRequestsValue);
        mRequests.add(mRequest);

        // Passes this fragment as the Closure, so the reply is handled in exec under the request
        // type used above.
        asyncTask = new TWRAsyncTask(getActivity(), mRequests, this);
    }

    /**
     * Reads the proximity result from the given task; a null result returns before the row
     * listener is set, and an empty one skips map and adapter but still sets it.
     */
    private void refreshView(TWRAsyncTask asyncTask) {

        ExpandableHeightListView storesList = rootView.findViewById(R.id.storesList);
        list = (ArrayList<Store>) asyncTask.finalValue;

        if (list == null) {
            return;
        }

        if (list.size() > 0) {

            ArrayList<Store> subListNearestStores = new ArrayList<>();

            // Only the first (nearest) five stores are put on the map
            subListNearestStores.addAll(list.subList(0, Math.min(5, list.size())));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Store store : subListNearestStores) {

                // A latitude of 0 counts as having no coordinates: the store gets no marker, is
                // left out of the bounds, and at position 0 does not become nearestStore.
                if (store.getLat() != 0) {

                    BitmapDescriptor bitmapDescriptor;
                    String address = store.getAddress();

                    // The store at position 0 gets the larger pin, the downloaded one when
                    // present.
                    if (list.indexOf(store) == 0) {
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pinbig_tekio);

                        if (nearestBitmap != null) {
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(nearestBitmap);
                        }

                        nearestStore = store;

                    } else {
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_tekio);
                        if (normalBitmap != null) {
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(normalBitmap);
                        }
                    }

                    Marker markerMap = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(store.getLat(), store.getLng()))
                            .title(address)
                            .icon(bitmapDescriptor));
                    // The tag lets onInfoWindowClick recover the store behind a marker.
                    markerMap.setTag(store);

                    builder.include(markerMap.getPosition());
                }
            }

            // Set the bounds to contain all the markers present
            if (mLastLocation != null) {
                // Adding the user's location keeps both the user and the stores in view.
                builder.include(new LatLng(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude()));
            }
            // LatLngBounds.Builder.build needs at least one included point.
            LatLngBounds bounds = builder.build();
            // The 75-pixel bounds padding adds to the 50-pixel map padding set in onMapReady.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 75);
            mMap.animateCamera(cameraUpdate);

            StoresListAdapter adapterProducts = new StoresListAdapter(mContext, list);
            storesList.setAdapter(adapterProducts);
            adapterProducts.notifyDataSetChanged();
            // Expanding makes the list take its full height inside the ScrollView instead of
            // scrolling on its own.
            storesList.setExpanded(true);
        }

        storesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoresListAdapter adapter = (StoresListAdapter) parent.getAdapter();
                Store store = adapter.getItem(position);
                getStoreDetails(store);
            }
        });
    }

    /**
     * Keeps the chosen store in mStore and requests its details with the store token first, then
     * the user token.
     */
    private void getStoreDetails(Store mStore) {
        this.mStore = mStore;
        ArrayList<Request> mRequests = new ArrayList<Request>();

        ArrayList<String> mRequestsValue = new ArrayList<String>();
        mRequestsValue.add(mStore.getStoreToken());
        mRequestsValue.add(SessionManager.getUser().getmToken());

        Request mRequest = new Request("LoyaltyApp_GetStoreDetails", mRequestsValue);
        mRequests.add(mRequest);

        asyncTask = new TWRAsyncTask(getActivity(), mRequests, this);
    }

    /**
     * Opens a full-screen search dialog over the loaded stores; it only closes through its back
     * image.
     */
    private void loadToolBarSearch() {

        // Uses the last proximity result; null or empty is replaced by a fresh list so the adapter
        // always has one.
        ArrayList<Store> storeArrayList = list;

        final View rootView = layoutInflater.inflate(R.layout.inflate_toolbar_search, null);
        final LinearLayout toolForEdit = rootView.findViewById(R.id.parent_toolbar_search);
        final ImageView imgToolBack = rootView.findViewById(R.id.img_tool_back);
        final EditText edtToolSearch = rootView.findViewById(R.id.edt_tool_search);
        final ListView listSearch = rootView.findViewById(R.id.list_search);
        TextView txtEmpty = rootView.findViewById(R.id.txt_empty);
        final View twr_divider = rootView.findViewById(R.id.twr_divider);

        Utils.setListViewHeightBasedOnChildren(listSearch, 1);

        final Dialog toolbarSearchDialog = new Dialog(getActivity(), R.style.MaterialSearch);
        toolbarSearchDialog.setContentView(rootView);
        toolbarSearchDialog.setCancelable(false);
        toolbarSearchDialog.getWindow().setLayout
                (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbarSearchDialog.getWindow().setGravity(Gravity.BOTTOM);
        toolbarSearchDialog.show();


        JSONObject jsonCardBack = null;
        try {
            // Colours the divider with the setup colour whose code is "background"; on a parse
            // error the divider keeps its layout colour.
            jsonCardBack = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            int cardSliderBacgroundColor = utils.calculateColorInBaseOfObject(jsonCardBack);

            twr_divider.setBackgroundColor(cardSliderBacgroundColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        toolbarSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (null == storeArrayList || storeArrayList.size() <= 0) {
            storeArrayList = new ArrayList<>();
        }
        final StoresSearchAdapter searchAdpater = new StoresSearchAdapter(getActivity(), storeArrayList,false);
        listSearch.setVisibility(View.VISIBLE);
        listSearch.setAdapter(searchAdpater);

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter, so the position matches the filtered list
                // currently shown.
                final Store mStore = ((StoresSearchAdapter) parent.getAdapter()).getItem(position);
                getStoreDetails(mStore);
                edtToolSearch.setText(mStore.getDescription());

                // Hiding comes after setText because setText runs the text watcher, which would
                // otherwise leave the list visible.
                listSearch.setVisibility(View.GONE);
            }
        });
        edtToolSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<Store> filterList = new ArrayList<>();
                boolean isNodata = false;
                if (s.length() > 0) {
                    for (int i = 0; i < mStores.size(); i++) {
                        if (mStores.get(i).getDescription().toLowerCase().startsWith(s.toString().trim().toLowerCase())) {
                            filterList.add(mStores.get(i));
                            listSearch.setVisibility(View.VISIBLE);
                            // The adapter is refreshed after each match with the growing list, so
                            // it ends up holding all matches.
                            searchAdpater.updateList(filterList, true);
                            isNodata = true;
                        }
                    }
                    // With no match, the list is replaced by the no-data message; a match hides it.
                    if (!isNodata) {
                        listSearch.setVisibility(View.GONE);
                        txtEmpty.setVisibility(View.VISIBLE);
                        txtEmpty.setText(getString(R.string.STORES_no_data_found));
                    } else {
                        txtEmpty.setVisibility(View.GONE);
                    }
                } else {
                    // Empty text hides both the list and the no-data message.
                    listSearch.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, resetting the filter source to the full result and
                // briefly showing all stores until onTextChanged filters them.
                mStores = list;
                listSearch.setVisibility(View.VISIBLE);
                searchAdpater.updateList(mStores, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarSearchDialog.dismiss();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search action, which onOptionsItemSelected turns into the search dialog.
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only actionSearch is handled here; every item still goes to the superclass, whose result
        // is returned.
        if (item.getItemId() == R.id.actionSearch) {
            loadToolBarSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Padding of 50 pixels on each side keeps markers and controls clear of the map edges.
        mMap.setPadding(50, 50, 50, 50);
        mMap.setOnInfoWindowClickListener(this);

        // The my-location layer is enabled only when the inherited provider name is non-empty.
        if (!provider.equalsIgnoreCase("")) {
            mMap.setMyLocationEnabled(true);
        }

        // Expects mLastLocation to be set by the parent class before the map is ready; zoom 8
        // gives a regional view until refreshView fits the markers.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(),
                mLastLocation.getLongitude()), 8));

        // Uses the same location as the initial camera, so the camera and the search start from
        // the same point.
        getNearStores(mLastLocation.getLatitude(), mLastLocation.getLongitude());

    }

    /**
     * Reads asyncTask rather than data; an error shows the task's description, or a generic
     * message when it is empty.
     */
    @Override
    public void exec(Object data) {

        // IN CASE ANY ERROR
        if (asyncTask.mError) {
            if (TextUtils.isEmpty(asyncTask.errorDescription)) {
                ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.general_error));
            } else {
                ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
            }
        } else {

            switch (asyncTask.requestType) {

                // STORES LIST
                case "LoyaltyApp_GetProximityStores": {
                    // The proximity reply does not build the view here; the pin chain calls
                    // refreshView once the pins are settled.
                    mProgressBar.show();
                    getPin(nearestPin);
                    break;
                }
                // STORE DETAILS
                case "LoyaltyApp_GetStoreDetails": {

                    // The detail reply is a JSONObject holding a Store under "STORE" and a
                    // StoreDetail under "STORE_DETAIL"; a missing key or wrong type ends in the
                    // catch and an error message.
                    JSONObject mResult = (JSONObject) asyncTask.finalValue;
                    try {
                        Store store = (Store) mResult.get("STORE");
                        StoreDetail storeDetail = (StoreDetail) mResult.get("STORE_DETAIL");

                        mCallbacks.showStoreDetail(store, storeDetail);
                    } catch (Exception e) {
                        ((StoresActivity) getActivity()).showError(getActivity(), getString(R.string.STORES_no_detail_error));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Relies on the tag set in refreshView.
        Store mStore = (Store) marker.getTag();
        getStoreDetails(mStore);
    }

    /**
     * Downloads one pin; the nearest pin's listener starts the normal pin, and whichever of the
     * two finishes second calls refreshView.
     */
    private void getPin(final String url) {

        // A new request queue and memory cache are made on every call; the queue stops once its
        // pin has answered.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Each call gets its own queue and cache, so stopping one queue does not affect the other
        // download.
        ImageLoader imageLoader = new ImageLoader(queue, new BitmapMemCache());

        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader first answers immediately, with a null bitmap when nothing
                // is cached; only a later, non-immediate answer stops the queue.
                if (!isImmediate) queue.stop();
                Bitmap pin = response.getBitmap();

                if (url.equalsIgnoreCase(nearestPin)) {

                    if (pin != null) {
                        setBitmapDimension("nearest", pin); // Setup the nearest bitmap
                    }

                    // On the first, immediate answer for the nearest pin, the normal pin download
                    // starts right away, so both downloads run in parallel.
                    if (!normalRequest) {
                        normalRequest = true;
                        getPin(normalPin);
                    }

                    // If the normal pin is already in, this answer is the second one and builds
                    // the view.
                    if (normalBitmap != null) { // Both pins were downloaded
                        mProgressBar.dismiss();
                        refreshView(asyncTask);
                    }

                } else {

                    if (pin != null) {
                        setBitmapDimension("normal", pin); // Setup the normal bitmap
                    }

                    // Mirrors the check above: the view is built here when the nearest pin arrived
                    // first.
                    if (nearestBitmap != null) { // Both pins were downloaded
                        mProgressBar.dismiss();
                        refreshView(asyncTask);
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // A pin that fails keeps the built-in one. The dialog still showing means the
                // list has not been built yet.
                if (mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                    refreshView(asyncTask);
                }
            }
        });
    }

    /**
     * "nearest" selects the 160-pixel pin, and any other value the 80-pixel one; the true flag
     * scales with filtering.
     */
    private void setBitmapDimension(String what, Bitmap pin) {
        if (what.equalsIgnoreCase("nearest")) {
            nearestBitmap = Bitmap.createScaledBitmap(pin, 160, 160, true);
        } else {
            normalBitmap = Bitmap.createScaledBitmap(pin, 80, 80, true);
        }
    }
}
