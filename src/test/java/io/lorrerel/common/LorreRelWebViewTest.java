/*
 * Covers the sdk's web view dialogs, local push scheduling and the language setting. find walks a
 * view tree depth first for the first view of a type, optionally matching a button's text. url
 * reads the page that a dialog's WebView last loaded, so tests can check the address that was
 * built and press the dialog's buttons. Comparing dialog identity through ShadowDialog shows
 * whether a call opened a new dialog or left the current one showing.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LorreRelWebViewTest extends LorreRelTestBase {

    private static View find(View view, Class<?> type, String text) {
        // A non-null text is read through a Button cast, so it is given only together with Button
        // as the type; a null text matches any view of the type.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first: the first match in child order is returned at once.
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String url(Dialog dialog) {
        return shadowOf((WebView) find(dialog.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
    }

    @Test
    public void webViewsShowOneAtATime() throws Exception {
        setupReady();
        sdk.showWebView(activity, "http://127.0.0.1/page", true);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals("http://127.0.0.1/page", url(page));
        // With the third argument true, the page dialog has a Back button.
        assertTrue(find(page.getWindow().getDecorView(), Button.class, "Back") != null);

        sdk.showCSWebView(activity);
        // While one web view shows, another request opens nothing, so the latest dialog is still
        // the page.
        assertSame(page, ShadowDialog.getLatestDialog());
        find(page.getWindow().getDecorView(), Button.class, "Close").performClick();
        assertFalse(page.isShowing());

        String memberId = (String) guest().value;
        sdk.showCSWebView(activity);
        Dialog cs = ShadowDialog.getLatestDialog();
        // Once a guest is signed in, the address carries the project, the store, the member id and
        // the device.
        assertEquals("http://127.0.0.1:8080/cs/question?projectid=xgamecq&store=google&memberid=" + memberId + "&device=android", url(cs));
    }

    @Test
    public void noticeNotTodayHidesItUntilTomorrow() throws Exception {
        setupReady();
        sdk.showNoticeWebView(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lorrerel_api_url) + "/notice?projectid=xgamecq&store=google", url(notice));

        // Not today closes the notice and suppresses it, so the next call opens no new dialog.
        find(notice.getWindow().getDecorView(), Button.class, "Not today").performClick();
        assertFalse(notice.isShowing());
        sdk.showNoticeWebView(activity);
        assertSame(notice, ShadowDialog.getLatestDialog());

        // Stores yesterday's day number, the milliseconds since the epoch divided by 86400000
        // minus one (for example 19999 when today is 20000), so the next call sees an older day
        // and shows a new notice.
        LorreRelSharedPref.set(activity, "name_gamepotdevice", "key_intro_check_oneday", System.currentTimeMillis() / 86400000L - 1);
        sdk.showNoticeWebView(activity);
        assertNotSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void localPushIsScheduledPostedAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        int id = sdk.sendLocalPush(new LorreRelLocalPushBuilder(activity).setTitle("Energy").setMessage("Full").setDateString("2030-01-02 03:04:05").build());
        int second = sdk.sendLocalPush(new LorreRelLocalPushBuilder(activity).setTitle("B").setMessage("b").setDateString("2030-01-03 00:00:00").build());
        // Each scheduled push gets a positive id, and two pushes get different ids.
        assertTrue(id > 0 && second != id);
        // A date that does not parse is rejected with -1 and schedules nothing, as the alarm count
        // of 2 shows.
        assertEquals(-1, sdk.sendLocalPush(new LorreRelLocalPushBuilder(activity).setDateString("tomorrow").build()));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Hands the alarm's saved intent to the receiver directly, as the alarm would, so that it
        // posts a notification with the small icon.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new LorreRelLocalReceiver().onReceive(activity, fired);
        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.mipmap.ic_stat_lorrerel_small, shadowOf(manager).getAllNotifications().get(0).getSmallIcon().getResId());

        // Cancelling by id removes only that one alarm.
        sdk.cancelLocalPush(activity, id);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void languageIsKept() throws Exception {
        setupReady();
        sdk.setLanguage(Locale.US);
        // The language reads back as a tag: language and country joined by a hyphen, or the
        // language alone when no country is set.
        assertEquals("en-US", sdk.getLanguage());
        sdk.setLanguage(Locale.JAPANESE);
        assertEquals("ja", sdk.getLanguage());
    }
}
