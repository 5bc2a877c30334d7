/*
 * Turns each incoming push message into a system notification, but only when a User is stored in
 * Realm. onMessageReceived reads the message text and an optional custom_json payload and passes
 * both to sendNotification. There a ForegroundCheckTask picks the target. When it reports the app
 * in the foreground and a payload exists, Utils builds the intent from the parsed JSON; otherwise
 * NotificationActivity is opened with the raw payload. If setting up or starting that task throws,
 * the catch block posts the NotificationActivity notification directly.
 */
package re.touchwa.moreschi.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.extra.NotificationActivity;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.ForegroundCheckTask;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class TWRGcmListenerService extends GcmListenerService {

    private static final String TAG = "TWRGcmListenerService";

    /**
     * Friendly name of the channel, to be displayed in Settings.
     */
    private static final String CHANNEL_NAME = "channel_name";
    /**
     * Channel id of the push notification channel.
     */
    private static final String CHANNEL_ID = "channel_id";
    /**
     * Fixed id shared by both notify calls; nothing in this class changes it.
     */
    private static int NOTIFICATION_ID = 1000;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Both values default to an empty string, so a message without custom_json is treated as
        // having no payload.
        String message = data.getString("message", "");
        String custom_json = data.getString("custom_json", "");

        TWRLog.d(custom_json);

        GoogleCloudMessaging.getInstance(this);

        sendNotification(message, custom_json);
    }

    private void sendNotification(String message, final String custom_json) {
        // Fetching the default instance of Realm
        Realm realm = Realm.getDefaultInstance();

        // Read the persisted User object
        User user = realm.where(User.class).findFirst();
        // Realm is closed right after the query; afterwards the User is only compared with null,
        // and with no stored user no notification is posted at all.
        realm.close();
        if (user != null) {
            try {
                final Context service = this;
                final ForegroundCheckTask foregroundCheckTask = new ForegroundCheckTask() {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);

                        Intent notificationIntent = null;
                        // Only a true check result together with a non-empty payload routes
                        // through Utils.getNotificationIntent.
                        if (aBoolean && !custom_json.equalsIgnoreCase("")) {


                            try {
                                JSONObject jsonObject = new JSONObject(custom_json);

                                notificationIntent = Utils.getNotificationIntent(service, jsonObject);

                            } catch (JSONException e) {
                                // If the payload is not valid JSON, the intent stays null and the
                                // null check below skips the notification entirely.
                                e.printStackTrace();
                            }

                        } else { // Application not in foreground or no custom payload.
                            // Fallback target: NotificationActivity receives the raw payload,
                            // possibly empty, under the custom_json extra.
                            notificationIntent = new Intent(service, NotificationActivity.class);
                            notificationIntent.putExtra("custom_json", custom_json);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        }


                        if (notificationIntent != null) {

                            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be
                            // sent only once; FLAG_UPDATE_CURRENT gives it this push's extras, as
                            // this notification replaces the earlier one.
                            PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            // The app name is the title in both the collapsed and the expanded
                            // view; the expanded style shows the full message text, and
                            // auto-cancel removes the notification once it is tapped.
                            final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(getResources().getString(R.string.app_name));
                            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, CHANNEL_ID).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(icon).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(getResources().getString(R.string.app_name)).setStyle(bigStyle).setContentText(message).setAutoCancel(true).setSound(alarmSound).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setDefaults(Notification.DEFAULT_ALL).setColor(getResources().getColor(R.color.colorPrimary)).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentIntent(contentIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            // On Android 8.0 and later a notification must belong to a registered
                            // channel; creating the channel again with the same id leaves the
                            // existing one unchanged.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManager.createNotificationChannel(mChannel);
                            }

                            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

                        }
                    }
                };

                // execute runs the check with this service as its argument; the notification
                // itself is built in onPostExecute, not in this method.
                foregroundCheckTask.execute(service);
            } catch (Exception ex) {
                // Fallback when the check cannot be set up or started: it posts the
                // NotificationActivity notification straight away, with the same builder settings
                // as above and without the foreground test.
                ex.printStackTrace();
                NotificationManager mNotificationManager;
                PendingIntent contentIntent;
                Intent notificationIntent = new Intent(this, NotificationActivity.class);
                notificationIntent.putExtra("custom_json", custom_json);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(getResources().getString(R.string.app_name));
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(icon).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(getResources().getString(R.string.app_name)).setStyle(bigStyle).setContentText(message).setAutoCancel(true).setSound(alarmSound).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setDefaults(Notification.DEFAULT_ALL).setColor(getResources().getColor(R.color.colorPrimary)).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentIntent(contentIntent);
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // Uses the same id as the other path, so either route replaces any notification
                // this service posted earlier.
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }
    }
}
