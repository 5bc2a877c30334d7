/*
 * Hosts the list of custom pages and opens the detail of one page. The intent extras pass
 * unchanged to CustomPagesFragment, which calls showCustomPageDetail with the chosen item and its
 * view. The detail activity then starts with a shared-element transition from that view.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.CustomPagesFragment;
import re.touchwa.moreschi.model.News;

public class CustomPagesActivity extends TWRMainActivity implements CustomPagesFragment.Callbacks
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CustomPagesFragment fragment = new CustomPagesFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
    @Override
    public void showCustomPageDetail(News news, View view)
    {
        // Only items with non-empty text open a detail screen; tapping any other item does
        // nothing.
        if (!news.getText().equalsIgnoreCase("")) {
            Bundle dataBundle = new Bundle();
            dataBundle.putSerializable("NEWS", news);

            // The shared element name "newsImage" has to match the transition name of the image in
            // the detail screen for the shared-element animation to link the two views.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    view, "newsImage");
            Intent intent = new Intent(CustomPagesActivity.this, CustomPageDetailActivity.class);
            intent.putExtras(dataBundle);
            ActivityCompat.startActivity(this, intent, options.toBundle());
        }
    }
}
