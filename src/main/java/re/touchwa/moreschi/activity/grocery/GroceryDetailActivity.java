/*
 * Shows one grocery list and coordinates its child screens. The "grocery" JSON extra sets the
 * toolbar title and is passed to a GroceryDetailFragment, whose reference is kept so that menu
 * actions and returned results can call it. The add menu item opens GroceryAddProductActivity with
 * the list and the fragment's current product list. Returned results either reload the products or
 * apply a new name and customers. On back, the activity returns result 202 saying whether the
 * parent list screen should reload.
 */
package re.touchwa.moreschi.activity.grocery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.grocery.GroceryDetailFragment;
import re.touchwa.moreschi.model.Grocery;

public class GroceryDetailActivity extends TWRMainActivity
{
    Context mContext;
    GroceryDetailFragment fragment;
    /**
     * Kept as a string because it travels as the "reloadList" extra. It becomes "true" only
     * through a 202 result and is never reset, so one such result is enough for the back result to
     * ask for a reload.
     */
    String reloadList = "false";
    /**
     * Raw JSON string of the list, kept so that the add-product intent can carry it unchanged.
     */
    String grocery;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_lists);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        grocery = getIntent().getExtras().getString("grocery");
        try {
            Grocery groceryParsed = new Grocery(new JSONObject(grocery));
            setToolbarTitle(groceryParsed.name);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundleNavigate = new Bundle();
        bundleNavigate.putString("grocery", grocery);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new GroceryDetailFragment();
            fragment.setArguments(bundleNavigate);
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        } else {
            fragment = (GroceryDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem createMenuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.GROCERY_DETAIL_menu_add));
        createMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        createMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                Intent intent = new Intent(mContext, GroceryAddProductActivity.class);
                intent.putExtra("grocery", grocery);
                intent.putParcelableArrayListExtra("productList", fragment.groceryProductList);
                startActivityForResult(intent, 203);
                // Returning false lets the click continue to the usual menu handling, such as
                // onOptionsItemSelected.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches test only the result code, so the request code used at launch makes no
        // difference here.
        if(resultCode == 203)
        {
            //reload the product list
            fragment.groceryDetailRequest();
        }
        else if(resultCode == 202)
        {
            //settings
            fragment.setGroceryName(data.getStringExtra("groceryName"));
            fragment.setGroceryCustomers(data.getStringExtra("groceryCustomers"));
            if(data.getStringExtra("setReload").equalsIgnoreCase("true"))
                reloadList = "true";
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("reloadList", reloadList);
        setResult(202, intent);
        super.onBackPressed();
    }
}
