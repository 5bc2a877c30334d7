/*
 * Full-screen settings panel that shows the backend endpoint, setup, environment, username and
 * password held by the host TWRMainActivity, and writes edited or default values back to it. Every
 * change is gated on a token field matching a fixed value, compared case-insensitively; otherwise
 * an error message is shown. The dialog comes from the default implementation in onCreateDialog
 * and is then restyled in onCreateView. The form is filled and wired in onViewCreated.
 */
package re.touchwa.moreschi.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.util.Utils;

public class EnvironmentDialogFragment extends DialogFragment{

    Dialog dialog;
    Utils utils;

    /**
     * Copies of the host's current values, read once in onViewCreated to pre-fill the form.
     */
    private String storedEndpoint = "";
    private String storedSetup = "";
    private String storedEnvironment = "";
    private String storedUsername = "";
    private String storedPassword = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because onCreateView configures this dialog; the framework creates the
        // dialog before it asks for the view.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;

    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_full_fragment_environment, container, false);

        // The returned view later becomes the dialog's content, replacing the layout set here, so
        // the window settings are what lasts.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_full_fragment_environment);
        dialog.setTitle(null);
        // Not cancelable: only the toolbar close icon dismisses the panel.
        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Clearing the dim flag and the background, with MATCH_PARENT in both directions, makes
        // the dialog cover the screen with no shaded backdrop.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_BOTTOM);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        utils = Utils.getInstance(getActivity());

        // The host must be a TWRMainActivity; any other activity makes these casts throw
        // ClassCastException.
        storedEndpoint = ((TWRMainActivity) getActivity()).getEndpoint();
        storedSetup =((TWRMainActivity) getActivity()).getSetup();
        storedEnvironment =((TWRMainActivity) getActivity()).getEnvironment();
        storedUsername =((TWRMainActivity) getActivity()).getUsername();
        storedPassword =((TWRMainActivity) getActivity()).getPassword();

        int primaryColor = utils.getParsedColorByCode("background");
        int secondaryColor = utils.getParsedColorByCode("minorColor");

        Toolbar toolbar = view.findViewById(R.id.modalToolbar);
        final AppCompatEditText token = view.findViewById(R.id.config_token);
        final AppCompatEditText endpoint = view.findViewById(R.id.config_endpoint);
        final AppCompatEditText setup = view.findViewById(R.id.config_setup);
        final AppCompatEditText environment = view.findViewById(R.id.config_environment);
        final AppCompatEditText username = view.findViewById(R.id.config_username);
        final AppCompatEditText password = view.findViewById(R.id.config_password);
        final AppCompatButton resetMDButton = view.findViewById(R.id.resetMDButton);


        toolbar.setTitle("Setting");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The only menu action handled is saveSettings; each save reads every field at tap time.
        toolbar.inflateMenu(R.menu.menu_settings);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.saveSettings:

                        String config_token = token.getText().toString();
                        String config_endpoint = endpoint.getText().toString();
                        String config_setup = setup.getText().toString();
                        String config_environment = environment.getText().toString();
                        String config_username = username.getText().toString();
                        String config_password = password.getText().toString();

                        // Each empty field falls back to a fixed default, so saving a blank form
                        // stores the same values the reset button writes.
                        if (config_endpoint.equals(""))
                            config_endpoint = "http://backend.example";
                        if (config_setup.equals(""))
                            config_setup = "DemoSetup";
                        if (config_environment.equals(""))
                            config_environment = "demoenv";
                        if (config_username.equals(""))
                            config_username = "USERNAME_PLACEHOLDER";
                        if (config_password.equals(""))
                            config_password = "PASSWORD_PLACEHOLDER";

                        // One trailing slash is removed: "host/api/" becomes "host/api", but
                        // "host//" only becomes "host/".
                        if (config_endpoint.endsWith("/"))
                            config_endpoint = config_endpoint.substring(0, config_endpoint.length() - 1);

                        // Values are stored and the setup hash is cleared only when the token
                        // matches; a wrong or empty token leaves the host unchanged and shows
                        // CONFIG_error.
                        if (config_token.equalsIgnoreCase("TOKEN_PLACEHOLDER")) {
                            ((TWRMainActivity) getActivity()).setEndpoint(config_endpoint);
                            ((TWRMainActivity) getActivity()).setSetup(config_setup);
                            ((TWRMainActivity) getActivity()).setEnvironment(config_environment);
                            ((TWRMainActivity) getActivity()).setUsername(config_username);
                            ((TWRMainActivity) getActivity()).setPassword(config_password);
                            ((TWRMainActivity) getActivity()).clearSetupHash();

                            ((TWRMainActivity) getActivity())
                                    .showInfo(getActivity(),
                                            getString(R.string.CONFIG_saved));
                        } else {
                            ((TWRMainActivity) getActivity()).showError(getActivity(),
                                    getString(R.string.CONFIG_error));
                        }
                        break;
                    default:
                        // Returning false for other items leaves them to be handled by other menu
                        // listeners.
                        return false;
                }
                return true;
            }
        });

        toolbar.setBackgroundColor(primaryColor);
        toolbar.setTitleTextColor(secondaryColor);

        // The token field is left blank, so it must be typed on every visit; the other fields show
        // the host's stored values.
        endpoint.setText(storedEndpoint);
        setup.setText(storedSetup);
        environment.setText(storedEnvironment);
        username.setText(storedUsername);
        password.setText(storedPassword);

        // Only the token field gets the custom tinted background.
        Utils.setEditTextCustomBackground(token, primaryColor);

        // The token field is looked up through the dialog at click time instead of reusing the
        // captured token view.
        resetMDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText token = dialog.findViewById(R.id.config_token);

                String config_token = token.getText().toString();

                // On a matching token it writes the fixed default values; unlike save, it does not
                // clear the setup hash.
                if (config_token.equalsIgnoreCase("TOKEN_PLACEHOLDER")) {
                    ((TWRMainActivity) getActivity())
                            .setEndpoint("http://backend.example");
                    ((TWRMainActivity) getActivity())
                            .setSetup("DemoSetup");
                    ((TWRMainActivity) getActivity())
                            .setEnvironment("demoenv");
                    ((TWRMainActivity) getActivity())
                            .setUsername("USERNAME_PLACEHOLDER");
                    ((TWRMainActivity) getActivity())
                            .setPassword("PASSWORD_PLACEHOLDER");

                    ((TWRMainActivity) getActivity())
                            .showInfo(getActivity(),
                                    getString(R.string.CONFIG_saved));
                } else {
                    ((TWRMainActivity) getActivity()).showError(
                            getActivity(), getString(R.string.CONFIG_error));
                }

            }
        });

    }
}
