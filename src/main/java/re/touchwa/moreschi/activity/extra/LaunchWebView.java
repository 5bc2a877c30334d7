/*
 * Opens a Benefit's web URL in a Custom Tab, logs an observation for that URL, and finishes at
 * once, so it has no screen of its own. The toolbar uses the primary color unless the setup's
 * colors array has an entry whose code is background.
 */
package re.touchwa.moreschi.activity.extra;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.model.Benefit;

public class LaunchWebView extends TWRMainActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Requires a "benefit" extra; neither the extras nor the Benefit is null-checked.
		Benefit benefit = (Benefit) extras.getSerializable("benefit");
		
		showBenefit(benefit);

		finish();
	}

	private void showBenefit(Benefit item)
	{
		int color = getResources().getColor(R.color.colorPrimary);

		String url = item.getWebUrl();
		// An empty URL opens nothing, and the activity still finishes.
		if (!url.equalsIgnoreCase(""))
		{
			sendObservation("Benefit", url);

			if (!url.contains("http")) url = "http://" + url;

			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			try
			{
				JSONObject _currentColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
				if (_currentColor.optString("code").equalsIgnoreCase("background")) color = utils.calculateColorInBaseOfObject(_currentColor);
			}
			catch (JSONException exc)
			{
				// On a JSON error the toolbar keeps the primary color.
				exc.printStackTrace();
			}

			builder.setToolbarColor(color);
			builder.setShowTitle(true);
			builder.setStartAnimations(this, R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
			builder.setExitAnimations(this, R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);
			CustomTabsIntent customTabsIntent = builder.build();
			customTabsIntent.launchUrl(this, Uri.parse(url));
		}
	}
}
