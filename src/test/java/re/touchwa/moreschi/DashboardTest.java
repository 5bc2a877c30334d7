/*
 * Robolectric tests of the dashboard built from the server's setup. They cover the tile count and
 * sizes, text colour, badges and slider, refresh after a backend change, the command each tile or
 * slider page runs, offline behaviour and a tabbed setup. Helpers find views by their exact text,
 * walking the window's view tree. From that text they climb to a clickable ancestor or grid cell,
 * then collect the next started intent by idling the main looper and polling. Tests change server
 * state or shared preferences before launching or refreshing.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.activity.grocery.GroceryListsActivity;
import re.touchwa.moreschi.activity.main.BarcodeScanActivity;
import re.touchwa.moreschi.activity.main.BenefitsActivity;
import re.touchwa.moreschi.activity.main.CouponsActivity;
import re.touchwa.moreschi.activity.main.CustomPagesActivity;
import re.touchwa.moreschi.activity.main.CustomerProfileActivity;
import re.touchwa.moreschi.activity.main.FriendsListActivity;
import re.touchwa.moreschi.activity.main.GiftCardActivity;
import re.touchwa.moreschi.activity.main.NewsActivity;
import re.touchwa.moreschi.activity.main.NewsDetailActivity;
import re.touchwa.moreschi.activity.main.ProgramsActivity;
import re.touchwa.moreschi.activity.main.PromotionDetailActivity;
import re.touchwa.moreschi.activity.main.PromotionsActivity;
import re.touchwa.moreschi.activity.main.PurchasesActivity;
import re.touchwa.moreschi.activity.main.StoreDetailActivity;
import re.touchwa.moreschi.activity.main.StoresActivity;
import re.touchwa.moreschi.dialog.UserCardCodeDialog;
import re.touchwa.moreschi.fragment.main.EmptyFragment;
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;

/** The dashboard: tiles and slider, refresh, tile commands, the tabbed home. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        runner.storeCustomer("anna.rossi@example.com", "Password1");
    }

    @After
    public void tearDown() {
        runner.server.stop();
    }

    @Test
    public void dashboardShowsTheSetupTitleTilesOfEverySizeBadgesAndSlider() {
        runner.launch(SplashActivity.class);

        assertEquals(DashboardActivity.class, runner.activity.getClass());
        assertEquals("Example Loyalty", ((AppCompatActivity) runner.activity).getSupportActionBar().getTitle());
        GridLayout grid = runner.activity.findViewById(R.id.gridLayout);
        // The seeded ExampleSetup yields 21 grid cells.
        assertEquals(21, grid.getChildCount());
        // Tile sizes are fractions of the screen width: a 2-column span is w wide and a 1-row span
        // is w / 2 high, so a 2x1 tile is w by w / 2.
        int w = runner.activity.getResources().getDisplayMetrics().widthPixels;
        assertSize(tile("My card"), w, w / 2);            // 2x1
        assertSize(tile("Points"), w / 2, w);             // 1x2
        assertSize(tile("News"), w / 2, w / 2);           // 1x1
        // This 2x2 tile has no title, so it is found by its grid index.
        assertSize(grid.getChildAt(4), w, w);             // 2x2, which has no title
        assertEquals(Color.rgb(255, 220, 0), text("News").getCurrentTextColor());
        assertEquals("Show it at the checkout", ((TextView) tile("My card").findViewById(R.id.subtitleTop1)).getText().toString());
        assertNotNull(((ImageView) tile("News").findViewById(R.id.background)).getDrawable());
        // Badges: the points of both programs, the news, the offers, the info pages, one coupon.
        ImageView badge = tile("Points").findViewById(R.id.imageBottom);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getDrawable());
        // 135 is the sum of both programs' points; the refresh test below turns it into 315 by
        // setting the first program to 300, so the other holds 15 and the first held 120.
        assertEquals("135", badgeCount(tile("Points")));
        assertEquals("2", badgeCount(tile("News")));
        assertEquals("2", badgeCount(tile("Offers")));
        assertEquals("1", ((TextView) grid.getChildAt(4).findViewById(R.id.numItemTextTop)).getText().toString());
        assertEquals(View.GONE, tile("Profile").findViewById(R.id.imageBottom).getVisibility());
        // The slider above the grid.
        ViewPager slider = runner.activity.findViewById(R.id.viewPager);
        assertEquals(5, slider.getAdapter().getCount());
        assertTrue(runner.texts().contains("This month's offers"));
    }

    @Test
    public void refreshAsksTheBackendAgainAndRebuildsTheGrid() {
        runner.launch(SplashActivity.class);
        // The first program of the stored customer's live JSON; editing it changes what the server
        // returns on refresh.
        JsonObject program = runner.server.getState().findCustomerByEmail("anna.rossi@example.com")
                .getAsJsonObject("customer").getAsJsonArray("programs").get(0).getAsJsonObject();
        program.addProperty("pointsBalance", 300);

        Toolbar toolbar = runner.activity.findViewById(R.id.appToolbar);
        // Runs the refresh menu action as a tap on the toolbar item would.
        toolbar.getMenu().performIdentifierAction(R.id.refreshDashboard, 0);
        runner.settle();

        GridLayout grid = runner.activity.findViewById(R.id.gridLayout);
        // The grid must still have 21 cells: the rebuild replaces the cells and does not add to
        // them.
        assertEquals(21, grid.getChildCount());
        assertEquals("315", badgeCount(tile("Points")));
        assertEquals(5, ((ViewPager) runner.activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void eachTileCommandOpensItsScreenOrDialog() throws Exception {
        runner.launch(SplashActivity.class);

        // tap returns the started intent, so extras such as title and contentToken can be checked
        // as well.
        Intent news = tap("News");
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("News", news.getStringExtra("title"));
        assertEquals(PromotionsActivity.class.getName(), tap("Offers").getComponent().getClassName());
        assertEquals(PromotionsActivity.class.getName(), tap("This month's offers").getComponent().getClassName());
        Intent info = tap("Info");
        assertEquals(CustomPagesActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("info", info.getStringExtra("contentToken"));
        assertOpens(GiftCardActivity.class, "Gift cards");
        assertOpens(BenefitsActivity.class, "Rewards");
        assertOpens(StoresActivity.class, "Stores");
        assertOpens(StoresActivity.class, "Find a store");
        assertOpens(CustomerProfileActivity.class, "Profile");
        assertOpens(BarcodeScanActivity.class, "Scan a coupon");
        assertOpens(PurchasesActivity.class, "Purchases");
        assertOpens(GroceryListsActivity.class, "Shopping lists");
        assertOpens(FriendsListActivity.class, "Friends");
        Intent pdf = tap("Catalogue");
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("catalogue.pdf", pdf.getStringExtra("FILE_NAME"));
        assertEquals("https://www.example.com", tap("Our website").getDataString());
        assertEquals("http://www.example.com/app", tap("Discover the app").getDataString());
        GridLayout grid = runner.activity.findViewById(R.id.gridLayout);
        // The untitled 2x2 tile has no text to find, so its cardView is clicked directly.
        grid.getChildAt(4).findViewById(R.id.cardView).performClick();
        assertEquals(CouponsActivity.class.getName(), started().getComponent().getClassName());

        // My card starts no activity; it shows UserCardCodeDialog tagged "CARD" in the content
        // fragment's child manager.
        assertNull(tap("My card"));
        assertTrue(content().getChildFragmentManager().findFragmentByTag("CARD") instanceof UserCardCodeDialog);
    }

    @Test
    public void commandsThatAskTheBackendFirstOpenTheirScreens() {
        runner.launch(SplashActivity.class);

        // These commands query the backend before starting, which is why started polls with real
        // sleeps.
        assertOpens(NewsDetailActivity.class, "New store in Milano");
        assertOpens(PromotionDetailActivity.class, "20% off fresh fruit");
        assertOpens(StoreDetailActivity.class, "Our store in Bergamo");
        assertOpens(ProgramsActivity.class, "Points");
    }

    @Test
    public void withNoNetworkACheckedCommandShowsTheErrorAndOpensNothing() {
        runner.launch(SplashActivity.class);
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test models being offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Offline, News starts nothing and shows the no-network dialog.
        assertNull(tap("News"));
        assertTrue(runner.texts().contains(runner.app.getString(R.string.ERROR_no_network)));
        // The shopping lists work offline.
        runner.dialog().dismiss();
        assertOpens(GroceryListsActivity.class, "Shopping lists");
    }

    @Test
    public void tabbedHomeShowsItsTilesTheCardWithItsBarcodeOnTabZeroAndEmptyPagesOnTheOthers() {
        // The setup name is stored in SHARED_DEFINES before launch, so the dashboard builds the
        // TabSetup home.
        runner.app.getSharedPreferences("SHARED_DEFINES", 0).edit().putString("setup", "TabSetup").commit();

        runner.launch(SplashActivity.class);

        assertEquals(DashboardActivity.class, runner.activity.getClass());
        assertEquals("Example Tabs", ((AppCompatActivity) runner.activity).getSupportActionBar().getTitle());
        assertEquals(6, ((GridLayout) runner.activity.findViewById(R.id.gridLayout)).getChildCount());
        TabLayout tabs = runner.activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(5, tabs.getTabCount());
        // Tabs 1 to 4 must each show an EmptyFragment in the content container.
        for (int i = 1; i < 5; i++) {
            tabs.getTabAt(i).view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(content() instanceof EmptyFragment);
        }
        // Offline the card shows the stored customer without asking the backend.
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tabs.getTabAt(0).view.performClick();
        runner.settle();
        assertTrue(content() instanceof FidelityCardFragment);
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        // The card's barcode, of the setup's type: a square QR code.
        runner.click(R.id.cardButton);
        Bitmap barcode = ((BitmapDrawable) ((ImageView) runner.dialog().findViewById(R.id.cardImage)).getDrawable()).getBitmap();
        // The setup's barcode type is a QR code, so the bitmap must be square.
        assertEquals(barcode.getWidth(), barcode.getHeight());
    }

    private Fragment content() {
        return ((AppCompatActivity) runner.activity).getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    private void assertOpens(Class<?> target, String title) {
        Intent intent = tap(title);
        assertNotNull(title + " opened nothing", intent);
        // The title is the failure message, naming the tile that opened the wrong screen.
        assertEquals(title, target.getName(), intent.getComponent().getClassName());
    }

    /** Taps the tile or slider page that shows text; returns the activity it starts, or null. */
    private Intent tap(String text) {
        View view = text(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        return started();
    }

    /** Waits a while for the next started activity, which is not launched. */
    private Intent started() {
        // Up to 60 rounds, each idling the looper for 50 ms and then sleeping 50 ms, so work on
        // other threads has about 6 s to start an activity; an interrupt returns null.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(runner.app).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private TextView text(String text) {
        // Searching from the decor view also covers the slider pages, the toolbar and the tabs.
        TextView found = find(runner.activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static TextView find(View view, String text) {
        // Whole-text, exact match, depth-first; the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The grid cell that holds the text. */
    private View tile(String text) {
        View view = text(text);
        while (!(view.getParent() instanceof GridLayout)) view = (View) view.getParent();
        return view;
    }

    private static void assertSize(View tile, int width, int height) {
        // Checks the layout params set by the dashboard, not measured sizes.
        assertEquals(width, tile.getLayoutParams().width);
        assertEquals(height, tile.getLayoutParams().height);
    }

    private static String badgeCount(View tile) {
        return ((TextView) tile.findViewById(R.id.numItemTextBottom)).getText().toString();
    }

    @Test
    public void refreshPutsATallLastTileBackInItsRow() {
        com.google.gson.JsonArray tiles = runner.server.getState().getSetup("ExampleSetup").getAsJsonArray("tiles");
        while (tiles.size() > 2) tiles.remove(2); // "My card" (2x1), then "Points" (1x2) in column 0
        runner.launch(SplashActivity.class);
        // The row spec before refresh; refresh must lay the tiles out again in the same rows.
        GridLayout.Spec row = ((GridLayout.LayoutParams) tile("My card").getLayoutParams()).rowSpec;

        refresh();

        assertEquals(row, ((GridLayout.LayoutParams) tile("My card").getLayoutParams()).rowSpec);
    }

    @Test
    public void refreshWithATileOfNoTypeShowsTheErrorAndStopsTheSpinner() {
        runner.launch(SplashActivity.class);
        // A tile object with no fields, so it has no type; refresh must show errorMainContent,
        // stop the spinner and hide the slider container.
        runner.server.getState().getSetup("ExampleSetup").getAsJsonArray("tiles").add(new JsonObject());

        refresh();

        assertTrue(runner.texts().contains(runner.app.getString(R.string.errorMainContent)));
        assertTrue(!((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) runner.activity.findViewById(R.id.refresher)).isRefreshing());
        // refreshTile emptied the pager; no blank slider card is left.
        assertEquals(View.GONE, runner.activity.findViewById(R.id.viewPagerContainer).getVisibility());
    }

    private void refresh() {
        Toolbar toolbar = runner.activity.findViewById(R.id.appToolbar);
        // The same menu action as tapping refresh, followed by settling so the rebuilt grid can be
        // read.
        toolbar.getMenu().performIdentifierAction(R.id.refreshDashboard, 0);
        runner.settle();
    }
}
