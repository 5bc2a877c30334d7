// Stand-in for com.facebook.share.widget.AppInviteDialog (Facebook SDK 4.x). The Facebook invite
// dialog is not here: the invite is handed to the system's share screen, with the app link as its
// text.
package com.facebook.share.widget;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

/**
 * Invites friends to the app.
 */
public class AppInviteDialog {

    private AppInviteDialog() {
    }

    /**
     * An invite can be shown once the SDK is initialised.
     */
    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl());
        fragment.startActivity(intent);
    }
}
