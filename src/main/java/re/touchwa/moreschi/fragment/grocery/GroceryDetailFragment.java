/*
 * Shows one grocery list's product rows split into active and purchased sections, and lets the
 * user mark rows purchased or active again, delete rows, edit quantities, rename the list and
 * reactivate every purchased row. The grocery arrives as a JSON string through setArguments, and
 * onViewCreated reads it, so it must be set before the view is built. Each server call sets
 * requestedApi and builds a TWRAsyncTask with this fragment as its Closure; exec then reads that
 * task and routes the reply by requestedApi. Each change call ends by reloading the rows, and that
 * reload's rendering shows the toast queued by a flag set when the change was requested.
 */
package re.touchwa.moreschi.fragment.grocery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.grocery.CreateGroceryActivity;
import re.touchwa.moreschi.activity.grocery.GroceryAddProductActivity;
import re.touchwa.moreschi.adapter.GroceryProductAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Grocery;
import re.touchwa.moreschi.model.Product;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class GroceryDetailFragment extends TWRMainFragment implements Closure {

    /**
     * Every row of the latest load, purchased or not, kept in server order; it is cleared and
     * refilled on each load and also backs the list view's adapter.
     */
    public ArrayList<Product> groceryProductList = new ArrayList<Product>();
    private Context mContext;
    private User user;
    /**
     * Name of the last call started; exec and handleResponse route the reply by it, so a newer
     * call replaces the routing of an older one still pending.
     */
    private String requestedApi;
    /**
     * The last task started; exec reads its error flag, error text and result, so it must be the
     * task whose reply is being handled.
     */
    private TWRAsyncTask asyncTask;
    private TWRMainActivity mainActivity;
    /**
     * Raw rows array from the last load; null until the first reply, or when a reply has no "rows"
     * key.
     */
    private JSONArray rows;
    private ListView productsListView;
    private AppCompatTextView groceryName;
    private LinearLayout activeList, reactiveContainer, inactiveList;
    private Grocery grocery;
    /**
     * These three flags choose the toast shown after the next reload; each is set when its change
     * is requested and cleared once its toast is shown.
     */
    private boolean showPurchased = false;
    private boolean showActive = false;
    private boolean showAllActive = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        user = SessionManager.getUser();
        // The host activity must be a TWRMainActivity; exec uses it to show errors.
        mainActivity = (TWRMainActivity) getActivity();
    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Parses the JSON string stored under "grocery"; if parsing fails the exception is only
        // printed and grocery keeps its previous value.
        String groceryString = args.getString("grocery");
        try {
            grocery = new Grocery(new JSONObject(groceryString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grocery_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        productsListView = view.findViewById(R.id.productList);
        activeList = view.findViewById(R.id.activeList);
        inactiveList = view.findViewById(R.id.inactiveList);
        reactiveContainer = view.findViewById(R.id.reactiveContainer);
        reactiveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reactivation targets the whole grocery, identified by its id.
                handleReactivateGrocery(grocery.id);
            }
        });
        groceryName = view.findViewById(R.id.groceryName);
        // Runs before any load, so rows is still null and only the bare name is shown.
        setGroceryName(grocery.name);
        ImageView editButton = view.findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor in edit mode with the current grocery as JSON, under request
                // code 202.
                Intent intent = new Intent(getActivity(),CreateGroceryActivity.class);
                intent.putExtra("type","edit");
                intent.putExtra("grocery", grocery.toString());
                startActivityForResult(intent,202);
            }
        });
        // The first load of rows starts only after every view is bound, because rendering the
        // reply uses them.
        groceryDetailRequest();
    }

    public void setGroceryName(String name) {
        // Stores the new name; once rows are loaded, the shown text is replaced at once by the
        // name-plus-count subtitle.
        grocery.name = name;
        groceryName.setText(grocery.name);
        if(rows != null) {
            setGroceryItemsNumber();
        }
    }

    /**
     * Set the subtitle : Grocery name - XX article(s)
     */
    public void setGroceryItemsNumber() {
        // Example: name "Weekly" with 3 rows gives "Weekly - 3 " plus the plural string; only a
        // count of exactly 1 takes the singular, so 0 rows is plural too.
        int tot = rows == null ? 0 : rows.length();
        String text = grocery.name + " - " + Integer.toString(tot) + " ";
        if (tot == 1) {
            text += getString(R.string.GROCERY_DETAIL_article);
        }
        else {
            text += getString(R.string.GROCERY_DETAIL_articles);
        }
        groceryName.setText(text);
    }

    public void setGroceryCustomers(String customers) {
        try {
            // On invalid JSON the previous customers stay and the error is only printed.
            grocery.customers = new JSONArray(customers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Request the grocery item rows
     */
    public void groceryDetailRequest() {
        requestedApi = "LoyaltyApp_GetGroceryRows";
        ArrayList<String> params = new ArrayList<String>();
        // The grocery id is the only parameter.
        params.add(grocery.id);
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(new Request("LoyaltyApp_GetGroceryRows", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Manages a response for each call
     *
     * @param response
     */
    private void handleResponse(JSONObject response) {
        // Routes by requestedApi rather than by anything in the response, so the reply is treated
        // as belonging to the latest call started.
        switch (requestedApi) {
            case "LoyaltyApp_GetGroceryRows": {
                ArrayList<Product> activeProductsList = new ArrayList<Product>();
                ArrayList<Product> inactiveProductsList = new ArrayList<Product>();
                // A missing "rows" key leaves rows null, which gives empty sections and a count of
                // 0.
                rows = response.optJSONArray("rows");
                groceryProductList.clear();
                if (rows != null) {
                    for (int i = 0; i<rows.length(); i++) {
                        JSONObject row = rows.optJSONObject(i);
                        Product product = new Product(row);
                        groceryProductList.add(product);
                        // Purchased products go to the inactive section and the rest to the active
                        // one, while groceryProductList keeps all of them.
                        if (product.purchased) {
                            inactiveProductsList.add(product);
                        }
                        else {
                            activeProductsList.add(product);
                        }
                    }
                }
                // A new adapter is built on each load over the same, just refilled list.
                productsListView.setAdapter(new GroceryProductAdapter(mContext, groceryProductList, this));
                setGroceryItemsNumber();
                createProductsLists(activeProductsList,inactiveProductsList);
                break;
            }
            // These change calls carry nothing to read; each only reloads the rows so the sections
            // and count reflect the change and the queued toast appears.
            case "LoyaltyApp_GroceryRowsDelete":
            case "LoyaltyApp_GrocerySetRowPurchased":
            case "LoyaltyApp_GrocerySetPurchased": {
                groceryDetailRequest();
                break;
            }
        }
    }

    private void createProductsLists(ArrayList<Product> activeProductsList, ArrayList<Product> inactiveProductsList) {
        // Earlier item views are removed first; without this each reload would append another copy
        // of every product.
        activeList.removeAllViews();
        inactiveList.removeAllViews();
        for (final Product product : activeProductsList) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_grocery_product, activeList, false);
            view = getItemView(view, product);
            activeList.addView(view);
        }
        for (final Product product : inactiveProductsList) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_grocery_product_inactive, inactiveList, false);
            view = getItemView(view, product);
            inactiveList.addView(view);
        }
        // The reactivate area is shown only while at least one product is purchased.
        if (inactiveProductsList.size() == 0) {
            reactiveContainer.setVisibility(View.GONE);
        }
        else {
            reactiveContainer.setVisibility(View.VISIBLE);
        }
        showActionInfo();
    }

    /**
     * Shows a message depending on action was done
     */
    private void showActionInfo() {
        // Per call, only the first set flag in this order is shown and cleared; any other set flag
        // waits for a later reload.
        if (showPurchased) {
            Toast.makeText(getActivity(), getString(R.string.GROCERY_DETAIL_product_purchased), Toast.LENGTH_SHORT).show();
            showPurchased = false;
        }
        else if (showActive) {
            Toast.makeText(getActivity(), getString(R.string.GROCERY_DETAIL_product_activated), Toast.LENGTH_SHORT).show();
            showActive = false;
        }
        else if (showAllActive) {
            Toast.makeText(getActivity(), getString(R.string.GROCERY_DETAIL_grocery_activated), Toast.LENGTH_SHORT).show();
            showAllActive = false;
        }
    }

    /**
     * Sets each item of product--list into a view
     *
     * @param item        the product in grocery
     */
    private View getItemView(View convertView, final Product item) {
        // Both item layouts must contain all five ids looked up here.
        AppCompatTextView productName = convertView.findViewById(R.id.productName);
        AppCompatTextView productQuantity = convertView.findViewById(R.id.productQuantity);
        ImageView editProductQuantity = convertView.findViewById(R.id.editProductQuantity);
        ImageView enableButton = convertView.findViewById(R.id.enableButton);
        ImageView deleteButton = convertView.findViewById(R.id.deleteButton);
        productName.setText(item.description);
        productQuantity.setText(item.quantity);

        // Each listener captures this item, so its action targets the product bound to this view.
        editProductQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(item);
            }
        });

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current purchased state; handlePurchased sends its opposite.
                handlePurchased(item.token, item.purchased);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRowRequest(item.token);
            }
        });


        return convertView;
    }

    /**
     * Delete request for grocery item row
     */
    public void deleteRowRequest(String token) {
        requestedApi = "LoyaltyApp_GroceryRowsDelete";
        ArrayList<String> params = new ArrayList<String>();
        // Only the row token is sent.
        params.add(token);
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(new Request("LoyaltyApp_GroceryRowsDelete", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Handle Update the quantity of a product in the grocery list
     */
    public void updateQuantity(Product product) {
        // Opens the product editor with the grocery and the product as JSON, under request code
        // 203.
        Intent intent = new Intent(mContext, GroceryAddProductActivity.class);
        intent.putExtra("grocery", grocery.toString());
        intent.putExtra("product", product.toString());
        startActivityForResult(intent, 203);
    }


    /**
     * Requests reactivation of the grocery list and sets the global variable showAllActive = true
     */
    public void handleReactivateGrocery(String token) {
        requestedApi = "LoyaltyApp_GrocerySetPurchased";
        ArrayList<String> params = new ArrayList<String>();
        params.add(token);
        // Sends "false" as the purchased value; showAllActive queues the grocery-activated toast
        // for after the reload.
        params.add(Boolean.toString(false));
        showAllActive = true;
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(new Request("LoyaltyApp_GrocerySetPurchased", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Handle isPurchase event for a product
     */
    public void handlePurchased(String token, boolean value) {
        requestedApi = "LoyaltyApp_GrocerySetRowPurchased";
        ArrayList<String> params = new ArrayList<String>();
        params.add(token);
        // Example: an item with purchased true sends "false" and queues the activated toast;
        // purchased false sends "true" and queues the purchased toast.
        params.add(Boolean.toString(!value));
        if (value) {
            showActive = true;
        }
        else {
            showPurchased = true;
        }
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(new Request("LoyaltyApp_GrocerySetRowPurchased", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) throws JSONException {
        // On error only the message is shown and no reload follows, so a toast flag set by the
        // request stays set until a later reload.
        if (asyncTask.mError) {
            mainActivity.showError(getActivity(), asyncTask.errorDescription);
        } else {
            if (requestedApi.equalsIgnoreCase("LoyaltyApp_GetGroceryRows")) {
                JSONObject response = (JSONObject) asyncTask.finalValue;
                handleResponse(response);
            }
            else {
                // Calls other than the row load get an empty object, since their branches only
                // start a reload and never read the reply.
                JSONObject response = new JSONObject();
                handleResponse(response);
            }
        }
    }
}
