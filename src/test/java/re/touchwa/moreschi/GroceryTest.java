/*
 * Exercises grocery lists under Robolectric. openLists and openList log Anna in through
 * SplashActivity, launch GroceryListsActivity, and keep the lists and detail activities in fields.
 * When a screen finishes itself, returnTo passes its result by hand to the saved caller and makes
 * that caller current again, so later steps act on it. The view helpers read what is shown by
 * walking only the visible views, while customers reads what the backend state saved. Each test
 * changes that state or works the screens, then checks texts, row order, visibility, toasts and
 * dialogs.
 */
package re.touchwa.moreschi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.activity.grocery.CreateGroceryActivity;
import re.touchwa.moreschi.activity.grocery.GroceryAddProductActivity;
import re.touchwa.moreschi.activity.grocery.GroceryDetailActivity;
import re.touchwa.moreschi.activity.grocery.GroceryListsActivity;
import re.touchwa.moreschi.activity.grocery.GroceryScanCodeActivity;

/**
 * Grocery lists (G1-G11): Anna, logged in silently, opens her lists as the GroceryList tile does
 * and works on them; the backend replacement keeps the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class GroceryTest {

    private static final String ANNA = "anna.rossi@example.com";
    private AppRunner runner;
    /**
     * The lists and detail screens, saved so that returnTo and back can pass results to them after
     * a child screen finishes.
     */
    private Activity lists;
    private Activity detail;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // Stops the runner's backend after every test.
        runner.server.stop();
    }

    @Test
    public void listsOfTheCustomerShowAndNoneShowsTheEmptyView() throws Exception {
        openLists();
        assertTrue(runner.texts().containsAll(Arrays.asList("Weekly shopping", "Birthday party")));
        // Only lists shared with Anna appear; Garden must not.
        assertFalse(runner.texts().contains("Garden"));

        JsonArray all = runner.server.getState().getGroceryLists();
        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited.
        for (int i = all.size() - 1; i >= 0; i--) {
            // A list is dropped when the JSON text of its customers array contains Anna's address.
            if (all.get(i).getAsJsonObject().getAsJsonArray("customers").toString().contains(ANNA)) all.remove(i);
        }
        // Relaunching loads the lists again, now with none left for her.
        runner.launch(GroceryListsActivity.class);

        assertTrue(runner.texts().contains(runner.app.getString(R.string.grocery_no_lists)));
        assertEquals(View.GONE, runner.activity.findViewById(R.id.groceryLists).getVisibility());
    }

    @Test
    public void newListKeepsValidDistinctSharesShowsAndOpensAndANamelessOneIsRefused() throws Exception {
        openLists();
        menu();
        assertEquals(CreateGroceryActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains(ANNA));

        // Submitting without a name shows an error dialog and creates nothing: the backend still
        // holds its 3 lists.
        runner.click(R.id.submit);
        assertTrue(runner.texts().contains(runner.app.getString(R.string.GROCERY_ERROR_no_name_list)));
        runner.dialog().dismiss();
        assertEquals(3, runner.server.getState().getGroceryLists().size());

        type(R.id.listName, "Camping");
        // Of these four entries two are kept: the malformed address is refused, and the upper-case
        // copy of luca's address counts as a duplicate.
        for (String address : new String[]{"luca.neri@example.com", "not an address", "LUCA.NERI@example.com", "sara@example.com"}) {
            type(R.id.shareEditText, address);
            runner.click(R.id.addShare);
        }
        assertEquals(2, ((ViewGroup) runner.activity.findViewById(R.id.contentContainer)).getChildCount());
        runner.click(R.id.submit);
        // Creating finishes the form, and its result makes the lists screen open the new list's
        // detail.
        returnTo(lists);

        assertEquals(GroceryDetailActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().contains("Camping - 0 " + runner.app.getString(R.string.GROCERY_DETAIL_articles)));
        // Anna is stored first, followed by the shares in the order they were added.
        assertEquals("[\"" + ANNA + "\",\"luca.neri@example.com\",\"sara@example.com\"]", customers("Camping"));
        assertTrue(texts(lists).contains("Camping"));
    }

    @Test
    public void renamedAndResharedListShowsItsNewName() throws Exception {
        openList("Weekly shopping");
        runner.click(R.id.editButton);
        assertEquals(CreateGroceryActivity.class, runner.activity.getClass());
        assertTrue(runner.texts().containsAll(Arrays.asList("Weekly shopping", ANNA, "marco.bianchi@example.com")));

        // Removes the first share in the view tree; the customers check at the end shows it was
        // marco.bianchi's.
        runner.click(runner.activity.findViewById(R.id.deleteEmail));
        type(R.id.shareEditText, "sara@example.com");
        runner.click(R.id.addShare);
        type(R.id.listName, "Weekly groceries");
        runner.click(R.id.submit);
        returnTo(detail);
        assertTrue(runner.texts().contains("Weekly groceries - 3 " + runner.app.getString(R.string.GROCERY_DETAIL_articles)));

        // Going back from the detail returns to the lists, which now show only the new name.
        back(lists);
        assertTrue(runner.texts().contains("Weekly groceries"));
        assertFalse(runner.texts().contains("Weekly shopping"));
        assertEquals("[\"" + ANNA + "\",\"sara@example.com\"]", customers("Weekly groceries"));
    }

    @Test
    public void listIsDeletedOnlyAfterTheConfirmation() throws Exception {
        openLists();

        swipeAndTapTrash("Weekly shopping");
        // The swipe reveals the row's trash button; the delete confirmation must show before
        // anything is removed.
        assertTrue(runner.texts().contains(runner.app.getString(R.string.GROCERY_LISTS_delete_message)));
        ((MaterialDialog) runner.dialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        runner.settle();
        // Cancelling keeps the list.
        assertTrue(runner.texts().contains("Weekly shopping"));

        swipeAndTapTrash("Weekly shopping");
        ((MaterialDialog) runner.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        runner.settle();
        assertFalse(runner.texts().contains("Weekly shopping"));
        assertTrue(runner.texts().contains("Birthday party"));
    }

    @Test
    public void listShowsActiveAndPurchasedItemsAndTheCountInItsTitle() throws Exception {
        openList("Weekly shopping");

        assertTrue(runner.texts().contains("Weekly shopping - 3 " + runner.app.getString(R.string.GROCERY_DETAIL_articles)));
        // Items not yet bought are in activeList, bought ones in inactiveList, and the reactivate
        // control shows while any item is bought.
        assertEquals(Arrays.asList("Whole milk 1 l 2", "Basil 1"), rows(R.id.activeList));
        assertEquals(Arrays.asList("Wholemeal bread 500 g 1"), rows(R.id.inactiveList));
        assertEquals(View.VISIBLE, runner.activity.findViewById(R.id.reactiveContainer).getVisibility());
    }

    @Test
    public void productIsAddedByFreeTextAndOneAlreadyInTheListAsksForTheQuantity() throws Exception {
        openList("Birthday party");

        addProduct();
        // A product picked from the search and cleared with the X is forgotten.
        pickFromSearch("juice", "Apple juice 1 l");
        runner.click(R.id.clearText);
        type(R.id.productName, "Candles");
        // A new free-text product defaults to quantity 1.
        assertEquals("1", text(R.id.productQuantity));
        runner.click(R.id.cartButton);
        returnTo(detail);
        assertEquals(Arrays.asList("Candles 1"), rows(R.id.activeList));
        // With a single item, the title uses the singular article string.
        assertTrue(runner.texts().contains("Birthday party - 1 " + runner.app.getString(R.string.GROCERY_DETAIL_article)));

        addProduct();
        // The same name in lower case still counts as already present and brings up the quantity
        // dialog.
        type(R.id.productName, "candles");
        runner.click(R.id.cartButton);
        MaterialDialog dialog = (MaterialDialog) runner.dialog();
        assertTrue(runner.texts().contains(runner.app.getString(R.string.GROCERY_ADD_PRODUCT_already_present)));
        dialog.getInputEditText().setText("12");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        runner.settle();
        returnTo(detail);
        // The quantity entered replaces the old one: 12, not 1 + 12.
        assertEquals(Arrays.asList("Candles 12"), rows(R.id.activeList));
    }

    @Test
    public void productIsAddedFromTheCatalogueSearchAndFromTheHistory() throws Exception {
        openList("Birthday party");

        addProduct();
        Dialog search = pickFromSearch("juice", "Orange juice 1 l");
        assertFalse(search.isShowing());
        // Picking a product closes the search dialog and locks the name field to the catalogue
        // product.
        assertFalse(field(R.id.productName).isEnabled());
        runner.click(R.id.cartButton);
        returnTo(detail);

        addProduct();
        runner.click(R.id.productHistory);
        List<String> history = runner.texts();
        // The history lists products used before, including the orange juice just added.
        assertTrue(history.containsAll(Arrays.asList("Parmesan cheese 200 g", "Basil", "Orange juice 1 l")));
        tapItem(runner.dialog().findViewById(R.id.productsListView), "Parmesan cheese 200 g");
        runner.click(R.id.cartButton);
        returnTo(detail);

        // Items are listed in the order they were added.
        assertEquals(Arrays.asList("Orange juice 1 l 1", "Parmesan cheese 200 g 1"), rows(R.id.activeList));
    }

    @Test
    public void scannedProductCodeFindsTheProductAndAddsIt() throws Exception {
        openList("Birthday party");
        addProduct();
        scanAppleJuiceIntoTheCart(runner.activity);
    }

    /** Scans the apple juice's code on the add screen add, and puts the product found in the cart. */
    private void scanAppleJuiceIntoTheCart(Activity add) {
        runner.click(R.id.scannerProduct);
        assertEquals(GroceryScanCodeActivity.class, runner.activity.getClass());
        // The scanner library hands over what the camera decoded.
        BarcodeView scanner = runner.activity.findViewById(R.id.scanPreview);
        // Posts the library's decode-succeeded message, carrying an EAN-13 result, to the
        // BarcodeView's private result handler, as the camera decoder would, so no camera is
        // needed.
        Message.obtain((Handler) ReflectionHelpers.getField(scanner, "resultHandler"), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("8001000000054", null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        runner.settle();
        // The scan screen finishes itself, and its result fills in the add screen's product name.
        returnTo(add);

        assertEquals("Apple juice 1 l", text(R.id.productName));
        runner.click(R.id.cartButton);
        returnTo(detail);
        assertEquals(Arrays.asList("Apple juice 1 l 1"), rows(R.id.activeList));
    }

    @Test
    public void itemQuantityIsChanged() throws Exception {
        openList("Weekly shopping");

        // The row's quantity button opens the add screen for editing.
        runner.click(row("Whole milk 1 l").findViewById(R.id.editProductQuantity));
        assertEquals(GroceryAddProductActivity.class, runner.activity.getClass());
        assertFalse(field(R.id.productName).isEnabled());
        assertEquals(View.GONE, runner.activity.findViewById(R.id.searchProduct).getVisibility());
        // While editing, the name is locked, search is hidden and the current quantity of 2 is
        // filled in.
        assertEquals("2", text(R.id.productQuantity));
        type(R.id.productQuantity, "6");
        runner.click(R.id.cartButton);
        returnTo(detail);

        assertEquals(Arrays.asList("Whole milk 1 l 6", "Basil 1"), rows(R.id.activeList));
    }

    @Test
    public void itemTickedAndUntickedMovesBetweenTheSections() throws Exception {
        openList("Weekly shopping");

        // Ticking moves milk from active to bought, where it is listed ahead of the bread already
        // there.
        runner.click(row("Whole milk 1 l").findViewById(R.id.enableButton));
        assertEquals(Arrays.asList("Basil 1"), rows(R.id.activeList));
        assertEquals(Arrays.asList("Whole milk 1 l 2", "Wholemeal bread 500 g 1"), rows(R.id.inactiveList));
        assertEquals(runner.app.getString(R.string.GROCERY_DETAIL_product_purchased), ShadowToast.getTextOfLatestToast());

        runner.click(row("Wholemeal bread 500 g").findViewById(R.id.enableButton));
        // Unticking puts the bread back at the top of the active section.
        assertEquals(Arrays.asList("Wholemeal bread 500 g 1", "Basil 1"), rows(R.id.activeList));
        assertEquals(runner.app.getString(R.string.GROCERY_DETAIL_product_activated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wholeListIsReactivated() throws Exception {
        openList("Weekly shopping");

        runner.click(R.id.reactiveContainer);

        assertEquals(3, rows(R.id.activeList).size());
        assertTrue(rows(R.id.inactiveList).isEmpty());
        // With nothing left bought, the reactivate control goes away.
        assertEquals(View.GONE, runner.activity.findViewById(R.id.reactiveContainer).getVisibility());
        assertEquals(runner.app.getString(R.string.GROCERY_DETAIL_grocery_activated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemIsRemoved() throws Exception {
        openList("Weekly shopping");

        runner.click(row("Basil").findViewById(R.id.deleteButton));

        assertEquals(Arrays.asList("Whole milk 1 l 2"), rows(R.id.activeList));
        // Removing Basil lowers the count in the title from 3 to 2.
        assertTrue(runner.texts().contains("Weekly shopping - 2 " + runner.app.getString(R.string.GROCERY_DETAIL_articles)));
    }

    @Test
    public void changesToAListDeletedMeanwhileShowTheServersError() throws Exception {
        openList("Weekly shopping");
        // Removes the backend's first list while the detail screen is still open on its rows.
        runner.server.getState().getGroceryLists().remove(0);

        runner.click(row("Basil").findViewById(R.id.enableButton));
        // The server's error text shows in a dialog, which is dismissed before the next try.
        assertTrue(runner.texts().contains("Unknown row"));
        runner.dialog().dismiss();

        runner.click(row("Basil").findViewById(R.id.deleteButton));
        assertTrue(runner.texts().contains("Unknown row"));
        // A failed delete leaves the rows as they were.
        assertEquals(Arrays.asList("Whole milk 1 l 2", "Basil 1"), rows(R.id.activeList));
    }

    // --- steps a person takes ---

    private void openLists() throws Exception {
        // The splash logs in with the stored credentials before the lists open.
        runner.storeCustomer(ANNA, "Password1");
        runner.launch(SplashActivity.class);
        // The GroceryList tile opens the lists with no extras.
        lists = runner.launch(GroceryListsActivity.class);
    }

    private void openList(String name) throws Exception {
        openLists();
        tapItem(runner.activity.findViewById(R.id.groceryLists), name);
        assertEquals(GroceryDetailActivity.class, runner.activity.getClass());
        // Saved so returnTo can bring the detail back after the add or edit screens finish.
        detail = runner.activity;
    }

    /** The add item of the detail's menu. */
    private void addProduct() {
        menu();
        assertEquals(GroceryAddProductActivity.class, runner.activity.getClass());
    }

    private void menu() {
        Toolbar toolbar = runner.activity.findViewById(R.id.appToolbar);
        // Menu.FIRST is the id of the item these tests open: create on the lists screen, add on
        // the detail screen.
        toolbar.getMenu().performIdentifierAction(Menu.FIRST, 0);
        runner.settle();
    }

    /** The shown activity has finished itself: its result goes to the caller, shown again. */
    private void returnTo(Activity caller) {
        Activity done = runner.activity;
        // The child must have finished itself before its result is passed on.
        assertTrue(done.isFinishing());
        // receiveResult gives the caller the intent the child was started with, plus the child's
        // result code and data, as its result callback expects.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The caller becomes the current activity, so texts, click and dialog act on it next.
        runner.activity = caller;
        runner.settle();
    }

    private void back(Activity caller) {
        runner.activity.onBackPressed();
        returnTo(caller);
    }

    private void swipeAndTapTrash(String name) {
        ListView list = runner.activity.findViewById(R.id.groceryLists);
        ViewGroup row = (ViewGroup) child(list, name);
        // Starts the touch at three quarters of the row's width and half its height, for example x
        // = 300 on a row 400 wide.
        int[] at = {row.getLeft() + row.getWidth() * 3 / 4, row.getTop() + row.getHeight() / 2};
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Five moves of 60 px to the left, 20 ms apart, then a release 300 px left at 120 ms: a
        // quick leftward swipe.
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, at[0] - step * 60, at[1], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, at[0] - 300, at[1], 0));
        runner.settle();
        // The row's second child is the swipe menu, which must now be visible; its first child is
        // the trash button.
        View menu = row.getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        runner.click(((ViewGroup) menu).getChildAt(0));
    }

    private void tapItem(ListView list, String text) {
        View row = child(list, text);
        // Reports the row's adapter position and id, as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        runner.settle();
    }

    private static View child(ViewGroup group, String text) {
        // Checks the visible texts of each direct child; only whole-text matches count.
        for (int i = 0; i < group.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(group.getChildAt(i), texts);
            if (texts.contains(text)) return group.getChildAt(i);
        }
        throw new AssertionError("No row " + text);
    }

    private View row(String name) {
        // Searches the active section first, then the bought one, by exact product name.
        for (int section : new int[]{R.id.activeList, R.id.inactiveList}) {
            ViewGroup rows = runner.activity.findViewById(section);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.productName)).getText().toString().equals(name)) {
                    return rows.getChildAt(i);
                }
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** "name quantity" of each row of a section. */
    private List<String> rows(int section) {
        List<String> shown = new ArrayList<>();
        ViewGroup rows = runner.activity.findViewById(section);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // For example, name "Whole milk 1 l" and quantity "2" give "Whole milk 1 l 2".
            shown.add(((TextView) row.findViewById(R.id.productName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.productQuantity)).getText());
        }
        return shown;
    }

    /** Searches the catalogue for the query and picks the product; returns the search dialog. */
    private Dialog pickFromSearch(String query, String product) {
        runner.click(R.id.searchProduct);
        Dialog search = runner.dialog();
        type(search.findViewById(R.id.searchText), query);
        runner.click(search.findViewById(R.id.searchButton));
        tapItem(search.findViewById(R.id.productsListView), product);
        // Returned so the caller can check that the dialog closed after the pick.
        return search;
    }

    private void type(int id, String text) {
        type(runner.activity.findViewById(id), text);
    }

    private void type(View field, String text) {
        // Writes into the inner EditText even when given its Material wrapper.
        field(field).setText(text);
        runner.settle();
    }

    private String text(int id) {
        return field(id).getText().toString();
    }

    private EditText field(int id) {
        return field(runner.activity.findViewById(id));
    }

    /** The text field itself, inside a Material one. */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Looks only one level down, so a text field nested deeper is not found.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof EditText) return (EditText) ((ViewGroup) view).getChildAt(i);
        }
        throw new AssertionError("No text field");
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and all their children are skipped, so the list holds only what is on
        // screen; the tests that check something is absent rely on this.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private String customers(String listName) {
        for (JsonElement list : runner.server.getState().getGroceryLists()) {
            JsonObject object = list.getAsJsonObject();
            // Returns, as JSON text, the customers array of the first list with that name, or null
            // when no list has it.
            if (object.get("name").getAsString().equals(listName)) return object.get("customers").toString();
        }
        return null;
    }

    @Test
    public void listNamesTakeTheSetupsTextColour() throws Exception {
        openLists();

        ListView list = runner.activity.findViewById(R.id.groceryLists);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.groceryName);
        // The list name takes its text colour from the setup, white here.
        assertEquals(Color.WHITE, name.getCurrentTextColor());
    }

    @Test
    public void listWithoutRowsShowsNoArticles() throws Exception {
        openList("Birthday party");
        assertTrue(runner.texts().contains("Birthday party - 0 " + runner.app.getString(R.string.GROCERY_DETAIL_articles)));
    }

    @Test
    public void searchInTheDialogWithOneMatchPicksItAndClosesTheDialog() throws Exception {
        openList("Birthday party");
        addProduct();
        runner.click(R.id.searchProduct);
        Dialog search = runner.dialog();

        type(search.findViewById(R.id.searchText), "parmesan");
        runner.click(search.findViewById(R.id.searchButton));

        // A single match is picked without a tap: the dialog closes and the product name is filled
        // in.
        assertFalse(search.isShowing());
        assertEquals("Parmesan cheese 200 g", text(R.id.productName));
    }

    @Test
    public void resultsReachTheGroceryScreensAfterTheyAreRecreated() throws Exception {
        openLists();
        // Each recreate returns the new instance, which replaces the saved one so that results
        // reach it.
        lists = runner.recreate();
        menu();
        type(R.id.listName, "Camping");
        runner.click(R.id.submit);
        returnTo(lists);
        assertEquals(GroceryDetailActivity.class, runner.activity.getClass());

        detail = runner.recreate();
        addProduct();
        // The add screen is recreated too before the scan, so the scan's result has to reach the
        // new add screen.
        scanAppleJuiceIntoTheCart(runner.recreate());
    }
}
