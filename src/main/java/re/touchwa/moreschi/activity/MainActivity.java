/*
 * Entry screen that hosts a MainFragment and hands it the launching intent's extras as arguments.
 * When the fragment calls onContinue, it opens AccessActivity and finishes, which keeps this
 * screen off the back stack. The fragment is added only on first creation.
 */
package re.touchwa.moreschi.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.MainFragment;

public class MainActivity extends TWRMainActivity
        implements MainFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBackgroundImage();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            MainFragment fragment = new MainFragment();
            Bundle extras = getIntent().getExtras();
            // If the intent has no extras, the fragment receives null arguments.
            fragment.setArguments(extras);
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onContinue() {
        Intent intent = new Intent(this, AccessActivity.class);
        startActivity(intent);
        finish();
    }
}
