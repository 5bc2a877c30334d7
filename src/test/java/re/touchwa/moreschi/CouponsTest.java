/*
 * Robolectric tests that log a stored customer into the app and check the coupon, gift card,
 * benefit and barcode scan screens against the runner's backend server. Each test gets a new
 * AppRunner and stored credentials in setUp, and the server is stopped in tearDown. Most tests
 * first change the server's JSON records, then open a screen through the splash launch and
 * dashboard. They then read the shown texts, the open dialog or view contents. The helpers type
 * into fields, click adapter items without laid-out rows, and post decoded barcodes to the
 * scanner's result handler.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import re.touchwa.moreschi.activity.DashboardActivity;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.extra.LaunchWebView;
import re.touchwa.moreschi.activity.main.AddCouponActivity;
import re.touchwa.moreschi.activity.main.AddGiftCardActivity;
import re.touchwa.moreschi.activity.main.BarcodeScanActivity;
import re.touchwa.moreschi.activity.main.BenefitDetailActivity;
import re.touchwa.moreschi.activity.main.BenefitsActivity;
import re.touchwa.moreschi.activity.main.CouponsActivity;
import re.touchwa.moreschi.activity.main.GiftCardActivity;
import re.touchwa.moreschi.model.Coupon;

/** Coupons, gift cards, benefits and the barcode scan (jobs C1-C9), as Anna of the seed. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * Customer token that the server's coupon records hold for the stored customer; later tests
     * compare a record against it, or write it into one to bind a coupon.
     */
    private static final String ANNA = "CUST-0001-8f41c2";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // Stored before each test so the splash launch in open can log in silently.
        runner.storeCustomer("anna.rossi@example.com", "Password1");
    }

    @After
    public void tearDown() {
        // Stopping the server after every test means each test starts on the fresh server state
        // built in setUp.
        runner.server.stop();
    }

    /** Starts the app (silent login, setup) and opens the screen its tile opens. */
    private Activity open(Class<? extends Activity> screen) {
        runner.launch(SplashActivity.class);
        // Fails here if login or setup did not reach the dashboard, so later checks never run
        // against the wrong screen.
        assertEquals(DashboardActivity.class, runner.activity.getClass());
        return runner.launch(new Intent(runner.activity, screen));
    }

    private void type(int field, String text) {
        ((EditText) runner.activity.findViewById(field)).setText(text);
    }

    private static void tap(AdapterView<?> list, int position) {
        // Builds a row through the adapter instead of reading a laid-out child, so any position
        // can be clicked; the position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void clickItem(int list, int position) {
        tap((AdapterView<?>) runner.activity.findViewById(list), position);
        // Settling after the click lets the screen or dialog it opens appear before the caller
        // checks.
        runner.settle();
    }

    /**
     * Linear search by the "code" field. It returns the live JsonObject, so edits change the
     * server state, and an unknown code fails with that code as the message.
     */
    private JsonObject record(Iterable<JsonElement> records, String code) {
        for (JsonElement record : records)
            if (record.getAsJsonObject().get("code").getAsString().equals(code)) return record.getAsJsonObject();
        throw new AssertionError(code);
    }

    @Test
    public void couponsListShowsOnlyTheCustomersCoupons() {
        open(CouponsActivity.class);

        assertTrue(runner.texts().contains("10 euro off your next shopping"));
        // These texts belong to coupons in the server state that this customer's list must not
        // show.
        assertFalse(runner.texts().contains("Two coffee packs for one"));
        assertFalse(runner.texts().contains("20% off garden plants"));
    }

    @Test
    public void noCouponsShowsTheSetupsEmptyMessage() {
        // Clearing the token unbinds WELCOME10 from the customer, which must leave the list empty
        // and show the setup's message.
        record(runner.server.getState().getCoupons(), "WELCOME10").addProperty("customerToken", "");

        open(CouponsActivity.class);

        assertTrue(runner.texts().contains("You have no coupons yet."));
    }

    @Test
    public void tappingACouponShowsItsCodeTextAndBarcode() {
        open(CouponsActivity.class);

        clickItem(R.id.listView, 0);

        assertTrue(runner.texts().contains("10 euro off your next shopping"));
        assertTrue(runner.texts().contains("Codice: 9900000010"));
        // The coupon text is loaded into a WebView as data, so the shadow's last
        // loadDataWithBaseURL call is what gets checked.
        WebView text = runner.dialog().findViewById(R.id.textContent);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("at least 50 euro"));
        assertNotNull(((ImageView) runner.dialog().findViewById(R.id.cardImage)).getDrawable());
    }

    @Test
    public void addedCouponIsBoundAndThenListed() {
        open(CouponsActivity.class);
        shadowOf(runner.activity).clickMenuItem(R.id.addCoupon);
        runner.settle();
        assertEquals(AddCouponActivity.class, runner.activity.getClass());

        // The spaces around the code check that the input is trimmed before lookup, since the
        // record found afterwards is SPRING20.
        type(R.id.couponCodeText, " SPRING20 ");
        runner.click(R.id.addCouponButton);

        assertTrue(runner.texts().contains(runner.app.getString(R.string.OTHERS_coupons_correctly_added)));
        assertEquals(ANNA, record(runner.server.getState().getCoupons(), "SPRING20").get("customerToken").getAsString());
        // Reopening the list shows what the server now holds for the customer.
        runner.launch(new Intent(runner.activity, CouponsActivity.class));
        assertTrue(runner.texts().contains("20% off garden plants"));
    }

    @Test
    public void unknownBoundOrEmptyCouponCodesAreRefused() {
        // The add screen is opened straight after the splash launch, with no dashboard check.
        runner.launch(SplashActivity.class);
        runner.launch(new Intent(runner.activity, AddCouponActivity.class));

        type(R.id.couponCodeText, "NOPE");
        runner.click(R.id.addCouponButton);
        assertTrue(runner.texts().contains("Unknown coupon code: NOPE"));
        runner.dialog().dismiss();

        // COFFEE2X1 is already bound in the server state, so adding it is refused.
        type(R.id.couponCodeText, "COFFEE2X1");
        runner.click(R.id.addCouponButton);
        assertTrue(runner.texts().contains("This coupon has already been added"));
        runner.dialog().dismiss();

        // Blank input must fail on the field itself: no dialog, only the MANDATORY error on the
        // EditText.
        type(R.id.couponCodeText, "  ");
        runner.click(R.id.addCouponButton);
        assertNull(runner.dialog());
        assertEquals(runner.app.getString(R.string.MANDATORY),
                ((EditText) runner.activity.findViewById(R.id.couponCodeText)).getError().toString());
    }

    /** Hands the scanner a decoded code as its camera decoder does. */
    private void scan(String code) {
        BarcodeView scanner = runner.activity.findViewById(R.id.scanPreview);
        // The BarcodeView's private resultHandler field is read by reflection, as the test cannot
        // reach it otherwise.
        android.os.Handler results = ReflectionHelpers.getField(scanner, "resultHandler");
        // A zxing_decode_succeeded message carrying an EAN-13 result with no raw bytes, points or
        // bitmap takes the same path as a real decode.
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        runner.settle();
    }

    @Test
    public void scannedBarcodeShowsThePageTheBackendReturns() {
        open(BarcodeScanActivity.class);

        // A code the server knows, so the result WebView becomes visible with the returned page.
        scan("8001234567897");

        WebView page = runner.activity.findViewById(R.id.scanResult);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Extra virgin olive oil"));
    }

    @Test
    public void unknownScannedBarcodeShowsTheScanErrorAndScanningGoesOn() {
        open(BarcodeScanActivity.class);

        // An unknown code gives the scan error dialog; the second scan, after dismissing it,
        // proves scanning resumes.
        scan("123");
        assertTrue(runner.texts().contains(runner.app.getString(R.string.barcodescan_error)));
        runner.dialog().dismiss();

        scan("8001234567897");
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.scanResult).getVisibility());
    }

    @Test
    public void giftCardsPagerShowsBalanceAndTransactions() {
        open(GiftCardActivity.class);

        // At first the customer has one gift card, with a balance of 35.5 and two transactions.
        assertEquals(1, ((ViewPager) runner.activity.findViewById(R.id.giftViewPager)).getAdapter().getCount());
        assertTrue(runner.texts().contains("Credito: 35.5 €"));
        assertTrue(runner.texts().containsAll(java.util.Arrays.asList("02-11-2026", "Milano Via Roma", "50 EUR")));
        assertEquals(2, ((AdapterView<?>) runner.activity.findViewById(R.id.cardTransactions)).getCount());
    }

    @Test
    public void tappingAGiftCardShowsItsCodeAndBarcode() {
        open(GiftCardActivity.class);

        runner.click(R.id.giftImageContainer);

        assertTrue(runner.texts().contains("Gift card Christmas"));
        assertTrue(runner.texts().contains("Codice: 7700000010018"));
        assertNotNull(((ImageView) runner.dialog().findViewById(R.id.cardImage)).getDrawable());
    }

    @Test
    public void addedGiftCardIsBoundAndShownInThePager() {
        open(GiftCardActivity.class);
        // The gift card screen uses the same addCoupon menu id, but it must open
        // AddGiftCardActivity.
        shadowOf(runner.activity).clickMenuItem(R.id.addCoupon);
        runner.settle();
        assertEquals(AddGiftCardActivity.class, runner.activity.getClass());

        // An unknown code is refused first; then GC-2002 is bound, and the pager grows from 1 to 2
        // cards.
        type(R.id.giftCardCodeText, "GC-0000");
        runner.click(R.id.addGiftCardButton);
        assertTrue(runner.texts().contains("Unknown gift card code: GC-0000"));
        runner.dialog().dismiss();

        type(R.id.giftCardCodeText, "GC-2002");
        runner.click(R.id.addGiftCardButton);
        assertTrue(runner.texts().contains(runner.app.getString(R.string.GIFT_correctly_added)));

        runner.launch(new Intent(runner.activity, GiftCardActivity.class));
        assertEquals(2, ((ViewPager) runner.activity.findViewById(R.id.giftViewPager)).getAdapter().getCount());
    }

    @Test
    public void benefitsGridTellsWhatTheBalanceReaches() {
        open(BenefitsActivity.class);

        // A reached benefit shows "disponibile", the other shows how many points are missing (180
        // here).
        assertTrue(runner.texts().contains("5 euro voucher: disponibile"));
        assertTrue(runner.texts().contains("15% off one purchase: mancano 180 punti"));
    }

    @Test
    public void benefitOpensItsDetailOrItsWebPage() {
        open(BenefitsActivity.class);
        // The grid activity is kept because clickItem moves runner.activity to the detail screen.
        Activity grid = runner.activity;

        clickItem(R.id.benefitsGrid, 0);
        assertEquals(BenefitDetailActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("5 euro voucher"));

        // The second cell is tapped on the old grid; it starts LaunchWebView, which is built by
        // hand so its setup starts the activity with the reward's URL.
        tap((AdapterView<?>) grid.findViewById(R.id.benefitsGrid), 1);
        Intent web = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(LaunchWebView.class.getName(), web.getComponent().getClassName());
        Robolectric.buildActivity(LaunchWebView.class, web).setup();
        Intent tab = shadowOf(runner.app).getNextStartedActivity();
        assertEquals("http://rewards.example/discount15", tab.getDataString());
    }

    @Test
    public void discountCouponShowsItsDiscount() {
        open(CouponsActivity.class);

        // The discount is shown as an amount with one decimal and its currency.
        assertTrue(runner.texts().contains("Discount 10.0 EUR"));
    }

    @Test
    public void recycledCouponRowWithoutAttachmentsShowsNoImage() throws Exception {
        // Binding SPRING20 too gives the list two rows: one coupon with an image and SPRING20
        // without attachments.
        record(runner.server.getState().getCoupons(), "SPRING20").addProperty("customerToken", ANNA);

        assertNull(imageOfRowRecycledForSpring20());
    }

    @Test
    public void recycledCouponRowWithAnAttachmentWithoutUrlShowsNoImage() throws Exception {
        JsonObject spring = record(runner.server.getState().getCoupons(), "SPRING20");
        spring.addProperty("customerToken", ANNA);
        // An attachment object with no fields, so no url.
        spring.getAsJsonArray("attachments").add(new JsonObject());

        assertNull(imageOfRowRecycledForSpring20());
    }

    /** Binds the row of the coupon with an image, waits for it, then binds that row to SPRING20. */
    private Drawable imageOfRowRecycledForSpring20() throws InterruptedException {
        open(CouponsActivity.class);
        AdapterView<?> list = runner.activity.findViewById(R.id.listView);
        // No row order is assumed: spring is SPRING20's position, and 1 - spring is the other
        // coupon's; e.g. if item 0 is SPRING20, the image row is 1.
        int spring = ((Coupon) list.getAdapter().getItem(0)).getCode().equals("SPRING20") ? 0 : 1;
        // A null convertView makes the adapter build a new row for the coupon that has an image.
        View row = list.getAdapter().getView(1 - spring, null, list);
        ImageView image = row.findViewById(R.id.backgroundImage);
        // Polls up to 50 times, 100 ms apart, idling the main looper each time, so the image load
        // has about 5 s to land.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // Passing row as convertView makes the adapter rebind that recycled row to SPRING20; the
        // caller asserts its old image was cleared.
        list.getAdapter().getView(spring, row, list);
        return image.getDrawable();
    }

    @Test
    public void benefitCellsAreColouredByWhatTheBalanceReaches() {
        open(BenefitsActivity.class);
        AdapterView<?> grid = runner.activity.findViewById(R.id.benefitsGrid);

        // A reached benefit's cell uses the primary alpha-60 colour, and one not reached uses
        // black alpha-60.
        assertEquals(runner.app.getColor(R.color.color_primary_alpha_60), ((ColorDrawable) grid.getAdapter()
                .getView(0, null, grid).findViewById(R.id.targetContainer).getBackground()).getColor());
        assertEquals(runner.app.getColor(R.color.black_alpha_60), ((ColorDrawable) grid.getAdapter()
                .getView(1, null, grid).findViewById(R.id.targetContainer).getBackground()).getColor());
    }

    @Test
    public void couponAndGiftCardShownWhenTheScreenTurnsAreClosedAndOpenAgain() {
        open(CouponsActivity.class);
        clickItem(R.id.listView, 0);
        // After recreation the coupon dialog must not come back, and a new tap must open it again.
        runner.recreate();
        assertNull(runner.dialog());
        clickItem(R.id.listView, 0);
        assertTrue(runner.texts().contains("Codice: 9900000010"));

        // open runs the splash launch again, starting from the recreated coupon screen.
        open(GiftCardActivity.class);
        runner.click(R.id.giftImageContainer);
        runner.recreate();
        assertNull(runner.dialog());
        runner.click(R.id.giftImageContainer);
        assertTrue(runner.texts().contains("Codice: 7700000010018"));
    }
}
