/*
 * Exercises the stores feature against the runner's server: a customer is logged in at a simulated
 * GPS position (or none), a dashboard tile is run directly through TWRTileRequests, and the
 * resulting StoresActivity or StoreDetailActivity is inspected. Helpers read the map's marker
 * rows, list adapters, toolbar menu icons and the intents Robolectric recorded, while `handles`
 * installs activities so implicit intents resolve. `runner.activity` is shared state: `tapTile`
 * resets it to the saved dashboard, and tests set it back to the stores screen before acting on it
 * again. Server data such as setup properties, attachments and the store list is edited in place
 * to force each case.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.main.StoreDetailActivity;
import re.touchwa.moreschi.activity.main.StoresActivity;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.Tile;
import re.touchwa.moreschi.request.TWRTileRequests;
import re.touchwa.moreschi.util.Utils;

/** Stores: the nearest stores on the map and in the list, search, details, navigation, contacts, favourite, share. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Latitude and longitude of the simulated device position, in the order startAt reads them:
     * index 0 latitude, index 1 longitude.
     */
    private static final double[] BERGAMO = {45.6906, 9.6750};
    /**
     * The share text expected for the Bergamo store: name, address, phone, mail and website, one
     * per line.
     */
    private static final String BERGAMO_TEXT = "Bergamo Centro\nVia XX Settembre 20\n+39 035 123456\n"
            + "bergamo@stores.example\nwww.stores.example/bergamo";

    private AppRunner runner;
    /**
     * The dashboard reached at start, kept so tapTile can run tiles from it after other screens
     * have taken over runner.activity.
     */
    private Activity dashboard;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // Granted before any activity starts, so the stores screen may read the simulated
        // position.
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        runner.server.stop();
    }

    /** The device stands at position (null: none known), and Anna, a stored customer, starts the app. */
    private void startAt(double[] position) throws Exception {
        if (position != null) {
            // A GPS fix with 10 m accuracy, stamped with the current time, is fed to the shadow
            // LocationManager before the app starts.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(position[0]);
            location.setLongitude(position[1]);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        }
        runner.storeCustomer("anna.rossi@example.com", "Password1");
        runner.launch(SplashActivity.class);
        // Every stores test starts from the dashboard; a failed silent login stops here instead of
        // breaking later steps.
        assertEquals(DashboardActivity.class, runner.activity.getClass());
        dashboard = runner.activity;
        // Without LoyaltyApp_RefreshTile (the dashboard's key) the dashboard shows an error: closed.
        if (runner.dialog() != null) runner.dialog().dismiss();
    }

    /** Does what a tap on the dashboard tile of that title does: runs the tile's TWRTileRequests. */
    private void tapTile(String title) throws Exception {
        // Earlier steps may have moved runner.activity to another screen, so the tile runs from
        // the dashboard again.
        runner.activity = dashboard;
        // Tiles are read from the server's setup, not from the dashboard's views. Every tile whose
        // title matches runs in turn, and none runs when no title matches.
        for (JsonElement element : runner.server.getState().getSetup("ExampleSetup").getAsJsonArray("tiles")) {
            if (!element.getAsJsonObject().getAsJsonObject("title").get("value").getAsString().equals(title)) continue;
            Tile tile = new Tile();
            // The Gson element is re-parsed as an org.json JSONObject, the form Tile.setTile
            // takes.
            tile.setTile(new JSONObject(element.toString()));
            Fragment fragment = ((FragmentActivity) dashboard).getSupportFragmentManager().findFragmentById(R.id.detail_container);
            // Only the constructor is called; the test relies on it to start the tile's action,
            // such as opening StoresActivity.
            new TWRTileRequests(dashboard, fragment, tile, Utils.getInstance(dashboard));
            runner.settle();
        }
    }

    private Activity openStores() throws Exception {
        tapTile("Stores");
        assertEquals(StoresActivity.class, runner.activity.getClass());
        // The pins download on Volley's own threads, which settle() does not wait for.
        for (int i = 0; i < 100 && runner.dialog() != null; i++) runner.settle();
        return runner.activity;
    }

    private Fragment fragment() {
        return ((FragmentActivity) runner.activity).getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /** The rows of the map stand-in, one per marker. */
    private ViewGroup markers() {
        Fragment map = fragment().getChildFragmentManager().findFragmentById(R.id.storesMap);
        // The marker rows sit in the first child of the map fragment's root view, so child index i
        // is marker i.
        return (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
    }

    private List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list instead of a NullPointerException. Every item must be
        // a Store, because each is cast before its description is read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((Store) list.getAdapter().getItem(i)).getDescription());
        return names;
    }

    private void tapRow(ListView list, int position) {
        // The row view comes from the adapter with no recycled view, then a click is sent for that
        // position with id 0; settle() lets the navigation it starts complete.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        runner.settle();
    }

    /**
     * Runs the menu action directly with no flags and without settling, so callers settle when the
     * action opens a dialog.
     */
    private void tapMenu(int itemId) {
        ((Toolbar) runner.activity.findViewById(R.id.appToolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    private MenuItem menuItem(int itemId) {
        return ((Toolbar) runner.activity.findViewById(R.id.appToolbar)).getMenu().findItem(itemId);
    }

    /** Installs an app that handles the action for the scheme, as a maps, phone, mail or browser app. */
    private void handles(String action, String scheme) {
        // For example handles(ACTION_VIEW, "geo") adds the component handler.geo/handler.geo.Main.
        ComponentName app = new ComponentName("handler." + scheme, "handler." + scheme + ".Main");
        shadowOf(runner.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // DEFAULT is added because implicit intents passed to startActivity only resolve to
        // activities whose filters carry that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(runner.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private Intent started() {
        // Takes the next recorded started activity off Robolectric's queue; a second call returns
        // the one after it, or null when none is left.
        return shadowOf(runner.app).getNextStartedActivity();
    }

    @Test
    public void storesScreenPinsTheNearestStoresAndListsThemByDistance() throws Exception {
        startAt(BERGAMO);

        openStores();

        ViewGroup markers = markers();
        List<String> pins = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < markers.getChildCount(); i++) {
            TextView pin = (TextView) markers.getChildAt(i);
            pins.add(pin.getText().toString());
            // The width of each pin's left compound drawable is recorded, so the nearest store's
            // pin can be told apart by size.
            sizes.add(((BitmapDrawable) pin.getCompoundDrawables()[0]).getBitmap().getWidth());
        }
        assertEquals(Arrays.asList("Via XX Settembre 20", "Piazza Cermenati 3", "Via Italia 30",
                "Corso Vittorio Emanuele 15", "Corso Zanardelli 5"), pins);
        // The first pin, the nearest store, is drawn at twice the width of the other four.
        assertEquals(Arrays.asList(160, 80, 80, 80, 80), sizes);
        // Napoli is beyond the radius.
        assertEquals(Arrays.asList("Bergamo Centro", "Lecco", "Monza", "Milano Duomo", "Brescia", "Como Lago"),
                listed((ListView) runner.activity.findViewById(R.id.storesList)));
        List<String> texts = runner.texts();
        // The two texts after a store's name are taken to be its address and today's opening
        // state, which depends on the order runner.texts() returns views in.
        int bergamo = texts.indexOf("Bergamo Centro");
        assertEquals(Arrays.asList("Via XX Settembre 20, Bergamo", "Aperto oggi"), texts.subList(bergamo + 1, bergamo + 3));
        int lecco = texts.indexOf("Lecco");
        assertEquals(Arrays.asList("Piazza Cermenati 3, Lecco", "Chiuso oggi"), texts.subList(lecco + 1, lecco + 3));
    }

    @Test
    public void withoutAKnownPositionTheStoresAroundMilanAreListed() throws Exception {
        startAt(null);

        openStores();

        // With no known position the list is ordered from Milan outwards instead of from Bergamo.
        assertEquals(Arrays.asList("Milano Duomo", "Monza", "Como Lago", "Lecco", "Bergamo Centro", "Brescia"),
                listed((ListView) runner.activity.findViewById(R.id.storesList)));
    }

    @Test
    public void farFromEveryStoreNothingIsListedAndTheMapButtonFindsNoStore() throws Exception {
        // A position in London, so no store is within range.
        startAt(new double[]{51.5074, -0.1278}); // London
        // A geo handler is installed, so the null intent below comes from finding no store, not
        // from a map app that cannot be resolved.
        handles(Intent.ACTION_VIEW, "geo");

        openStores();
        runner.activity.findViewById(R.id.openOnTheMap).performClick();

        assertEquals(0, markers().getChildCount());
        assertEquals(0, listed((ListView) runner.activity.findViewById(R.id.storesList)).size());
        assertEquals("No nearest store found.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void searchFiltersTheLoadedStoresByNameAndOpensTheChosenOne() throws Exception {
        startAt(BERGAMO);
        openStores();

        // The search is opened through the activity's shadow menu, then settled so its dialog
        // exists before its views are looked up.
        shadowOf(runner.activity).clickMenuItem(R.id.actionSearch);
        runner.settle();
        EditText query = runner.dialog().findViewById(R.id.edt_tool_search);
        ListView results = runner.dialog().findViewById(R.id.list_search);
        // "b" lists both Bergamo Centro and Brescia, so the name match ignores case; "MI" below
        // keeps only Milano Duomo.
        query.setText("b");
        assertEquals(Arrays.asList("Bergamo Centro", "Brescia"), listed(results));
        query.setText("xyz");
        // With no match the result list is hidden (GONE) and the no-data text shows in its place.
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(runner.texts().contains(runner.app.getString(R.string.STORES_no_data_found)));
        query.setText("MI");
        assertEquals(Arrays.asList("Milano Duomo"), listed(results));
        assertFalse(runner.texts().contains(runner.app.getString(R.string.STORES_no_data_found)));
        tapRow(results, 0);

        assertEquals(StoreDetailActivity.class, runner.activity.getClass());
        // The detail address carries the province after a dash, while the list rows show only
        // street and city.
        assertTrue(runner.texts().contains("Corso Vittorio Emanuele 15, Milano - MI"));
    }

    @Test
    public void aMapPinOpensTheStoreDetailsWithAttachmentsAddressAndOpeningHours() throws Exception {
        startAt(BERGAMO);
        openStores();

        // Marker 0 is the nearest store, Bergamo Centro.
        runner.click(markers().getChildAt(0));

        assertEquals(StoreDetailActivity.class, runner.activity.getClass());
        List<String> texts = runner.texts();
        assertTrue(texts.contains("Bergamo Centro"));
        assertTrue(texts.contains("Via XX Settembre 20, Bergamo - BG"));
        // Two attachments of the store fill the image pager.
        assertEquals(2, ((ViewPager) runner.activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        String html = shadowOf((WebView) runner.activity.findViewById(R.id.storeHours)).getLastLoadDataWithBaseURL().data;
        // The store's two HTML texts are joined with a <br /> and loaded into the WebView as one
        // page.
        assertEquals("<p>Free parking for customers.</p><br /><p>Every day 8:00-21:00</p>", html);
    }

    @Test
    public void theMapButtonAndTheAddressNavigateToTheStore() throws Exception {
        startAt(BERGAMO);
        handles(Intent.ACTION_VIEW, "geo");
        Activity stores = openStores();

        runner.activity.findViewById(R.id.openOnTheMap).performClick();
        // Taken right after the click, so the nearest-store intent is the first one off the queue.
        Intent toNearest = started();
        // Row 1 is Lecco in the distance order, so the address intent that follows belongs to
        // another store than the map button's.
        tapRow((ListView) stores.findViewById(R.id.storesList), 1);
        runner.activity.findViewById(R.id.storeAddress).performClick();
        Intent toAddress = started();

        assertEquals(Intent.ACTION_VIEW, toNearest.getAction());
        // The map button queries coordinates with an "(address - city)" label; they are not the
        // simulated device position.
        assertEquals("geo:0,0?q=45.6953,9.67(Via XX Settembre 20 - Bergamo)", toNearest.getDataString());
        assertEquals(Intent.ACTION_VIEW, toAddress.getAction());
        // The address tap queries by the street text alone, with no coordinates.
        assertEquals("geo:0,0?q=Piazza Cermenati 3", toAddress.getDataString());
    }

    @Test
    public void contactsOfferPhoneMailAndWebsiteAndEachOpensItsApp() throws Exception {
        startAt(BERGAMO);
        handles(Intent.ACTION_DIAL, "tel");
        handles(Intent.ACTION_SENDTO, "mailto");
        handles(Intent.ACTION_VIEW, "http");
        tapTile("Our store in Bergamo");
        assertEquals(StoreDetailActivity.class, runner.activity.getClass());

        List<String> opened = new ArrayList<>();
        // The contacts dialog is opened afresh on each pass, and its i-th row is clicked: phone,
        // then mail, then website.
        for (int i = 0; i < 3; i++) {
            runner.click(R.id.contactButton);
            MaterialDialog contacts = (MaterialDialog) runner.dialog();
            assertEquals(Arrays.asList("+39 035 123456", "bergamo@stores.example", "www.stores.example/bergamo"),
                    new ArrayList<>(contacts.getItems()));
            contacts.getRecyclerView().getChildAt(i).performClick();
            Intent intent = started();
            opened.add(intent.getAction() + " " + intent.getDataString());
        }

        assertEquals(Arrays.asList(Intent.ACTION_DIAL + " tel:+39 035 123456",
                Intent.ACTION_SENDTO + " mailto:bergamo@stores.example",
                Intent.ACTION_VIEW + " http://www.stores.example/bergamo"), opened);
    }

    @Test
    public void favouriteIsConfirmedRecordedAndShownFilledWhenTheStoreIsOpenedAgain() throws Exception {
        startAt(BERGAMO);
        tapTile("Our store in Bergamo");
        // An unfavoured store starts with the empty star icon.
        assertEquals(R.drawable.preferiti_off, shadowOf(menuItem(R.id.action_favorite).getIcon()).getCreatedFromResId());

        tapMenu(R.id.action_favorite);
        // The favourite asks for confirmation first; its positive button sends the change, then
        // settle() lets the reply arrive.
        runner.settle();
        ((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        runner.settle();

        // Recorded by the store's code, which the profile form matches.
        assertEquals("BG01", runner.server.getState().findCustomerByEmail("anna.rossi@example.com")
                .getAsJsonObject("customer").get("favoriteStore").getAsString());
        assertEquals(R.drawable.preferiti_on, shadowOf(menuItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        assertEquals(runner.app.getString(R.string.STORES_change_favorite_success), ShadowToast.getTextOfLatestToast());

        // Opening the store again from its tile builds a new detail screen, which still shows the
        // filled star.
        tapTile("Our store in Bergamo");
        assertEquals(R.drawable.preferiti_on, shadowOf(menuItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheStoreText() throws Exception {
        startAt(BERGAMO);
        Activity stores = openStores();
        tapRow((ListView) stores.findViewById(R.id.storesList), 0);

        tapMenu(R.id.menu_item_share);
        Intent share = started();

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(BERGAMO_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aStoreThatLeftTheChainCanNeitherBeFavouredNorOpened() throws Exception {
        startAt(BERGAMO);
        Activity stores = openStores();
        tapRow((ListView) stores.findViewById(R.id.storesList), 0);
        // The store is removed on the server only after its detail is open, so the screen still
        // shows it while the server no longer knows it.
        runner.server.getState().getStores().remove(0);

        tapMenu(R.id.action_favorite);
        runner.settle();
        ((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        runner.settle();
        // Favouring the removed store shows the error text and leaves the star empty.
        assertTrue(runner.texts().contains(runner.app.getString(R.string.STORES_change_favorite_error)));
        assertEquals(R.drawable.preferiti_off, shadowOf(menuItem(R.id.action_favorite).getIcon()).getCreatedFromResId());

        runner.dialog().dismiss();
        // runner.activity still points at the detail screen, so it is moved back to the stores
        // screen before its list is tapped.
        runner.activity = stores;
        tapRow((ListView) stores.findViewById(R.id.storesList), 0);
        // The tap keeps the stores screen in front and shows the no-detail error instead of
        // opening the store.
        assertEquals(StoresActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains(runner.app.getString(R.string.STORES_no_detail_error)));
    }

    @Test
    public void storesAreListedWhenAPinImageFailsToLoad() throws Exception {
        // Pointing the pin image attachment at a missing path before start means the setup the app
        // loads already refers to it.
        for (JsonElement attachment : runner.server.getState().getSetup("ExampleSetup").getAsJsonArray("attachments"))
            if (attachment.getAsJsonObject().get("code").getAsString().equals("PinStoreImage"))
                attachment.getAsJsonObject().addProperty("url", "/missing/pin_store.png");
        startAt(BERGAMO);

        openStores();

        // The failed image leaves no dialog open, and the stores are still listed in the usual
        // order.
        assertNull(runner.dialog());
        assertEquals(Arrays.asList("Bergamo Centro", "Lecco", "Monza", "Milano Duomo", "Brescia", "Como Lago"),
                listed((ListView) runner.activity.findViewById(R.id.storesList)));
    }

    @Test
    public void favouriteStaysFilledWhenTheMenuIsRebuilt() throws Exception {
        startAt(BERGAMO);
        tapTile("Our store in Bergamo");
        tapMenu(R.id.action_favorite);
        runner.settle();
        ((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        runner.settle();

        // Invalidating the options menu makes the activity build it again; the star must still be
        // filled once the menu is rebuilt.
        runner.activity.invalidateOptionsMenu();
        runner.settle();

        assertEquals(R.drawable.preferiti_on, shadowOf(menuItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void pinDownloadsLeaveNoVolleyThreadsRunning() throws Exception {
        startAt(BERGAMO);
        // Counted after start, so any Volley threads the login and dashboard left behind are in
        // the baseline.
        int before = volleyThreads();

        openStores();
        // The 500 ms pause gives the threads that fetched the pins time to end before they are
        // counted again.
        Thread.sleep(500);

        assertEquals(before, volleyThreads());
    }

    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley.")) count++;
        return count;
    }

    @Test
    public void withoutAKnownPositionTheStoresScreenAsksForUpdatesWhileItIsShown() throws Exception {
        startAt(null);
        openStores();
        LocationManager manager = (LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE);
        Fragment stores = fragment();
        // With no fix known, the stores fragment itself is registered as a location listener.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(stores));

        // Pausing the screen removes the listener and resuming adds it back, so updates are only
        // asked for while the screen is shown.
        runner.controller().pause();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(stores));
        runner.controller().resume();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(stores));
    }
}
