/*
 * Hosts the screen for adding a product to a grocery list and passes scanned codes to it. onCreate
 * parses the "grocery" JSON extra only to set the toolbar title from the list's name, then gives
 * the fragment the activity's own intent extras as arguments. The fragment reference is kept, or
 * looked up again after recreation, so that onActivityResult can pass a code returned with result
 * 204 to getProductFromScannedCode.
 */
package re.touchwa.moreschi.activity.grocery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.grocery.GroceryAddProductFragment;
import re.touchwa.moreschi.model.Grocery;

public class GroceryAddProductActivity extends TWRMainActivity
{
    Context mContext;
    GroceryAddProductFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_lists);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        String grocery = getIntent().getExtras().getString("grocery");
        try {
            Grocery groceryParsed = new Grocery(new JSONObject(grocery));
            setToolbarTitle(groceryParsed.name);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        String product = getIntent().getExtras().getString("product");
        Bundle bundleNavigate = new Bundle();
        bundleNavigate.putString("grocery", grocery);
        if(product != null)
            bundleNavigate.putString("product", product);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new GroceryAddProductFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        } else {
            fragment = (GroceryAddProductFragment) getSupportFragmentManager().findFragmentById(R.id.detail_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any launched screen that finishes with 204 delivers
        // its "code" extra to the fragment.
        if(resultCode == 204)
        {
            String code = data.getStringExtra("code");
            fragment.getProductFromScannedCode(code);
        }
    }
}
