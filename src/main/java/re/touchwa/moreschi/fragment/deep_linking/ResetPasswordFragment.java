/*
 * Lets a user who arrived through a reset link choose a new password. The token comes from the
 * argument Bundle stored in setArguments. The recovery button sends that token with the typed
 * password as the JSON body of a "LoyaltyApp_MailPasswordReset" request, passing this fragment as
 * the Closure. exec then shows either a general error or a success banner, and after a short delay
 * hands the same arguments to the host's performSuccess. The close button skips the request and
 * calls performSuccess at once. The host activity must implement Callbacks; while the fragment is
 * detached, a do-nothing callback is used instead.
 */
package re.touchwa.moreschi.fragment.deep_linking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.Utils;

public class ResetPasswordFragment extends TWRMainFragment implements Closure, View.OnClickListener {
    Context mContext;
    /**
     * Keeps the Bundle for both the token lookup and performSuccess. It stays null until
     * setArguments runs, so onClick's args.getString depends on arguments having been set.
     */
    Bundle args = null;
    TWRAsyncTask asyncTask;
    TextView errorReset,titleLabel,closeButton,recoveryButton;
    EditText newPassword;

    // The fragment's current callback object, which receives change events.
    private Callbacks mCallbacks = sCallbacks;

    public ResetPasswordFragment() {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.args = args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A retained instance keeps fields such as asyncTask and args across activity recreation,
        // and onAttach re-binds mCallbacks to the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Falls back to the no-op, so a delayed performSuccess that fires after detach does not
        // reach the old activity.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        //view
        errorReset = view.findViewById(R.id.errorReset);
        titleLabel = view.findViewById(R.id.titleLabel);
        newPassword = view.findViewById(R.id.newPassword);
        closeButton = view.findViewById(R.id.closeButton);
        recoveryButton = view.findViewById(R.id.recoveryButton);
        // Colours are looked up by key in the loaded setup rather than taken from resources.
        titleLabel.setTextColor(utils.getParsedColorByCode("redAlert"));
        closeButton.setTextColor(utils.getParsedColorByCode("buttonText"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("buttonText"));
        //listeners
        closeButton.setOnClickListener(this);
        recoveryButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void exec(Object object) {
        // Relies on asyncTask having been assigned in onClick. On error it returns before the
        // banner, so performSuccess is not called and the user stays on the form.
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.general_error));
            return;
        }
        errorReset.setText(getString(R.string.DIALOG_ALERT_new_password_set));
        errorReset.setBackgroundColor(getResources().getColor(R.color.color_gift_credit));
        // Fades the banner from fully transparent to fully opaque.
        Utils.fadeFunction(errorReset, 0f, 1f);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                handler.removeCallbacks(this);
                mCallbacks.performSuccess(args);
            }
        };
        // The 1350 ms delay leaves the success banner visible before the host is told to move on.
        handler.postDelayed(r, 1350);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                mCallbacks.performSuccess(args);
                break;
            case R.id.recoveryButton:
                String password = newPassword.getText().toString();
                JSONObject body = new JSONObject();
                try {
                    // A missing "token" key is sent as an empty string rather than failing here.
                    body.put("token", args.getString("token",""));
                    body.put("password", password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayList<Request> requestArrayList = new ArrayList<>();
                // The positional parameter list stays empty; the request data travels only in the
                // body.
                ArrayList<String> params = new ArrayList<>();
                Request request = new Request("LoyaltyApp_MailPasswordReset", params);
                request.setBody(body);
                requestArrayList.add(request);
                // Each click creates a new task that replaces asyncTask, and exec reads its error
                // flag for the outcome.
                asyncTask = new TWRAsyncTask(getActivity(), requestArrayList, this, true);
                break;
        }
    }


    /**
     * performSuccess receives the fragment's original arguments, both after a successful reset and
     * when the user closes the screen.
     */
    public interface Callbacks {
        void performSuccess(Bundle args);
    }

    /**
     * This shared no-op callback is used before onAttach and after onDetach, so calls to
     * mCallbacks never need a null check.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void performSuccess(Bundle args) {

        }
    };

}
