/*
 * Runs the app's content screens end to end under Robolectric through AppRunner, against the local
 * backend replacement. setUp stores a seeded customer and launches the splash screen, so the
 * silent login ends on the dashboard. Each test then fires a dashboard tile through the app's own
 * tile request class and inspects the screen that follows. Helpers read texts from list rows and
 * view trees, click rows as the list would, and wait for images that load off the main looper.
 * Several tests stop or restart the server partway through to reach the cached and error paths,
 * and tearDown ends the Facebook login and stops the server.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.activity.main.CustomPageDetailActivity;
import re.touchwa.moreschi.activity.main.CustomPagesActivity;
import re.touchwa.moreschi.activity.main.FriendsListActivity;
import re.touchwa.moreschi.activity.main.NewsActivity;
import re.touchwa.moreschi.activity.main.NewsDetailActivity;
import re.touchwa.moreschi.activity.main.PromotionDetailActivity;
import re.touchwa.moreschi.activity.main.PromotionsActivity;
import re.touchwa.moreschi.fragment.DashboardFragment;
import re.touchwa.moreschi.model.AuthenticationToken;
import re.touchwa.moreschi.model.Tile;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRTileRequests;
import re.touchwa.moreschi.util.Utils;

/** News, promotions, custom pages, Facebook friends and ranking, web tiles and PDF documents. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Each test gets a new runner with its own server; its activity field always points at the
     * screen settle last launched.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // The customer must be stored before the launch, because the splash screen logs in
        // silently only when it finds the stored user and credentials.
        runner.storeCustomer("anna.rossi@example.com", "Password1");
        runner.launch(SplashActivity.class);
        // tapWithoutSettling casts runner.activity to the dashboard, so every tile tap must happen
        // while this screen is still on top.
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    @After
    public void tearDown() throws Exception {
        // Logging out clears the SDK's current access token, so that a later Facebook test does
        // not start already signed in.
        LoginManager.getInstance().logOut();
        runner.server.stop();
    }

    @Test
    public void newsTileListsTheNewsOfItsTokenAndPullToRefreshAsksAgain() throws Exception {
        tap("News");

        assertEquals(NewsActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().containsAll(Arrays.asList("New store in Milano", "Double points weekend")));
        // This title belongs to the backend's seed but is not among the news of this tile, so its
        // absence checks that the list keeps to the tile's token.
        assertFalse(runner.texts().contains("Our annual report"));

        // The page is added after the first load, so only a second request can make it appear in
        // the list.
        runner.server.getState().getPages("News", "").add(JsonParser.parseString(
                "{'token':'N004','group':'news','title':'Late opening on Friday','text':'','attachments':[]}"));
        SwipeRefreshLayout swipe = runner.activity.findViewById(R.id.swipeRefreshLayout);
        // The listener field is private to the library, so reflection reaches it; calling
        // onRefresh directly runs what a finished pull gesture would run, without simulating the
        // drag.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        runner.settle();

        // The toast is shown on a successful refresh, so its text also checks that the second
        // request went through.
        assertEquals(runner.app.getString(R.string.NEWS_updated), ShadowToast.getTextOfLatestToast());
        // rowTexts inflates every row from the adapter, so the new page counts even if the list
        // has not laid it out.
        assertTrue(rowTexts(R.id.listView).contains("Late opening on Friday"));
    }

    @Test
    public void newsRowOpensTheArticleWithTitleImageAndText() throws Exception {
        tap("News");

        clickRow(R.id.listView, "New store in Milano");

        assertEquals(NewsDetailActivity.class, runner.activity.getClass());
        assertArticle("New store in Milano", "Our new store in Via Roma opens on Saturday.");
        assertImageShown();
    }

    @Test
    public void newsTileOfOneArticleOpensIt() throws Exception {
        // A tile that holds one article skips the list and opens the article directly.
        tap("Double points");

        assertEquals(NewsDetailActivity.class, runner.activity.getClass());
        assertArticle("Double points weekend", "Every purchase earns double points this weekend.");
        assertImageShown();
    }

    @Test
    public void promotionsPagerShowsEachPromotionOfItsToken() throws Exception {
        tap("Offers");

        assertEquals(PromotionsActivity.class, runner.activity.getClass());
        // The adapter count equals the number of promotions under the tile's token; the third
        // seeded promotion is excluded.
        assertEquals(2, ((ViewPager) runner.activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(runner.texts().containsAll(Arrays.asList("20% off fresh fruit", "Two for one on pasta")));
        assertFalse(runner.texts().contains("Free toy for young members"));
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.circleIndicator).getVisibility());
    }

    @Test
    public void promotionPageOpensItsDetail() throws Exception {
        tap("Offers");

        // The click is sent to the parent of the title text, the page layout, rather than to the
        // text view itself.
        runner.click((View) find(runner.activity.findViewById(R.id.viewPager), "Two for one on pasta").getParent());

        assertEquals(PromotionDetailActivity.class, runner.activity.getClass());
        assertArticle("Two for one on pasta", "Buy two packs and pay for one.");
        assertImageShown();
    }

    @Test
    public void promotionTileOfOnePromotionOpensIt() throws Exception {
        tap("Fresh fruit");

        assertEquals(PromotionDetailActivity.class, runner.activity.getClass());
        assertArticle("20% off fresh fruit", "Show your card at the checkout until the end of the month.");
        assertImageShown();
    }

    @Test
    public void customPagesListOpensAPageDetail() throws Exception {
        tap("Info");
        assertEquals(CustomPagesActivity.class, runner.activity.getClass());

        clickRow(R.id.listView, "Contact us");

        assertEquals(CustomPageDetailActivity.class, runner.activity.getClass());
        assertArticle("Contact us", "Write to help@example.com.");
    }

    @Test
    public void customPagesStayListedFromTheCacheWhenTheBackendIsNotReached() throws Exception {
        tap("Info");
        // The first visit filled the cache; stopping the server makes the relaunch below depend on
        // that cache alone.
        runner.server.stop();

        // The content token must match the one the tile used, or the cache lookup would find a
        // different list.
        runner.launch(new Intent(runner.app, CustomPagesActivity.class).putExtra("contentToken", "info"));

        assertTrue(runner.texts().contains(runner.app.getString(R.string.errorMainContent)));
        // The cached rows keep the order in which the backend first listed them.
        assertEquals(Arrays.asList("How the programme works", "Contact us"), rowTexts(R.id.listView));
    }

    @Test
    public void facebookSignInLinksTheAccountAndListsTheFriends() throws Exception {
        tap("Friends");
        assertEquals(FriendsListActivity.class, runner.activity.getClass());
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.facebookButtonContainer).getVisibility());

        // After this click the SDK holds a current access token, whose user id the server must now
        // have linked to the seeded customer.
        runner.click(R.id.facebookButton);

        String facebookId = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals("CUST-0001-8f41c2", runner.server.getState().findCustomerByAuthToken("Facebook", facebookId)
                .getAsJsonObject("customer").get("token").getAsString());
        // The same id must also be saved among the authentication tokens of the Realm user.
        assertEquals(facebookId, storedFacebookToken());
        assertEquals(View.GONE, runner.activity.findViewById(R.id.facebookButtonContainer).getVisibility());
        assertEquals(Arrays.asList("Sara Gallo", "Luca Neri"), rowTexts(R.id.friendList));
    }

    @Test
    public void withoutFriendsTheSetupMessageShows() throws Exception {
        // Removing the friends entry from the seeded customer makes the friends request come back
        // empty.
        runner.server.getState().findCustomerByEmail("anna.rossi@example.com").remove("facebookFriends");
        tap("Friends");

        runner.click(R.id.facebookButton);

        assertTrue(runner.texts().contains("None of your friends is in the programme yet."));
    }

    @Test
    public void rankingTabListsFriendsAndCustomerByPointsHighestFirst() throws Exception {
        tap("Friends");
        runner.click(R.id.facebookButton);

        TabLayout tabs = runner.activity.findViewById(R.id.segmentedTab);
        // Selecting the tab at index 1 switches the list to the ranking; settle lets the adapter
        // change take effect.
        tabs.getTabAt(1).select();
        runner.settle();

        // Each ranking row gives three texts, position, name and points, and the customer is
        // ranked among the friends by points, highest first.
        assertEquals(Arrays.asList("1", "Luca Neri", "340 punti", "2", "Anna Rossi", "120 punti", "3", "Sara Gallo", "45 punti"),
                rowTexts(R.id.friendList));
    }

    @Test
    public void inviteFriendsOpensTheAppInviteDialog() throws Exception {
        tap("Friends");
        runner.click(R.id.facebookButton);

        // performClick is used rather than runner.click, because settle would launch the started
        // intent and drain the queue this test reads next.
        runner.activity.findViewById(R.id.addFriend).performClick();

        Intent invite = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookAccountOfAnotherCustomerIsRefusedAndTheLoginButtonStays() throws Exception {
        // Writing a user id into the SDK's preferences before the tap makes the login use an
        // account that the server links to a different customer.
        runner.app.getSharedPreferences("com.facebook.sdk", 0).edit().putString("userId", "100000000000401").commit();
        tap("Friends");

        runner.click(R.id.facebookButton);

        assertTrue(runner.texts().contains("This Facebook account is linked to another customer"));
        assertNull(storedFacebookToken());
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.facebookButtonContainer).getVisibility());
    }

    @Test
    public void facebookLinkTheBackendNoLongerHasIsDropped() throws Exception {
        tap("Friends");
        runner.click(R.id.facebookButton);
        // The restarted server has a fresh state, so the link made by the click above no longer
        // exists there.
        runner.restartServer();

        runner.launch(FriendsListActivity.class);

        // A dropped link must not cause an error dialog; the stored token is removed instead.
        assertNull(runner.dialog());
        assertNull(storedFacebookToken());
        assertTrue(runner.texts().contains("None of your friends is in the programme yet."));
    }

    @Test
    public void webViewAndViewTilesOpenACustomTab() throws Exception {
        // Each intent is read right after its tap, before any settle, because settle would launch
        // it and empty the queue.
        tapWithoutSettling("Online shop");
        Intent shop = shadowOf(runner.app).getNextStartedActivity();
        tapWithoutSettling("Help");
        Intent help = shadowOf(runner.app).getNextStartedActivity();
        runner.settle();

        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.example.com/offers", shop.getDataString());
        // The custom tabs session extra is what tells the intent apart from a plain browser view.
        assertTrue(shop.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("https://help.example/faq", help.getDataString());
        boolean observed = false;
        // The backend records an observation for the web tile, and its data field holds the
        // address as a JSON-quoted string without the scheme.
        for (JsonObject observation : runner.server.getState().getObservations())
            observed |= observation.get("code").getAsString().equals("WebView")
                    && observation.get("data").getAsString().equals("\"www.example.com/offers\"");
        assertTrue(observed);
    }

    @Test
    public void pdfTileDownloadsTheDocumentAndShowsIt() throws Exception {
        // Checking that the file is absent first shows that the file compared at the end came from
        // this tile's download.
        assertNull(Utils.getFileFromName(runner.app, "catalogue.pdf"));

        tap("Catalogue");

        assertEquals(PdfViewerActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("catalogue.pdf"));
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, runner.activity.findViewById(R.id.progressView).getVisibility());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The document is fetched straight from the server and compared byte for byte with the
        // copy the app saved in its files directory.
        try (InputStream in = new URL("http://127.0.0.1:" + runner.server.getPort() + "/docs/catalogue.pdf").openStream()) {
            for (int b = in.read(); b != -1; b = in.read()) pdf.write(b);
        }
        assertArrayEquals(pdf.toByteArray(),
                Files.readAllBytes(new File(runner.app.getFilesDir(), "catalogue.pdf").toPath()));
    }

    /** The detail screen shows the title and the HTML text. */
    private void assertArticle(String title, String text) {
        assertTrue(runner.texts().contains(title));
        WebView web = runner.activity.findViewById(R.id.twrWebView);
        // The detail screen loads its HTML through loadDataWithBaseURL, which the WebView shadow
        // records, so the text is checked in the loaded markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
    }

    private void assertImageShown() throws InterruptedException {
        // The image comes through Volley's own threads, which settle() does not watch.
        ImageView image = runner.activity.findViewById(R.id.newsImage);
        // The wait lasts at most 50 rounds of 100 ms, about 5 seconds, idling the main looper each
        // round so that the image callback posted there can run.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
    }

    /** The facebook token of the stored customer, or null. */
    private static String storedFacebookToken() {
        String token = null;
        // findFirst expects the user that setUp stored; if several Facebook tokens exist, the last
        // one listed wins.
        for (AuthenticationToken t : Realm.getDefaultInstance().where(User.class).findFirst().getAuthenticationTokens())
            if (t.getTokenType().equals("Facebook")) token = t.getmToken();
        return token;
    }

    /**
     * Taps the dashboard tile of the setup with that title, as its card's click listener does (the
     * grid itself comes with the tile refresh of the dashboard issue), and lets the app settle.
     */
    private void tap(String title) throws Exception {
        tapWithoutSettling(title);
        runner.settle();
    }

    private void tapWithoutSettling(String title) throws Exception {
        // The tiles come from the setup that the app stored during the dashboard load, and each
        // tile is matched on the value of its title object.
        JSONArray tiles = Utils.getInstance(runner.app).getJSONArrayFromKeyInSetup("tiles");
        for (int i = 0; i < tiles.length(); i++) {
            if (tiles.getJSONObject(i).getJSONObject("title").getString("value").equals(title)) {
                Tile tile = new Tile();
                tile.setTile(tiles.getJSONObject(i));
                // The dashboard fragment in the detail container is handed to the request just as
                // the dashboard would hand it; this cast fails if another screen is on top.
                DashboardFragment dashboard = (DashboardFragment) ((DashboardActivity) runner.activity)
                        .getSupportFragmentManager().findFragmentById(R.id.detail_container);
                // The request acts as soon as it is constructed, so nothing more needs to be
                // called on it.
                new TWRTileRequests(runner.activity, dashboard, tile, Utils.getInstance(runner.app));
                return;
            }
        }
        // Only an exact title match counts, so a misspelt tile fails loudly instead of doing
        // nothing.
        throw new AssertionError("No tile " + title);
    }

    /**
     * The search is depth first and returns the first exact match; unlike collect, it also looks
     * at views that are not visible.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The visible texts of every row of the list, in order. */
    private List<String> rowTexts(int listId) {
        ListView list = runner.activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Passing null as the recycled view makes the adapter inflate a new row for every
        // position, including rows the list has not laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) collect(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children, so only texts a user
        // could see are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private void clickRow(int listId, String title) {
        ListView list = runner.activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, title) != null) {
                // performItemClick calls the list's item click listener with the freshly built
                // row, and settle then follows the activity it starts.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                runner.settle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    public void cachedNewsRowOpensWhenTheBackendIsNotReached() throws Exception {
        tap("News");
        runner.server.stop();

        // The title and the empty content token match the key under which the news pages are
        // stored in the server state, and therefore in the cache.
        runner.launch(new Intent(runner.app, NewsActivity.class).putExtra("title", "News").putExtra("contentToken", ""));
        clickRow(R.id.listView, "New store in Milano");

        assertEquals(NewsDetailActivity.class, runner.activity.getClass());
    }

    @Test
    public void cachedCustomPageOpensWhenTheBackendIsNotReached() throws Exception {
        tap("Info");
        runner.server.stop();

        runner.launch(new Intent(runner.app, CustomPagesActivity.class).putExtra("contentToken", "info"));
        clickRow(R.id.listView, "Contact us");

        assertEquals(CustomPageDetailActivity.class, runner.activity.getClass());
    }

    @Test
    public void failedPullToRefreshOfCustomPagesStopsTheSpinner() throws Exception {
        tap("Info");
        runner.server.stop();
        SwipeRefreshLayout swipe = runner.activity.findViewById(R.id.swipeRefreshLayout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        // Calling onRefresh directly does not start the spinner, so it is set first; the assertion
        // then shows that the failure path turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        runner.settle();

        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void promotionsStayShownAndCachedWhenTheBackendIsNotReached() throws Exception {
        tap("Offers");
        runner.server.stop();

        runner.launch(new Intent(runner.app, PromotionsActivity.class).putExtra("contentToken", "offers"));

        assertEquals(2, ((ViewPager) runner.activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Besides the pager, the promotions must remain in the application's list after the failed
        // request.
        assertEquals(2, ((TWRApplication) runner.app).getPromotionArrayList().size());
    }

    @Test
    public void failedFriendsRequestShowsItsErrorOnce() throws Exception {
        tap("Friends");
        runner.click(R.id.facebookButton);
        runner.server.stop();

        runner.launch(FriendsListActivity.class);

        int errors = 0;
        // Every dialog shown during the test is counted, so a second dialog with the same error
        // would make the count 2.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (find(dialog.getWindow().getDecorView(), runner.app.getString(R.string.general_error)) != null) errors++;
        assertEquals(1, errors);
    }

    @Test
    public void rankingTabsShowWhenTheSetupShowsPoints() throws Exception {
        tap("Friends");

        // No Facebook login is needed here; the setup alone decides whether the ranking tabs show.
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.segmentedTabContainer).getVisibility());
    }

    @Test
    public void recycledNewsRowWithoutImageShowsNoImage() throws Exception {
        // The page is added before the tap so the list has a third row, the one without
        // attachments.
        runner.server.getState().getPages("News", "").add(JsonParser.parseString(
                "{'token':'N004','group':'news','title':'Late opening on Friday','text':'','attachments':[]}"));
        tap("News");
        ListView list = runner.activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(R.id.newsImage);
        // Row 0 carries an image, loaded on Volley's threads, so this waits up to about 5 seconds
        // for it as assertImageShown does.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        // Passing row 0 back as the recycled view for position 2 copies how the list reuses rows,
        // so the old image must be cleared.
        list.getAdapter().getView(2, row, list);

        assertNull(image.getDrawable());
    }

    @Test
    public void customPageDetailOpensWithTheTransitionOfItsImage() throws Exception {
        tap("Info");
        // The list screen is kept because clickRow settles and replaces runner.activity with the
        // detail screen.
        android.app.Activity pages = runner.activity;

        clickRow(R.id.listView, "Contact us");

        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(pages).getNextStartedActivityForResult();
        assertEquals(CustomPageDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        // A non-null options bundle shows that the detail was started with the image transition
        // options.
        assertNotNull(opened.options);
    }
}
