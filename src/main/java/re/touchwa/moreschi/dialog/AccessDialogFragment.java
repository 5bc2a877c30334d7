/*
 * Builds the non-cancelable login dialog for the parent AccessFragment, which offers a username
 * and password form, an optional Facebook login button and a password-recovery link. Whether the
 * Facebook SDK is initialized decides the layout, the button wiring and whether closing logs out
 * of Facebook. Logins and recovery requests go back to the parent fragment, so setmContext,
 * setParentActivity and setParentFragment must all be called before the dialog is shown. The
 * dialog field is assigned in onCreateDialog and later reused by showError.
 */
package re.touchwa.moreschi.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.fragment.AccessFragment;
import re.touchwa.moreschi.util.Utils;

public class AccessDialogFragment extends DialogFragment {
	Dialog dialog;
	Utils utils;

	private Context mContext;
	private FragmentActivity parentActivity;
	private AccessFragment parentFragment;

	/**
	 * The context is only read in onCreateDialog, to get the Utils instance, so it must be set
	 * before the dialog is shown.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setParentActivity(FragmentActivity parentActivity) {
		this.parentActivity = parentActivity;
	}

	public void setParentFragment(AccessFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	/**
	 * When the framework rebuilds it (after a rotation or a process restore), the setters have not
	 * been called, so it is removed instead of shown again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// mContext must already be set here; the colours below come from the setup through these
		// Utils lookups.
		utils = Utils.getInstance(mContext);
		int redAlertColor = utils.getParsedColorByCode("redAlert");
		int buttonTextColor = utils.getParsedColorByCode("buttonText");

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-Facebook layout is used when the SDK is not initialized; the same check guards
		// the button wiring and the logout on close below.
		if (FacebookSdk.isInitialized() ) {
			dialog.setContentView(R.layout.dialog_access_view);
		} else {//senza pulsante Facebook
			dialog.setContentView((R.layout.dialog_access_view_no_facebook));
		}

		dialog.setTitle(null);
		// With cancel disabled, Back and outside taps do not close it; only the close button or
		// the recovery link dismisses it.
		dialog.setCancelable(false);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// parentActivity must be set before the dialog is created, or this call throws a
		// NullPointerException.
		parentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		int screenWidth = displaymetrics.widthPixels;
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		final Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		layoutParams.copyFrom(window.getAttributes());
		// The window is 140 px narrower than the screen; on a 1080 px wide display it is 940 px
		// wide, and its height follows the content.
		layoutParams.width = screenWidth - 140;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.horizontalMargin = 0;
		layoutParams.verticalMargin = 0;
		window.setAttributes(layoutParams);

		// Close/Login button
		final TextView closeButton = dialog
				.findViewById(R.id.closeButton);
		final TextView loginButton = dialog
				.findViewById(R.id.loginButton);
		TextView errorLogin = dialog.findViewById(R.id.errorLogin);
		// The no-Facebook branch below checks this view for null before hiding it.
		LoginButton facebookButton = dialog.findViewById(R.id.facebookButton);

		closeButton.setTextColor(utils.getParsedColorByCode("background"));
		loginButton.setTextColor(utils.getParsedColorByCode("background"));

		//callback del bottone Facebook
		if (FacebookSdk.isInitialized() ) {
			facebookButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
			// A successful login hands the LoginResult to the parent fragment; cancel and error
			// are ignored, so the dialog stays open with no message.
			facebookButton.setFragment(parentFragment);
			facebookButton.registerCallback(((TWRApplication)getActivity().getApplication()).getCallbackManager(), new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					parentFragment.loginInterface(loginResult);

				}
				@Override
				public void onCancel() {
				}
				@Override
				public void onError(FacebookException exception) {}
			});
		} else {
			//il bottone su FacebookButton viene nascosto
			if (facebookButton != null) {
				facebookButton.setVisibility(View.GONE);
			}
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing also ends any Facebook session, so a login left half-done is not kept.
				dialog.dismiss();
				//GESTIONE FACEBOOK
				if (FacebookSdk.isInitialized()) {
					LoginManager.getInstance().logOut();
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText usernameField = dialog
						.findViewById(R.id.username);
				EditText passwordField = dialog
						.findViewById(R.id.password);

				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();

				// When either field is empty the tap does nothing and shows no message.
				if (username.length() > 0 && password.length() > 0) {
					parentFragment.loginInterface(username,
							password);
				}

			}
		});

		errorLogin.setTextColor(buttonTextColor);
		errorLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login dialog is dismissed before the recovery dialog is asked for, so the
				// two are not on screen together.
				dialog.dismiss();
				parentFragment.showPasswordRecoveryDialog();
			}
		});

		// The casts assume errorLogin's background is a layer-list with GradientDrawable layers
		// under these ids; any other drawable throws ClassCastException.
		LayerDrawable bottomDrawable = (LayerDrawable) errorLogin
				.getBackground();
		GradientDrawable itemBackgroundShape = (GradientDrawable) bottomDrawable
				.findDrawableByLayerId(R.id.itemBackground);
		GradientDrawable itemOverlayShape = (GradientDrawable) bottomDrawable
				.findDrawableByLayerId(R.id.itemOverlay);

		itemBackgroundShape.setColor(utils.getParsedColorByCode("background"));
		itemOverlayShape.setColor(redAlertColor);

		return dialog;

	}

	/**
	 * Call only after onCreateDialog has run, since dialog is null before then; it reveals the
	 * error link and sets the same recovery action as at creation.
	 */
	public void showError() {
		final TextView errorLogin = dialog
				.findViewById(R.id.errorLogin);

		errorLogin.setVisibility(View.VISIBLE);
		errorLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				parentFragment.showPasswordRecoveryDialog();
			}
		});
	}

}
