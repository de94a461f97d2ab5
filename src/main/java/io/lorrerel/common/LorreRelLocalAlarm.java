/*
 * Schedules a local notification through AlarmManager and can cancel it. registerRelativeTime
 * parses the builder's time and takes the next id from a counter in shared preferences. It then
 * sets a wake-up alarm that broadcasts to LorreRelLocalReceiver, carrying the id, title and
 * message as extras. cancel finds that alarm again by its id.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One alarm per local push; the PendingIntent's request code is the push id.
 */
public class LorreRelLocalAlarm {
    /**
     * Extra keys shared with LorreRelLocalReceiver, which reads them back when the alarm fires.
     */
    static final String EXTRA_ID = "lorrerel_push_id";
    static final String EXTRA_TITLE = "lorrerel_push_title";
    static final String EXTRA_MESSAGE = "lorrerel_push_message";

    /**
     * Id of the last alarm this instance set; it stays -1 until one is set.
     */
    private int id = -1;

    /**
     * Sets the alarm at the builder's date; a date that does not parse leaves id at -1.
     */
    public void registerRelativeTime(LorreRelLocalPushBuilder builder) {
        Context context = builder.getContext();
        long when;
        try {
            // Parsed in the device's default time zone; getTime gives epoch millis for the RTC
            // clock. A null or malformed string throws and is caught below.
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(builder.getDateString()).getTime();
        } catch (Exception e) {
            LorreRelLog.e("local push date was wrong - " + builder.getDateString(), e);
            return;
        }

        // Ids count up from 1: an empty store reads 0, so the first alarm gets 1 and the next gets
        // 2. The new value is saved before it is used, so a later call does not reuse it.
        int next = (int) LorreRelSharedPref.get(context, "name_gamepotdevice", "key_local_push_id", 0L) + 1;
        LorreRelSharedPref.set(context, "name_gamepotdevice", "key_local_push_id", next);

        Intent intent = new Intent(context, LorreRelLocalReceiver.class)
                .putExtra(EXTRA_ID, next)
                .putExtra(EXTRA_TITLE, builder.getTitle())
                .putExtra(EXTRA_MESSAGE, builder.getMessage());
        // The id is the request code, so each alarm gets its own PendingIntent; reusing an id
        // would replace that intent's extras through FLAG_UPDATE_CURRENT.
        PendingIntent pending = PendingIntent.getBroadcast(context, next, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when, pending);
        id = next;
    }

    public int getId() {
        return id;
    }

    public void cancel(Activity act, int pendingId, Class<?> receiver) {
        Intent intent = new Intent(act, receiver);
        // Rebuilds an intent with the same receiver and request code, and PendingIntent matching
        // ignores extras. FLAG_NO_CREATE returns null instead of creating an intent when no alarm
        // with that id exists, and in that case nothing happens.
        PendingIntent pending = PendingIntent.getBroadcast(act, pendingId, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            // Cancelling the PendingIntent as well stops it from being matched again later.
            pending.cancel();
        }
    }
}
