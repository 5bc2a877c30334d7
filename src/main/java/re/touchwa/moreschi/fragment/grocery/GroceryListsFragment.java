/*
 * Loads the signed-in user's grocery lists and shows them in a swipe list, or shows a no-items
 * view when the server reports none. Tapping a list opens its detail screen; swiping left reveals
 * a delete item that, after a yes/no dialog, deletes the list and then reloads. Each call sets
 * apiRequested and builds a TWRAsyncTask with this fragment as Closure; exec shows the task's
 * error or hands its result to handleResponse, which routes by apiRequested. When autoopen is set
 * before a load, that load also opens the detail screen for the list whose id matches
 * groceryToken.
 */
package re.touchwa.moreschi.fragment.grocery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.grocery.GroceryDetailActivity;
import re.touchwa.moreschi.adapter.GroceryListsAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Grocery;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class GroceryListsFragment extends TWRMainFragment implements Closure {


    /**
     * When true, the next successful load with at least one list opens a detail screen once and
     * then clears the flag.
     */
    public boolean autoopen = false;
    private User user;
    private Context mContext;
    private TWRAsyncTask asyncTask;
    private Utils utils;
    private TWRMainActivity mainActivity;
    private SwipeMenuListView groceryLists;
    private RelativeLayout groceryListsNoItems;
    /**
     * Replaced by a new list on each load; the adapter and both click handlers index this same
     * list, so positions match.
     */
    private ArrayList<Grocery> groceries = new ArrayList<Grocery>();
    private int textColor;
    /**
     * Name of the last call started; it decides how the next reply is handled.
     */
    private String apiRequested;
    private View mView;
    private GroceryListsFragment fragment;

    /**
     * Id of the list to open when autoopen is set; compared ignoring case.
     */
    public String groceryToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        user = SessionManager.getUser();
        utils = Utils.getInstance(mContext);
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grocery_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // Color read under the "textColor" code and passed to each new adapter.
        textColor = utils.getParsedColorByCode("textColor");
        mainActivity = (TWRMainActivity) getActivity();
        groceryLists = view.findViewById(R.id.groceryLists);
        groceryListsNoItems = view.findViewById(R.id.groceryListsNoItems);
        SwipeMenuCreator creator = createListViewMenu();
        groceryLists.setMenuCreator(creator);

        groceryLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped list as JSON under request code 202.
                Grocery grocery = groceries.get(position);
                Intent intent = new Intent(getActivity(), GroceryDetailActivity.class);
                intent.putExtra("grocery", grocery.toString());
                startActivityForResult(intent, 202);
            }
        });

        groceryLists.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete item built in createListViewMenu.
                switch (index) {
                    case 0:
                        TWRLog.d("SwipeMenuClick "+index);
                        Grocery grocery = groceries.get(position);
                        askForGroceryDelete(grocery);
                        break;
                }
                return false;
            }
        });
        // Only left swipes open the menu.
        groceryLists.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        startGroceryListsRequest();
    }

    /**
     * Create the swipe menu with its delete item
     */
    private SwipeMenuCreator createListViewMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // A single delete item, width 300, with a trash icon on a red background.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext.getApplicationContext());
                deleteItem.setBackground(R.drawable.red_radius_background_border_left);
                deleteItem.setWidth(300);
                deleteItem.setIcon(R.drawable.ic_trash);
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }

    /**
     * Ask the user if he really want to delete the grocery list
     */
    private void askForGroceryDelete(final Grocery grocery) {
        MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(),
                getString(R.string.GROCERY_LISTS_delete_title),
                getString(R.string.GROCERY_LISTS_delete_message),
                getString(R.string.BUTTON_yes),
                getString(R.string.BUTTON_no),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only the yes button deletes; no just closes the dialog.
                        deleteGrocery(grocery.id);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
        builder.btnStackedGravity(GravityEnum.START);
        builder.show();
    }

    /**
     * Delete the grocery list at server side
     */
    public void deleteGrocery(String token) {
        apiRequested = "LoyaltyApp_DeleteGroceryList";
        ArrayList<String> params = new ArrayList<String>();
        // Sends the list id followed by the user's token.
        params.add(token);
        params.add(user.getmToken());
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(new Request("LoyaltyApp_DeleteGroceryList", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this, true);
    }

    /**
     * Get the grocery list request for a user
     */
    public void startGroceryListsRequest() {
        apiRequested = "LoyaltyApp_GetGroceryLists";
        ArrayList<String> params = new ArrayList<String>();
        // The user's token is the only parameter.
        params.add(user.getmToken());
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(new Request("LoyaltyApp_GetGroceryLists", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this, true);
    }

    /**
     * Handle the grocery list response
     */
    private void handleResponse(JSONObject data) {
        Intent intent = null;
        switch (apiRequested) {
            case "LoyaltyApp_GetGroceryLists":
                // A missing listCount counts as 0 and shows the no-items view; with a positive
                // count the "lists" array is read.
                int listCount = data.optInt("listCount", 0);
                groceries = new ArrayList<Grocery>();
                // The intent is built on every load, but gets a "grocery" extra only when a list
                // id matches groceryToken; with no match it carries no grocery.
                intent = new Intent(getActivity(), GroceryDetailActivity.class);
                if (listCount > 0) {
                    groceryListsNoItems.setVisibility(View.GONE);
                    groceryLists.setVisibility(View.VISIBLE);
                    JSONArray lists = data.optJSONArray("lists");
                        for (int i=0;i<lists.length(); i++) {
                        JSONObject object = lists.optJSONObject(i);
                        final Grocery grocery = new Grocery(object);
                        groceries.add(grocery);
                        // If several ids match, the last one wins, since putExtra overwrites the
                        // same key.
                        if(grocery.id.equalsIgnoreCase(groceryToken)) {
                            intent.putExtra("grocery", grocery.toString());
                        }
                    }
                    GroceryListsAdapter adapter = new GroceryListsAdapter(mContext, groceries, textColor);
                    groceryLists.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    if(autoopen) {

                        // The flag is cleared before opening, so a later reload, such as the one
                        // after a delete, does not open the screen again.
                        autoopen = false;
                        startActivityForResult(intent,202);
                    }


                } else {
                    groceryListsNoItems.setVisibility(View.VISIBLE);
                    groceryLists.setVisibility(View.GONE);
                }
                break;
            case "LoyaltyApp_DeleteGroceryList":
                // After a successful delete the whole set of lists is fetched again rather than
                // removing the row locally.
                startGroceryListsRequest();
                break;
        }
    }

    @Override
    public void exec(Object object) throws JSONException {
        // Both calls cast the result to JSONObject; on error only the message is shown and no
        // reload follows.
        if (asyncTask.mError) {
            mainActivity.showError(getActivity(), asyncTask.errorDescription);
        } else {
            JSONObject response = (JSONObject) asyncTask.finalValue;
            handleResponse(response);
        }
    }
}
