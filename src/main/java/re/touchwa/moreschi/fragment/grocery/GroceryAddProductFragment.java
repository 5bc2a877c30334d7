/*
 * Lets the user add a product row to a grocery list, or change the quantity of a row that already
 * exists. The arguments decide the mode: a grocery JSON and, in edit mode, a product JSON, plus
 * the rows already on the list. In add mode, a product can be typed, picked from a search or
 * history dialog, or found by a scanned code. Each request method records its API name in
 * apiRequested and builds a TWRAsyncTask with this fragment as its Closure. exec then hands the
 * result to handleResponse, which reads it according to that name. A successful add or change sets
 * result 203 and finishes the host activity.
 */
package re.touchwa.moreschi.fragment.grocery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.grocery.GroceryScanCodeActivity;
import re.touchwa.moreschi.adapter.ProductAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Grocery;
import re.touchwa.moreschi.model.Product;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

/**
 * GroceryAddProductFragment handles UI related to add product in user's grocery list
 */
public class GroceryAddProductFragment extends TWRMainFragment implements Closure{

    /**
     * Name of the API call issued last. handleResponse switches on it to decide what the response
     * means, so every request overwrites it and a response is always read as the answer to the
     * newest request.
     */
    public String apiRequested;

    /**
     * Id of the grocery parsed from the arguments; it is the first parameter of every add-row
     * request.
     */
    private String groceryToken;
    private Context mContext;
    private EditText productName, productQuantity;
    private ImageButton clearTextButton;
    /**
     * Set to false only once a product JSON parses in setArguments. False means edit mode: the
     * pickers are hidden and the cart sends a quantity change instead of a new row.
     */
    private boolean isNew = true;
    /**
     * Product picked or being edited. In add mode, null means the row is sent as free text using
     * the typed name.
     */
    private Product product;
    /**
     * Rows already on the list. The cart button checks it for a case-insensitive description match
     * before adding, to avoid duplicates.
     */
    private ArrayList<Product> groceryProductList;
    /**
     * Results shown in the search dialog. setProductArrayList clears and refills this same
     * instance, and the list adapter and item clicks read from it.
     */
    private ArrayList<Product> productArrayList = new ArrayList<>();
    private ListView productsListView;

    private TWRMainActivity mainActivity;
    private AppCompatTextView noProductsFound;
    private int textColor;
    private Utils mUtils;
    private Dialog dialog;
    private TWRAsyncTask asyncTask;
    /**
     * True while the search dialog is showing, so later search or history responses refresh it
     * instead of stacking a second dialog.
     */
    private boolean dialogOpened = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mainActivity = (TWRMainActivity) getActivity();
        mUtils = Utils.getInstance(mContext);
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        String groceryString = arguments.getString("grocery");
        String productString = arguments.getString("product");
        groceryProductList = arguments.getParcelableArrayList("productList");
        try{
            Grocery grocery = new Grocery(new JSONObject(groceryString));
            groceryToken = grocery.id;
            if(productString != null){
                product = new Product(new JSONObject(productString));
                isNew = false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grocery_add_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        productName = view.findViewById(R.id.productName);
        clearTextButton = view.findViewById(R.id.clearText);
        productQuantity = view.findViewById(R.id.productQuantity);
        ImageView cartButton = view.findViewById(R.id.cartButton);

        LinearLayout searchProduct = view.findViewById(R.id.searchProduct);
        LinearLayout scannerProduct = view.findViewById(R.id.scannerProduct);
        LinearLayout productHistory = view.findViewById(R.id.productHistory);

        // In edit mode the name is locked to the product description and only the quantity can
        // change. These setText calls run before the watchers are added, so they do not trigger
        // the quantity default below.
        if (!isNew){
            searchProduct.setVisibility(View.GONE);
            scannerProduct.setVisibility(View.GONE);
            productHistory.setVisibility(View.GONE);

            productName.setText(product.description);
            productName.setEnabled(false);
            productQuantity.setText(product.quantity);
        }

        // When the name becomes non-empty, an empty quantity is filled with "1" and the clear
        // button shown. When the name becomes empty, the quantity is blanked and the button
        // hidden. Example: typing "m" into an empty form sets the quantity to "1".
        productName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    if (productQuantity.length() == 0){
                        productQuantity.setText("1");
                    }

                    if (clearTextButton.getVisibility() != View.VISIBLE){
                        clearTextButton.setVisibility(View.VISIBLE);

                    }
                }else if (s.length() == 0){
                    productQuantity.setText("");

                    clearTextButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The quantity watcher only ever shows the clear button; hiding it is left to the name
        // watcher.
        productQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    if (clearTextButton.getVisibility() != View.VISIBLE){
                        clearTextButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing the name fires the name watcher, which also empties the quantity and hides this
        // button. Editing is re-enabled, including in edit mode; a new row forgets the product
        // picked before.
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productName != null){
                    productName.setText("");
                    productName.setEnabled(true);
                }
                if (isNew) product = null;
            }
        });

        // The cart acts only when a product was picked or a name was typed.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(product != null || !productName.getText().toString().equalsIgnoreCase("")){
                    if(groceryProductList != null){
                        // The loop variable hides the product field, and the local quantity below
                        // hides the quantity field. Only the matching row's values are used here.
                        for(Product product : groceryProductList){
                            // On a case-insensitive description match, the user is offered the
                            // existing row's quantity to edit. The change is sent for that row's
                            // token and no new row is added. In edit mode the name is the
                            // product's own description, so its own row also matches here if it is
                            // in the list.
                            if(product.description.equalsIgnoreCase(productName.getText().toString())){
                                String productQuantity = product.quantity;
                                final String productToken = product.token;
                                utils.createInputDialog(getActivity(), null, getString(R.string.GROCERY_ADD_PRODUCT_already_present), null, productQuantity, getString(R.string.proceed_button_text), getString(R.string.close_button_text), true, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        changeQuantityRequest(input.toString(), productToken);
                                    }
                                }).show();
                                return;
                            }
                        }
                    }

                    createRequest();
                }
            }
        });

        // Opens the dialog in search mode with an empty items array. Nothing is requested until
        // the user submits a query.
        searchProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNew){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("items", new JSONArray());
                        createSearchDialog(jsonObject, "LoyaltyApp_GrocerySearchProduct");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Launches the scanner activity with request code 204.
        scannerProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNew){
                    scannerProductRequest();
                }
            }
        });

        // Fetches the user's product history; the response opens the dialog in title mode.
        productHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNew){
                    productHistoryRequest();
                }
            }
        });
    }

    /**
     * Sends the query text as the only parameter. The response goes through the search branch of
     * handleResponse.
     */
    private void searchProductRequest(String searchText){
        apiRequested = "LoyaltyApp_GrocerySearchProduct";

        final ArrayList<String> params = new ArrayList<>();
        params.add(searchText);

        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GrocerySearchProduct", params));

        asyncTask = new TWRAsyncTask(getActivity(),requests, this);
    }

    /**
     * An empty quantity is written back into the field as "0" before dispatch, so both request
     * paths always read a value from it.
     */
    private void createRequest(){
        if (productQuantity.getText().toString().equalsIgnoreCase("")){
            productQuantity.setText("0");
        }

        if (isNew){
            addRowRequest();
        }else {
            changeQuantityRequest();
        }
    }

    /**
     * Parameters are grocery token, product token, quantity and description. Only one of the token
     * and description is filled. Example: typed "Milk" with quantity "2" and no picked product
     * sends [groceryToken, "", "2", "Milk"]. A picked product sends its token and an empty
     * description.
     */
    private void addRowRequest(){
        String productQuantityS = productQuantity.getText().toString();
        String productToken = product == null ? "" : product.token;
        String productDescription = product == null ? productName.getText().toString() : "";
        apiRequested = "LoyaltyApp_GroceryAddRow";

        final ArrayList<String> params = new ArrayList<>();
        params.add(groceryToken);
        params.add(productToken);
        params.add(productQuantityS);
        params.add(productDescription);

        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GroceryAddRow", params));

        asyncTask = new TWRAsyncTask(getActivity(),requests, this);
    }

    /**
     * Edit-mode change: copies the field's quantity into the edited product, then sends [token,
     * quantity] for that product.
     */
    private void changeQuantityRequest(){
        product.quantity = productQuantity.getText().toString();
        apiRequested = "LoyaltyApp_GroceryRowsChangeQuantity";

        final ArrayList<String> params = new ArrayList<>();
        params.add(product.token);
        params.add(product.quantity);

        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GroceryRowsChangeQuantity", params));

        asyncTask = new TWRAsyncTask(getActivity(),requests, this);
    }

    /**
     * Same request as the edit-mode version, but for the duplicate row found by the cart button.
     * It uses that row's token and the quantity typed in the input dialog.
     */
    private void changeQuantityRequest(String quantity, String token){
        apiRequested = "LoyaltyApp_GroceryRowsChangeQuantity";

        final ArrayList<String> params = new ArrayList<>();
        params.add(token);
        params.add(quantity);

        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GroceryRowsChangeQuantity", params));

        asyncTask = new TWRAsyncTask(getActivity(),requests, this);
    }

    private void scannerProductRequest(){
        Intent scanIntent = new Intent(getActivity(), GroceryScanCodeActivity.class);
        startActivityForResult(scanIntent, 204);
    }

    /**
     * Uses the search API with the scanned code as the query, so a single match fills the form
     * directly through the search branch.
     */
    public void getProductFromScannedCode(String scannedCode){
        apiRequested = "LoyaltyApp_GrocerySearchProduct";

        final ArrayList<String> params = new ArrayList<>();
        params.add(scannedCode);

        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GrocerySearchProduct", params));

        asyncTask = new TWRAsyncTask(getActivity(),requests, this);
    }

    /**
     * Sends the session user's token as the only parameter.
     */
    private void productHistoryRequest(){
        apiRequested = "LoyaltyApp_GroceryHistoryProduct";

        User currentUser = SessionManager.getUser();

        final ArrayList<String> params = new ArrayList<>();
        params.add(currentUser.getmToken());

        ArrayList<Request> requests = new ArrayList<>();
        requests.add(new Request("LoyaltyApp_GroceryHistoryProduct", params));

        asyncTask = new TWRAsyncTask(getActivity(),requests, this);
    }

    /**
     * Maps the recorded API name to a case number. An unrecognised name leaves id at -1, which
     * matches no case, so the response is ignored.
     */
    private void handleResponse(JSONObject response){
        int id = -1;
        switch (apiRequested){
            case "LoyaltyApp_GrocerySearchProduct":
                id = 0;
                break;
            case "LoyaltyApp_GroceryHistoryProduct":
                id = 1;
                break;
            case "LoyaltyApp_GroceryAddRow":
                id = 2;
                break;
            case "LoyaltyApp_GroceryRowsChangeQuantity":
                id = 3;
                break;
        }

        switch (id){

            case 0:
            case 1:
                // A missing status counts as success; only "fail", in any letter case, shows the
                // error text.
                String status = response.optString("status", "success");
                if (status.equalsIgnoreCase("fail")) {
                    String message = response.optString("error", "");
                    mUtils.createMaterialDialogNoTitle(getActivity(), message, getString(R.string.close_button_text)).show();
                } else {
                    JSONArray jsonArray = response.optJSONArray("items");
                    // A single match is selected directly without showing a list, and closes the
                    // open dialog. Zero or several matches refresh the open dialog, or open a new
                    // one if none is showing.
                    if (jsonArray.length() == 1) {
                        setProduct(new Product(jsonArray.optJSONObject(0)));
                        if (dialogOpened) {
                            dialogOpened = false;
                            dialog.dismiss();
                        }
                    } else {
                        if (dialogOpened){
                            setProductArrayList(jsonArray);
                            setProductListView();
                        }else {
                            createSearchDialog(response, apiRequested);
                        }
                    }
                }
                break;
            case 2:
            // Both row-changing calls end the screen with result 203 for the caller.
            case 3:
                getActivity().setResult(203);
                getActivity().finish();
                break;

        }
    }

    /**
     * Marks the dialog open before anything else and fills the list from the response's items. It
     * then builds a full-screen, non-cancelable, undimmed dialog with a transparent background.
     * The dialog field is replaced, so later dismiss calls act on the newest dialog.
     */
    private void createSearchDialog(JSONObject response, String api){
        dialogOpened = true;

        JSONArray jsonArray = response.optJSONArray("items");
        setProductArrayList(jsonArray);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_products_list);

        LinearLayout dialogToolbar = dialog.findViewById(R.id.dialogToolbar);
        dialogToolbar.setBackgroundColor(mainActivity.setToolbarColor());

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the current window attributes first so that only size and margins change and
        // everything else is kept.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.verticalMargin = 0.0f;
        window.setAttributes(layoutParams);
        dialog = setDialogBackgroundImage(dialog);

        productsListView = dialog.findViewById(R.id.productsListView);
        noProductsFound = dialog.findViewById(R.id.noProductsFound);
        // The list view, the empty label and the text colour are set here. setProductListView
        // reads them, so it must not run before this point.
        textColor = utils.getParsedColorByCode("textColor");

        LinearLayout backButton = dialog.findViewById(R.id.backButton);
        LinearLayout searchButton = dialog.findViewById(R.id.searchButton);
        TextView titleText =  dialog.findViewById(R.id.titleText);
        final android.widget.EditText searchText = dialog.findViewById(R.id.searchText);

        // The search API gets a query box and a search button. Other APIs show a title, and their
        // search button is made INVISIBLE so it keeps its layout space.
        if(api.equalsIgnoreCase("LoyaltyApp_GrocerySearchProduct")){
            titleText.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }else {
            titleText.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.GONE);
            searchButton.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOpened = false;
                dialog.dismiss();
            }
        });

        // An empty query is ignored; any other text starts a new search that refreshes this open
        // dialog.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String productSearched = searchText.getText().toString();
                if(!productSearched.equalsIgnoreCase("")){
                    searchProductRequest(productSearched);
                }
            }
        });

        setProductListView();

        // Posting delays the keyboard request until the view has been laid out and can take input.
        searchText.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Returns false so the default editor-action handling still runs after a Done search.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String productSearched = searchText.getText().toString();
                    if(!productSearched.equalsIgnoreCase("")){
                        searchProductRequest(productSearched);
                    }
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Clears the list first so that results never pile up across searches; an empty array leaves
     * it empty.
     */
    private synchronized void setProductArrayList(JSONArray jsonArray){
        productArrayList.clear();
        for(int i=0; i<jsonArray.length(); i++){
            Product product = new Product(jsonArray.optJSONObject(i));
            productArrayList.add(product);
        }
    }

    /**
     * A new adapter is built on every refresh. With no results, the list is hidden and the empty
     * label shown.
     */
    private synchronized void setProductListView(){
        if(productArrayList.size() > 0){
            productsListView.setVisibility(View.VISIBLE);
            noProductsFound.setVisibility(View.GONE);

            ProductAdapter adapter = new ProductAdapter(mContext, productArrayList, textColor);
            productsListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Tapping an item picks the product at that position from productArrayList, fills the
            // form and closes the dialog.
            productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Product selectedProduct = productArrayList.get(position);
                    setProduct(selectedProduct);
                    dialogOpened = false;
                    dialog.dismiss();
                }
            });
        }else {
            productsListView.setVisibility(View.GONE);
            noProductsFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The overlay colour is applied only when the setup lookup returns an object whose code is
     * "overlay". A JSON error is printed and the overlay is left as it was. The background image
     * is then set from the cached or loaded attachment.
     */
    private Dialog setDialogBackgroundImage(Dialog dialog){
        setImageLoader();

        ImageView backgroundImage = dialog.findViewById(R.id.backgroundImage);
        View overlayView = dialog.findViewById(R.id.overlay);
        String backgroundImageURL = utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_background_image), getActivity());
        try {
            JSONObject backgroundOverlayObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","overlay");
            if (backgroundOverlayObject.optString("code").equalsIgnoreCase("overlay")){
                int overlayColor = utils.calculateColorInBaseOfObject(backgroundOverlayObject);
                overlayView.setBackgroundColor(overlayColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setImageFromCacheOrLoad(backgroundImage, backgroundImageURL);

        return dialog;
    }

    /**
     * Setting the name first fires the name watcher; the quantity is then forced to "1" even if
     * the user had typed another value. The name is locked until the clear button re-enables it.
     */
    private void setProduct(Product product){
        this.product = product;
        productName.setText(product.description);
        productQuantity.setText("1");
        productName.setEnabled(false);
        clearTextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Callback for the request: an error from the task is shown through the main activity,
     * otherwise its final value is read as a JSON object and routed.
     */
    @Override
    public void exec(Object param) throws JSONException{
        if (asyncTask.mError) {
            mainActivity.showError(getActivity(), asyncTask.errorDescription);
        } else {
            JSONObject response = (JSONObject) asyncTask.finalValue;
            handleResponse(response);
        }
    }
}
