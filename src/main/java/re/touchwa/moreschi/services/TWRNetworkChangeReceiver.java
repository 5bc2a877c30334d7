/*
 * Listens for connectivity broadcasts and, when no network is active or connecting, shows a retry
 * dialog on the current activity; the splash screen is excluded. Pressing retry dismisses the
 * dialog if the device is back online. Otherwise it calls the dialog builder again, so the user
 * keeps being prompted until a connection appears.
 */
package re.touchwa.moreschi.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.MaterialDialog;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.activity.SplashActivity;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class TWRNetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "TWRNetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connectionAvailable = isConnected(context);
        if (!connectionAvailable) {
            createOfflineMaterialDialogWithCallback(context);
        } else {
            TWRLog.d(TAG, "isConnected");
        }
    }

    /**
     * Counts a connecting network as available. If the connectivity service or the active network
     * info is null, the result is false.
     */
    private boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cm != null) {
            netInfo = cm.getActiveNetworkInfo();
        }
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void createOfflineMaterialDialogWithCallback(final Context context) {
        Activity mActivity = TWRApplication.getActiveActivity();

        // The splash screen is skipped, so no offline dialog appears on top of it.
        if (mActivity.getClass() == SplashActivity.class) {
            return;
        }

        Utils utils = Utils.getInstance(context);

        // Each string is read from resources through the passed context, while the dialog is
        // attached to the activity that is currently active.
        utils.createMaterialDialogWithCallback(TWRApplication.getActiveActivity(), context.getResources().getString(R.string.ERROR_no_network_title),
                context.getResources().getString(R.string.ERROR_no_network),
                context.getResources().getString(R.string.retry_button_text),
                false, new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Checks connectivity again at the moment retry is pressed, rather than
                        // relying on the state from the original broadcast.
                        if (isConnected(context)) {
                            dialog.dismiss();
                        } else {
                            createOfflineMaterialDialogWithCallback(context);
                        }
                    }
                }).show();

    }
}
