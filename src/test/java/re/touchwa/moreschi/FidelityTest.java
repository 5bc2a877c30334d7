/*
 * Drives the loyalty screens under Robolectric against the backend replacement held by AppRunner.
 * Each test edits that backend's customer or setup JSON and logs a customer in through
 * SplashActivity. It then runs a dashboard tile the way a tap would, and checks the activity,
 * dialog or stored records that result. startAs must come before tapTile, because tapTile casts
 * the current activity to DashboardActivity. Barcodes are checked by taking the bitmap out of the
 * card dialog and decoding it with ZXing, and dates are built with daysAgo so the expected texts
 * follow the current day.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rey.material.widget.ProgressView;

import io.realm.Realm;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.main.FidelityPagerActivity;
import re.touchwa.moreschi.activity.main.ProgramsActivity;
import re.touchwa.moreschi.activity.main.PurchasesActivity;
import re.touchwa.moreschi.model.Statement;
import re.touchwa.moreschi.model.Tile;
import re.touchwa.moreschi.request.TWRTileRequests;
import re.touchwa.moreschi.util.Utils;

/** The loyalty card, points and programs, statements, purchases and the card lock (F1-F5). */
@RunWith(RobolectricTestRunner.class)
public class FidelityTest {

    /**
     * Customers the backend state holds; startAs pairs ANNA with Password1 and SARA with
     * Password5.
     */
    private static final String ANNA = "anna.rossi@example.com";
    private static final String SARA = "sara.gallo@example.com";

    /**
     * Built anew in setUp for every test, so each test starts from its own runner and server.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, and stops that test's backend.
        runner.server.stop();
    }

    @Test
    public void loyaltyCardTileShowsNameNumberAndBarcodeOfTheSetupFormat() throws Exception {
        startAs(ANNA, "Password1");

        tapTile("LoyaltyCard");

        assertTrue(runner.texts().contains("Anna Rossi"));
        assertTrue(runner.texts().contains("Carta n. 2900000000017"));
        Bitmap barcode = barcode();
        // A linear code is wider than it is tall; the QR test below checks for equal sides
        // instead.
        assertTrue(barcode.getWidth() > barcode.getHeight());
        // Decoding shows the image is a readable CODE_128 that carries the card number, not just
        // any picture.
        Result read = read(barcode);
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals("2900000000017", read.getText());
    }

    @Test
    public void withOneProgramPointsOpensItsCardWhoseButtonShowsASquareQrCode() throws Exception {
        // Removing the second program leaves one, so the Points tile skips the program list and
        // opens the card pager directly.
        customer(ANNA).getAsJsonArray("programs").remove(1);
        // The setup's BarcodeType decides which symbology is drawn on the card.
        runner.server.getState().getSetup("ExampleSetup").addProperty("BarcodeType", "QR_CODE");
        startAs(ANNA, "Password1");

        tapTile("Points");
        assertEquals(FidelityPagerActivity.class, runner.activity.getClass());
        runner.click(R.id.cardButton);

        Bitmap barcode = barcode();
        assertEquals(barcode.getWidth(), barcode.getHeight());
        Result read = read(barcode);
        assertEquals(BarcodeFormat.QR_CODE, read.getBarcodeFormat());
        assertEquals("2900000000017", read.getText());
    }

    @Test
    public void cardButtonWithoutCardCodeShowsTheNoCardMessage() throws Exception {
        customer(ANNA).getAsJsonArray("programs").remove(1);
        // With the card code blanked, the card button must show the no-card text and open no
        // dialog.
        customer(ANNA).addProperty("cardCode", "");
        startAs(ANNA, "Password1");
        tapTile("Points");

        runner.click(R.id.cardButton);

        assertNull(runner.dialog());
        assertTrue(runner.texts().contains(runner.app.getString(R.string.ALERT_no_card)));
    }

    @Test
    public void pointsListsTheProgramsAndATapOpensThatProgram() throws Exception {
        startAs(ANNA, "Password1");

        tapTile("Points");
        assertEquals(ProgramsActivity.class, runner.activity.getClass());
        List<String> texts = runner.texts();
        // Each program shows its name and balance: POINTS with 120, KIDS with 15.
        assertTrue(texts.containsAll(java.util.Arrays.asList("POINTS", "120", "KIDS", "15")));

        ListView list = runner.activity.findViewById(R.id.programsList);
        // Taps the second row, KIDS; getView builds a fresh row view only to pass it to
        // performItemClick.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        runner.settle();

        assertEquals(FidelityPagerActivity.class, runner.activity.getClass());
        // The pager opens on the program that was tapped, not on the first one.
        assertEquals("KIDS", ((FidelityPagerActivity) runner.activity).getSupportActionBar().getTitle());
        assertTrue(runner.texts().contains("35 points to your next reward"));
    }

    @Test
    public void progressToTheNextRewardFollowsTheBalance() throws Exception {
        startAs(SARA, "Password5");

        tapTile("Points");
        assertTrue(runner.texts().contains("155 points to your next reward"));
        // The progress bar shows how far the balance has come toward the next reward.
        assertEquals(0.22f, ((ProgressView) runner.activity.findViewById(R.id.progressView)).getProgress(), 0.001f);

        // Raises the balance in the backend; relaunching the splash reloads the customer, so the
        // tile shows the new figures.
        customer(SARA).getAsJsonArray("programs").get(0).getAsJsonObject().addProperty("pointsBalance", 250);
        runner.launch(SplashActivity.class);
        tapTile("Points");
        assertTrue(runner.texts().containsAll(java.util.Arrays.asList("250", "0 points to your next reward")));
        // At 250 the card reports 0 points left and a full bar.
        assertEquals(1f, ((ProgressView) runner.activity.findViewById(R.id.progressView)).getProgress(), 0.001f);
    }

    @Test
    public void programCardShowsBalanceProgressAndTheLastSixMonthsMovementsAlsoOffline() throws Exception {
        customer(ANNA).getAsJsonArray("programs").remove(1);
        startAs(ANNA, "Password1");

        tapTile("Points");

        List<String> texts = runner.texts();
        assertTrue(texts.contains("120"));
        assertTrue(texts.contains("80 points to your next reward"));
        ProgressView progress = runner.activity.findViewById(R.id.progressView);
        // 120 points with 80 still to go gives 120 / (120 + 80) = 0.6.
        assertEquals(0.6f, progress.getProgress(), 0.001f);
        // the movements of POINTS in the last six months, newest first: +12, the reward, +30
        assertTrue(texts.containsAll(java.util.Arrays.asList("+12", daysAgo(3), "Milano Centro", "-50", "Reward: shopping bag")));
        // The stored count and the listed count agree: each movement kept in Realm gets one row.
        assertEquals(3, Realm.getDefaultInstance().where(Statement.class).findAll().size());
        assertEquals(3, ((ListView) runner.activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(texts.contains("2")); // the benefits badge of POINTS

        // offline the card is built from the stored data, asking the backend nothing
        runner.server.getState().findCustomerByEmail(ANNA).remove("movements");
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Opens the first program's card directly, with position 0 as the pager's extra.
        runner.launch(new Intent(runner.app, FidelityPagerActivity.class).putExtra("position", 0));

        texts = runner.texts();
        // The figures still match even though the backend's movements are gone, so they come from
        // what was stored earlier.
        assertTrue(texts.containsAll(java.util.Arrays.asList("120", "+12", "-50")));
        assertEquals(3, ((ListView) runner.activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void purchasesShowProductsWithDateAndLinks() throws Exception {
        startAs(ANNA, "Password1");

        tapTile("PurchasesList");

        assertEquals(PurchasesActivity.class, runner.activity.getClass());
        List<String> texts = runner.texts();
        assertTrue(texts.contains("Extra virgin olive oil 1 l"));
        // The purchase date is shown with slashes, so the dashes in the dd-MM-yyyy string from
        // daysAgo are replaced to give dd/MM/yyyy.
        assertTrue(texts.contains("Acquistato il " + daysAgo(3).replace('-', '/')));
        assertTrue(texts.contains("Fresh mozzarella 250 g"));
        ListView list = runner.activity.findViewById(R.id.purchasesList);
        View withLinks = list.getAdapter().getView(0, null, list);
        View withoutLinks = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, withLinks.findViewById(R.id.recipeContainer).getVisibility());
        // A purchase without links keeps its recipe area INVISIBLE rather than GONE, so the area
        // still takes up its space in the row.
        assertEquals(View.INVISIBLE, withoutLinks.findViewById(R.id.recipeContainer).getVisibility());

        withLinks.findViewById(R.id.recipeContainer).performClick();
        // getNextStartedActivity consumes the started intent, so each click is checked only
        // against the intent it caused.
        assertEquals("https://shop.example/recipes/bruschetta", shadowOf(runner.app).getNextStartedActivity().getDataString());
        withLinks.findViewById(R.id.topContainer).performClick();
        assertEquals("https://shop.example/products/olive-oil", shadowOf(runner.app).getNextStartedActivity().getDataString());
        withoutLinks.findViewById(R.id.topContainer).performClick();
        // Tapping a row without a product link starts nothing.
        assertNull(shadowOf(runner.app).getNextStartedActivity());
    }

    @Test
    public void withoutPurchasesTheSetupMessageShows() throws Exception {
        // With the purchases key removed, the customer has none.
        runner.server.getState().findCustomerByEmail(ANNA).remove("purchases");
        startAs(ANNA, "Password1");

        tapTile("PurchasesList");

        assertTrue(runner.texts().contains("No movements in the last six months."));
        // The empty message takes the list's place, and the list itself is GONE.
        assertEquals(View.GONE, runner.activity.findViewById(R.id.purchasesList).getVisibility());
    }

    @Test
    public void cardMenuBlocksTheCardAfterConfirmationAndTheBlockedCardStaysBlocked() throws Exception {
        customer(ANNA).getAsJsonArray("programs").remove(1);
        startAs(ANNA, "Password1");
        tapTile("Points");
        // Holds the backend's own record, so cardActive is read after each lock request changes
        // it.
        JsonObject record = runner.server.getState().findCustomerByEmail(ANNA);

        // Cancelling the confirmation must leave the card active.
        lockFromMenu(DialogAction.NEGATIVE);
        assertTrue(record.get("cardActive").getAsBoolean());

        lockFromMenu(DialogAction.POSITIVE);
        assertFalse(record.get("cardActive").getAsBoolean());
        assertTrue(runner.texts().contains(runner.app.getString(R.string.CARD_lock_done)));

        // Locking a card that is already blocked shows the error text instead.
        lockFromMenu(DialogAction.POSITIVE);
        assertTrue(runner.texts().contains(runner.app.getString(R.string.CARD_lock_error)));

        runner.launch(SplashActivity.class);
        // After a fresh start, the login sees the blocked card and says so.
        assertTrue(runner.texts().contains("Your loyalty card is not active"));
    }

    /**
     * Stores the credentials and starts from the splash; the login must land on the dashboard,
     * which tapTile relies on.
     */
    private void startAs(String email, String password) throws Exception {
        runner.storeCustomer(email, password);
        runner.launch(SplashActivity.class);
        assertEquals(DashboardActivity.class, runner.activity.getClass());
    }

    /**
     * The customer object nested in the backend record, which holds cardCode, programs and their
     * balances.
     */
    private JsonObject customer(String email) {
        return runner.server.getState().findCustomerByEmail(email).getAsJsonObject("customer");
    }

    /** Runs what a tap on the dashboard tile of that command runs. */
    private void tapTile(String commandType) throws Exception {
        // Reads the tiles array from the stored setup and copies into the Tile the JSON of the
        // tile with that command type. With several matches the last one wins; with none the Tile
        // stays empty.
        JSONArray tiles = Utils.getInstance(runner.app).getJSONArrayFromKeyInSetup("tiles");
        Tile tile = new Tile();
        for (int i = 0; i < tiles.length(); i++)
            if (tiles.getJSONObject(i).getString("commandType").equals(commandType)) tile.setTile(tiles.getJSONObject(i));
        DashboardActivity dashboard = (DashboardActivity) runner.activity;
        // The request object is built and then dropped: building it with the dashboard and its
        // detail fragment is what carries out the tile's command.
        new TWRTileRequests(dashboard, dashboard.getSupportFragmentManager().findFragmentById(R.id.detail_container), tile, Utils.getInstance(dashboard));
        runner.settle();
    }

    private void lockFromMenu(DialogAction answer) {
        Toolbar toolbar = runner.activity.findViewById(R.id.appToolbar);
        Menu menu = toolbar.getMenu();
        // Finds the lock item by its title and fires it by its id, as a tap would.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(runner.app.getString(R.string.CARD_lock)))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        MaterialDialog confirm = (MaterialDialog) runner.dialog();
        // The confirmation with its question must be showing before the answer is pressed.
        assertTrue(runner.texts().contains(runner.app.getString(R.string.CARD_lock_confirm)));
        confirm.getActionButton(answer).performClick();
        runner.settle();
    }

    private Bitmap barcode() {
        ImageView image = runner.dialog().findViewById(R.id.cardImage);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Reads the barcode drawn in the bitmap, on a white border. */
    private static Result read(Bitmap bitmap) throws Exception {
        // Adds a 20-pixel white margin on every side as a quiet zone: for example, a 300 x 100
        // bitmap becomes a 340 x 140 pixel array.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), border = 20, width = w + 2 * border;
        int[] pixels = new int[width * (h + 2 * border)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        // Copies each bitmap row into the padded array, moved down by border rows and right by
        // border pixels, with width as the stride.
        for (int y = 0; y < h; y++) bitmap.getPixels(pixels, (y + border) * width + border, width, 0, y, w, 1);
        RGBLuminanceSource source = new RGBLuminanceSource(width, h + 2 * border, pixels);
        // HybridBinarizer turns the luminance into black and white. MultiFormatReader tries the
        // formats it knows and throws if nothing decodes, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Day, month and year joined by dashes, in the default locale; the movement list shows its
        // dates in this form.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void cardShownWhenTheScreenTurnsIsClosedAndOpensAgain() throws Exception {
        startAs(ANNA, "Password1");
        tapTile("LoyaltyCard");

        // Recreating the activity, as a screen rotation does, must close the card dialog and leave
        // it closed.
        runner.recreate();
        assertNull(runner.dialog());
        tapTile("LoyaltyCard");
        assertTrue(runner.texts().contains("Carta n. 2900000000017"));
    }
}
