/*
 * Shows one gift card by hosting SliderGiftCardFragment in the fidelity pager layout, under a
 * toolbar with the gift title and a back button. The intent's extras are passed through unchanged
 * as the fragment's arguments.
 */
package re.touchwa.moreschi.activity.extra;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.sliderfragment.SliderGiftCardFragment;

public class SingleGiftCardActivity extends TWRMainActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fidelity_pager);

		setAppToolbar();
		setToolbarTitle(getResources().getString(R.string.GIFT_title));
		setBackgroundImage();
		setToolbarBackButton();

		// The fragment is added only on first creation, because on recreation the fragment manager
		// already restores it.
		if (savedInstanceState == null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			SliderGiftCardFragment fragment = new SliderGiftCardFragment();
			fragment.setArguments(getIntent().getExtras());
	        transaction.replace(R.id.detail_container, fragment);
			transaction.commit();
		}
	}
}
