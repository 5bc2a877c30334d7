/*
 * Hosts the grocery-list form for both creating and editing a list. onCreate reads the "type"
 * extra, picks the toolbar title from it, and passes the type to a CreateGroceryFragment in the
 * detail container; when the type is "edit" it also passes the list's JSON string.
 */
package re.touchwa.moreschi.activity.grocery;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.grocery.CreateGroceryFragment;

public class CreateGroceryActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_lists);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        Bundle bundleNavigate = new Bundle();
        bundleNavigate.putString("type", type);
        // The match ignores case, so "Edit" or "EDIT" also takes the edit path. Any other value,
        // such as the "new" sent by GroceryListsActivity, gets the create title and no grocery
        // argument.
        if(type.equalsIgnoreCase("edit"))
        {
            setToolbarTitle(getString(R.string.GROCERY_CREATE_title_edit));
            String grocery = bundle.getString("grocery");
            bundleNavigate.putString("grocery", grocery);
        }
        else
            setToolbarTitle(getString(R.string.GROCERY_CREATE_title));

        // After recreation the fragment manager restores the existing fragment with its arguments,
        // so a fragment is created only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CreateGroceryFragment fragment = new CreateGroceryFragment();
            fragment.setArguments(bundleNavigate);
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
