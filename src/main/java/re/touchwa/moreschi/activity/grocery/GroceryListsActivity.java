/*
 * Top-level screen that lists grocery lists and holds a GroceryListsFragment, which it refreshes
 * when child screens return. The create menu item launches CreateGroceryActivity with type "new"
 * under request 201. If that screen returns a "groceryToken", the fragment is told to open that
 * list automatically and reloads. A 202 result from another screen, such as the detail screen's
 * back result, causes a reload only when its "reloadList" extra is "true".
 */
package re.touchwa.moreschi.activity.grocery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.grocery.GroceryListsFragment;

public class GroceryListsActivity extends TWRMainActivity {

    Context mContext;
    /**
     * Set on both the fresh and the restored path because onActivityResult writes to it and calls
     * it.
     */
    GroceryListsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_lists);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        setToolbarTitle(getString(R.string.GROCERY_LISTS_title));
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new GroceryListsFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        } else {
            fragment = (GroceryListsFragment) getSupportFragmentManager().findFragmentById(R.id.detail_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem createMenuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.GROCERY_LISTS_menu_create));
        createMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        createMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                Intent intent = new Intent(mContext, CreateGroceryActivity.class);
                intent.putExtra("type", "new");
                startActivityForResult(intent, 201);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without setting a result gives null data, so nothing is refreshed.
        if(data == null)
            return;
        if(requestCode == 201)
        {
            String groceryToken = data.getStringExtra("groceryToken");
            if(groceryToken != null)
            {
                // autoopen and groceryToken are set before the request starts, so they are in
                // place when it runs.
                fragment.autoopen = true;
                fragment.groceryToken = groceryToken;
                fragment.startGroceryListsRequest();
            }
        }
        else if(resultCode == 202) {
            String reload = data.getStringExtra("reloadList");
            if (reload.equalsIgnoreCase("true"))
                fragment.startGroceryListsRequest();
        }
    }
}
