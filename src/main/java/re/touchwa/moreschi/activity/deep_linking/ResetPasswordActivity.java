/*
 * Hosts ResetPasswordFragment and hands it the launching intent's extras, such as the deep-link
 * token. When the fragment reports success through performSuccess, it opens MainActivity with the
 * fragment's bundle and finishes itself.
 */
package re.touchwa.moreschi.activity.deep_linking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.MainActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.deep_linking.ResetPasswordFragment;

public class ResetPasswordActivity extends TWRMainActivity implements ResetPasswordFragment.Callbacks
{
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		mContext = this;

		setBackgroundImage();

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one, and adding it again would duplicate it.
		if (savedInstanceState == null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			ResetPasswordFragment fragment = new ResetPasswordFragment();

			fragment.setArguments(getIntent().getExtras());

			transaction.replace(R.id.detail_container, fragment);
			transaction.commit();
		}
	}

	/**
	 * The fragment's bundle becomes MainActivity's extras; finish removes the reset form from the
	 * back stack.
	 */
	@Override
	public void performSuccess(Bundle args)
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(args);
		startActivity(intent);

		finish();
	}
}
