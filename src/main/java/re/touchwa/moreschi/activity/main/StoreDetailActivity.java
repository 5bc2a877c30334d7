package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.StoreDetailFragment;
import re.touchwa.moreschi.model.StoreDetail;

/**
 * Shows one store. The fragment supplies its own collapsing toolbar, so none is set here. The
 * launching extras ("STORE", "STORE_DETAIL") become its arguments. The contact button lists the
 * store's phone, e-mail and website, and the chosen one opens in the matching app.
 */
public class StoreDetailActivity extends TWRMainActivity implements StoreDetailFragment.Callbacks
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        mContext = this;
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StoreDetailFragment fragment = new StoreDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void showStoreContacts(StoreDetail storeDetail)
    {
        // Only the contacts the store has are listed; each entry keeps its matching intent.
        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<Intent> intents = new ArrayList<>();
        if (!TextUtils.isEmpty(storeDetail.getTelephone())) {
            items.add(storeDetail.getTelephone());
            intents.add(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storeDetail.getTelephone())));
        }
        if (!TextUtils.isEmpty(storeDetail.getEmailAddress())) {
            items.add(storeDetail.getEmailAddress());
            intents.add(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + storeDetail.getEmailAddress())));
        }
        if (!TextUtils.isEmpty(storeDetail.getWebsite())) {
            String url = storeDetail.getWebsite();
            if (!url.contains("http")) url = "http://" + url;
            items.add(storeDetail.getWebsite());
            intents.add(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        if (items.isEmpty()) {
            showInfo(this, getString(R.string.STORE_DETAIL_no_contacts));
            return;
        }

        new MaterialDialog.Builder(this)
                .title(R.string.STORE_DETAIL_contacts_title)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        Intent intent = intents.get(position);
                        // Nothing opens when no app handles the contact.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }
}
