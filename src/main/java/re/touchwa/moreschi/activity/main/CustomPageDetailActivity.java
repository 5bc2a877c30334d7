/*
 * Hosts the detail view of one custom page. onCreate sets only the background and makes no toolbar
 * calls. On a fresh start it passes all intent extras unchanged to a CustomPageDetailFragment in
 * the detail container, including the serialized "NEWS" item sent by CustomPagesActivity.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.CustomPageDetailFragment;

public class CustomPageDetailActivity extends TWRMainActivity {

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
            CustomPageDetailFragment fragment = new CustomPageDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
