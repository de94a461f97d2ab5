/*
 * Reads the id, title and message extras set by LorreRelLocalAlarm and turns them into a system
 * notification. Where the OS requires a channel, it creates one first.
 */
package io.lorrerel.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the notification of a local push when its alarm goes off; a tap opens the app.
 */
public class LorreRelLocalReceiver extends BroadcastReceiver {
    /**
     * Channel id used for every local push notification on API 26 and later.
     */
    private static final String CHANNEL = "lorrerel_local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating one that already exists with this id
            // does no harm, so it is done on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Local push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_stat_lorrerel_small)
                .setContentTitle(intent.getStringExtra(LorreRelLocalAlarm.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LorreRelLocalAlarm.EXTRA_MESSAGE))
                .setAutoCancel(true);

        // If the package has no launcher activity, this is null and the notification is posted
        // without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The alarm's id is the notification id, so each push shows separately; a missing extra
        // falls back to 0.
        manager.notify(intent.getIntExtra(LorreRelLocalAlarm.EXTRA_ID, 0), builder.build());
    }
}
