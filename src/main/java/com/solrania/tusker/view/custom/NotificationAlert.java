/*
 * Posts, cancels and sounds device notifications. showNotification fills a custom RemoteViews
 * layout with the app icon, a screen-specific icon, the current time in 12- or 24-hour form and
 * the message. Tapping the notification launches MainActivity with the screen number. Other
 * methods cancel one or all notifications, play a sound, post a lights-only notification, open the
 * notification-listener settings, and create an Oreo channel.
 */
package com.solrania.tusker.view.custom;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.activity.MainActivity;

public class NotificationAlert {
    private static final String TAG        = "NotificationAlert";
    private static final String DEFAULT_CHANNEL_ID   = "1001";
    public static final String DEFAULT_CHANNEL_NAME = "default_channel";

    public void showNotification(Context context, String msg, int notificationId, int scrNo,
                                 int pos, boolean isNotificationSound) {

        // create the status bar notification
        Notification notification = new Notification(R.mipmap.icon,
                "Tusker Notification", System.currentTimeMillis());
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.notification);
        views.setImageViewResource(R.id.image, R.mipmap.icon);
        // Screen number 1 shows the order icon. Any other value shows the auction icon.
        if (scrNo == 1) {
            views.setImageViewResource(R.id.auc_img, R.mipmap.ic_order);
        } else {
            views.setImageViewResource(R.id.auc_img, R.drawable.auction_icon);
        }
        ConfigurationHandler configurationHandler = new ConfigurationHandler(context);
        // The time unit name "12", in any case, selects the 12-hour format. For example, 14:05
        // then reads "02:05 PM". A null name or any other value gives "14:05".
        String type = configurationHandler.getUnit("units", "time").getName();
        if (type != null && type.equalsIgnoreCase("12")) {
            views.setTextViewText(com.solrania.tusker.R.id.time, String.valueOf(DateTimeUtil.getDate(System.currentTimeMillis(), "hh:mm a")));
        } else {
            views.setTextViewText(com.solrania.tusker.R.id.time, String.valueOf(DateTimeUtil.getDate(System.currentTimeMillis(), "HH:mm")));
        }
        views.setTextViewText(com.solrania.tusker.R.id.message, msg);
        notification.contentView = views;

        // Define the Notification's expanded message and Intent
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Carries the screen number to the launched activity.
        notificationIntent.putExtra("scrNo", scrNo);

        // Using notificationId as the request code gives each id its own PendingIntent.
        // FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.contentIntent = contentIntent;
        // AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // true plays a sound bundled with the app. false falls back to the system default sound.
        if (isNotificationSound) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131755035");
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // Blinks a blue LED for 1.5 s on and 1.5 s off, where the device supports it.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 1500;
        notification.ledOffMS = 1500;

        // pass the Notification to the NotificationManager:
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Method to clear specific notification
     *
     * @param context-perticular activity from which notification is called
     * @param notificationid-every notification have some specific id associated with it
     */
    public void clearNotification(Context context, int notificationid) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        // Cancels only the given id. ledNotification posts under id 5, so passing 5 removes it.
        nMgr.cancel(notificationid);
    }

    public void clearAllNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancelAll();
    }

    /**
     * Plays a sound right away without posting anything. true uses the app's bundled sound, and
     * false uses the default notification ringtone.
     */
    public void soundNotification(Context context, boolean isAuctionSound) {
        try {
            Uri notification;
            if (isAuctionSound) {
                notification = Uri.parse("android.resource://" + context.getPackageName() + "/2131755035");
            } else {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller continues silently.
            e.printStackTrace();
        }
    }

    public void ledNotification(Context context, int notificationid) {
        String ns = Context.NOTIFICATION_SERVICE;
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // An empty notification carrying only light settings. Being posted under fixed id 5, each
        // call replaces the previous one.
        final Notification notification = new Notification();
        notification.defaults = 0;
        // defaults is reset first, so lights are the only default applied.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = 0xff0000ff;
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 1500;
        notification.ledOffMS = 1500;
        mNotificationManager.notify(5, notification);


    }

    /**
     * Reads the secure setting listing enabled notification listeners. If that setting is null, or
     * does not contain this package name, it opens the listener settings screen. Errors are
     * logged.
     */
    public void isNotificationEnabled(Context context) {
        try {
            String notificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (notificationListeners == null || !notificationListeners.contains(context.getPackageName())) {
                context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Creates a high-importance channel with id "1001", named after the app plus
     * DEFAULT_CHANNEL_NAME, and points the builder at it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void addNotificationChannelForOreo(Context context, NotificationCompat.Builder builder,
                                                      NotificationManager notificationManager) {

        // NotificationChannel exists only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    DEFAULT_CHANNEL_ID, context.getString(R.string.app_name) + " " + DEFAULT_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            builder.setChannelId(DEFAULT_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
