/*
 * Shows one store's details: a collapsing toolbar titled with the store name, an attachment image
 * pager, the address, HTML opening hours and a contact button. Store and StoreDetail come from the
 * arguments and are read by nearly every method, so they must be set before the view is built. The
 * host activity receives contact taps through Callbacks, and address taps open a maps app. The
 * options menu offers sharing and marking the store as favourite. Marking sends a
 * "LoyaltyApp_ChangeFavoriteStore" request through TWRAsyncTask, and exec then updates the menu
 * icon and the local Store flag.
 */
package re.touchwa.moreschi.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.StoreDetailActivity;
import re.touchwa.moreschi.adapter.StoreAttachmentsPagerAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.CirclePageIndicator;
import re.touchwa.moreschi.customclass.TWRAppBarLayout;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.StoreDetail;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class StoreDetailFragment extends TWRMainFragment implements Closure {

    View rootView;
    MenuItem menuItem;
    private ShareActionProvider mShareActionProvider;

    Context mContext;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    Store store;
    StoreDetail storeDetail;
    /**
     * Not read or written in the code shown.
     */
    Store favoriteStore;
    TWRAsyncTask asyncTask;
    /**
     * Minor colour used to tint menu icons; it is set only in onCreateOptionsMenu and reused by
     * exec for the favourite icon.
     */
    int color;

    /**
     * Starts as the no-op instance, so calls made before onAttach or after onDetach do nothing.
     */
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Both objects are dereferenced without null checks in bindView, onViewCreated and the
        // menu handlers, so both keys must be present.
        store = (Store) args.getSerializable("STORE");
        storeDetail = (StoreDetail) args.getSerializable("STORE_DETAIL");
    }

    /**
     * Lets the host activity open the store contacts view with the same StoreDetail this fragment
     * shows.
     */
    public interface Callbacks {
        void showStoreContacts(StoreDetail storeDetail);
    }

    // No-op callbacks used while the fragment is not attached to an activity
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showStoreContacts(StoreDetail storeDetail) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mContext = getActivity();
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            // Failing at attach time surfaces a missing implementation immediately, rather than at
            // the first contact tap.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // A retained instance takes the new activity after a configuration change.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Resetting here keeps a detached fragment from calling into an activity that has gone
        // away.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_detail, container, false);

        // bindToolbar must run first because bindView sets the title on collapsingToolbarLayout,
        // which bindToolbar looks up; any exception is only logged, leaving a partly bound view.
        try {
            bindToolbar();
            bindView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the screen observation under "Store" with the store name as its label.
        sendObservation("Store", store.getDescription());
    }

    private void bindToolbar() {
        toolbar = rootView.findViewById(R.id.appToolbar);
        TWRAppBarLayout appBar = rootView.findViewById(R.id.appBar);

        collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);
        ((StoreDetailActivity) getActivity()).setSupportActionBar(toolbar);

        // This local shadows the colour field; it stays black unless the "background" colour entry
        // parses from the setup JSON.
        int color = Color.BLACK;
        try {
            JSONObject jcolor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            color = utils.calculateColorInBaseOfObject(jcolor);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        collapsingToolbarLayout.setContentScrimColor(color);
        Drawable backButton = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationIcon(backButton);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves exactly like the system back button.
                getActivity().onBackPressed();
            }
        });

        setAppBarDrawableBackground(appBar);
    }

    private void bindView() {
        ViewPager attachmentsPager = rootView.findViewById(R.id.viewPager);
        CirclePageIndicator circleIndicator = rootView.findViewById(R.id.circleIndicator);
        TextView address = rootView.findViewById(R.id.storeAddress);
        TWRWebView openingHours = rootView.findViewById(R.id.storeHours);
        TextView contact = rootView.findViewById(R.id.contactButton);

        collapsingToolbarLayout.setTitle(store.getDescription());

        StoreAttachmentsPagerAdapter pagerAdapter = new StoreAttachmentsPagerAdapter(getChildFragmentManager(), mContext, storeDetail.getAttachments());
        attachmentsPager.setAdapter(pagerAdapter);

        circleIndicator.setViewPager(attachmentsPager);
        // Keeping every attachment page alive avoids reloading images when swiping back and forth.
        attachmentsPager.setOffscreenPageLimit(storeDetail.getAttachments().size());
        // The dots are hidden for zero or one attachment, where there is nothing to page through.
        if (storeDetail.getAttachments().size() <= 1) {
            circleIndicator.setVisibility(View.GONE);
        }

        // The Store's province takes precedence over StoreDetail's; when neither has one, the text
        // becomes "address, city", otherwise "address, city - province".
        String province = "";
        if (!TextUtils.isEmpty(store.getProvince())) {
            province = store.getProvince();
        } else if (!TextUtils.isEmpty(storeDetail.getProvince())) {
            province = storeDetail.getProvince();
        }

        if (TextUtils.isEmpty(province)) {
            address.setText(String.format("%1$s, %2$s", store.getAddress(), store.getCity()));
        } else {
            address.setText(String.format("%1$s, %2$s - %3$s", store.getAddress(), store.getCity(), province));
        }

        // Content from StoreDetail is preferred over content from Store, and only one of them is
        // prepended, followed by a line break and then the opening hours.
        String html = storeDetail.getOpeningHours();
        if (!TextUtils.isEmpty(storeDetail.getContent())) {
            html = storeDetail.getContent() + "<br />"  + html;
        } else if (!TextUtils.isEmpty(store.getContent())) {
            html = store.getContent() + "<br />"  + html;
        }

        openingHours.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "ISO-8859-1", null);

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.showStoreContacts(storeDetail);
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A geo URI at 0,0 with a q query asks the maps app to search the address text
                // instead of using coordinates.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + store.getAddress());

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                boolean isGoogleMapAvailable = Utils.checkIfHasAppInstalled(getActivity(), "com.google.android.apps.maps");
                // Google Maps is pinned only when installed; otherwise any app that handles the
                // geo URI may answer.
                if (isGoogleMapAvailable) {
                    mapIntent.setPackage("com.google.android.apps.maps");
                }
                // Checking resolveActivity first avoids starting an intent nothing can handle; in
                // that case only a short toast is shown.
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(mapIntent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Nessun'app trovata per gestire la navigazione.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_store_detail, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // The provider is kept so setShareIntent can give it the intent built in
        // onOptionsItemSelected; it may be null if the menu item has no such provider.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        color = utils.getParsedColorByCode("minorColor");
        Drawable icon = null;
        // Every item with an icon is tinted with the minor colour; the favourite item first gets
        // the filled drawable when the store is already a favourite.
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            icon = item.getIcon();
            if (icon != null) {
                if (item.getItemId() == R.id.action_favorite) {
                    if (store.isFavorite()) {
                        icon = getResources().getDrawable(R.drawable.preferiti_on);
                    } else icon = item.getIcon();
                }
                else icon = item.getIcon();
                DrawableCompat.setTint(icon, color);
                item.setIcon(icon);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite: {
                MaterialDialog.Builder builder = utils.createMaterialDialog(getActivity(), getString(R.string.STORE_DETAIL_favourite_title), String.format(getString(R.string.STORE_DETAIL_favourite_content), store.getDescription()), getString(R.string.BUTTON_yes), getString(R.string.BUTTON_no), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // Confirming on a store that is already a favourite sends nothing, so this
                        // path can only add a favourite.
                        if (!store.isFavorite()) {

                            // The selected item is kept so exec can change its icon when the
                            // response arrives.
                            menuItem = item;
                            ArrayList<Request> request = new ArrayList<Request>();
                            ArrayList<String> params = new ArrayList<String>();
                            // The parameter order is the user token, then the store token.
                            params.add(SessionManager.getUser().getmToken());
                            params.add(store.getStoreToken());
                            Request reg = new Request("LoyaltyApp_ChangeFavoriteStore", params);

                            request.add(reg);
                            // This fragment is the task's Closure, so the outcome is handled in
                            // exec.
                            asyncTask = new TWRAsyncTask(getActivity(), request, StoreDetailFragment.this);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });

                builder.show();

                break;
            }
            case R.id.menu_item_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // The share text has five lines: store name, address, telephone, email and
                // website, in that order.
                String text = store.getDescription() + "\n" +
                        store.getAddress() + "\n" +
                        storeDetail.getTelephone() + "\n" +
                        storeDetail.getEmailAddress() + "\n" +
                        storeDetail.getWebsite();

                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");

                // The same intent goes to the share provider and is also started directly.
                setShareIntent(sendIntent);
                startActivity(sendIntent);
                break;
            }
            default:
                break;
        }

        // Both handled cases still fall through to the superclass result instead of returning
        // true.
        return super.onOptionsItemSelected(item);
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public void exec(Object element) throws JSONException {

        // On error, finalValue is cast to String and shown as the error message through the host,
        // which must be a TWRMainActivity.
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);

        } else {
            // Uses the colour field and menuItem, so the options menu must have been created and
            // the dialog confirmed before this runs.
            Drawable icon = getResources().getDrawable(R.drawable.preferiti_on);
            DrawableCompat.setTint(icon, color);
            menuItem.setIcon(icon);
            // Only the local Store object is marked as a favourite, which is what later menu
            // builds and dialog confirmations check.
            store.setFavorite(true);
            Toast.makeText(getContext(), getString(R.string.STORES_change_favorite_success), Toast.LENGTH_SHORT).show();
        }
    }
}
