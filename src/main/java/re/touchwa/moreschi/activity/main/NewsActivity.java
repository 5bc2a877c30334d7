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
import re.touchwa.moreschi.fragment.main.NewsFragment;
import re.touchwa.moreschi.model.News;

/**
 * Lists the news of a tile and opens the detail screen of the selected one. The launching extras
 * ("title", "contentToken") become the fragment's arguments.
 */
public class NewsActivity extends TWRMainActivity implements NewsFragment.Callbacks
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
            NewsFragment fragment = new NewsFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void showNewsDetail(News news, View view)
    {
        // NewsDetailFragment receives the item under "NEWS", because the intent extras become its
        // arguments. The row image moves into the detail header.
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("NEWS", news);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                view, "newsImage");
        Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
        intent.putExtras(dataBundle);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }
}
