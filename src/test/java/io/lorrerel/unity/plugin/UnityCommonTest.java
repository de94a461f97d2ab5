/*
 * Checks the Unity calls for coupons, billing, configs, language, push and local push, web views
 * and status popups. Each test first sets the server's state or BillingService.GOOGLE, then calls
 * a static SDK method and waits for Unity's answer through message. message removes the line it
 * matches, so the same answer can be awaited again later. Failure answers are JSON whose code
 * field gives the cause, and several calls behave differently before and after a guest login.
 */
package io.lorrerel.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.igaworks.adbrix.IgawAdbrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;
import standin.BillingService;

@RunWith(RobolectricTestRunner.class)
public class UnityCommonTest extends UnityBridgeTestBase {

    /**
     * Logs in as guest and returns the onLoginSuccess argument, a JSON object that includes the
     * member's memberid.
     */
    private String guestLogin() throws InterruptedException {
        SDK.login("GUEST");
        return message("onLoginSuccess");
    }

    @Test
    public void couponOnceThenRefused() throws Exception {
        server.addCoupon("WELCOME");
        // Before any login the coupon is refused with 401; after login it is accepted once, and
        // using it a second time gives 409.
        SDK.coupon("WELCOME");
        assertEquals(401, new JSONObject(message("onCouponFailure")).getInt("code"));
        guestLogin();
        SDK.coupon("WELCOME");
        message("onCouponSuccess");
        SDK.coupon("WELCOME");
        assertEquals(409, new JSONObject(message("onCouponFailure")).getInt("code"));
    }

    @Test
    public void purchaseUnpaidUnknownAndPaid() throws Exception {
        BillingService.GOOGLE.addProduct("gem_100", "100 gems", "1.99", "USD");
        // No items are listed before login; after login there are two, although only gem_100 was
        // added to the billing service here.
        assertEquals("[]", SDK.getPurchaseItems());
        guestLogin();
        assertEquals(2, new JSONArray(SDK.getPurchaseItems()).length());

        // While the payment is not marked as paid, buying a known product ends in cancel, and
        // buying an unknown one fails with code 5002.
        SDK.purchase("gem_100", "slot1");
        message("onPurchaseCancel");
        SDK.purchase("gem_999", "slot1");
        assertEquals(5002, new JSONObject(message("onPurchaseFailure")).getInt("code"));

        SDK.setAdjustData("{\"gem_100\":\"adj-gem\"}");
        // Sets the paid field of BillingService.GOOGLE by reflection, so the next purchase
        // completes and its answer echoes the adj-gem key mapped just above.
        ReflectionHelpers.setField(BillingService.GOOGLE, "paid", true);
        Adjust.tracked.clear();
        IgawAdbrix.tracked.clear();
        SDK.purchase("gem_100", "slot1");
        JSONObject paid = new JSONObject(message("onPurchaseSuccess"));
        assertEquals("gem_100", paid.getString("productId"));
        assertEquals("adj-gem", paid.getString("adjustKey"));
        assertEquals(1, server.purchases.size());
        // BILLING tracking comes first, with the adjust key
        String order = paid.getString("orderId");
        // AdjustEvent prints token, revenue, currency and order id, so a price of 1.99 in USD
        // gives trackEvent adj-gem 1.99 USD followed by the order id from the answer.
        assertEquals("trackEvent adj-gem 1.99 USD " + order, Adjust.tracked.get(0));
        assertTrue(IgawAdbrix.tracked.get(0).startsWith("purchase " + order));
    }

    @Test
    public void configsAndLanguage() throws Exception {
        // The value is put on the server before setup runs again, so the configs fetched then
        // include it; an unknown key gives an empty string, not null.
        server.config.put("event", "on");
        sdk.setup(unity);
        await(sdk::isReady);
        assertEquals("on", new JSONObject(SDK.getConfigs()).getString("event"));
        assertEquals("on", SDK.getConfig("event"));
        assertEquals("", SDK.getConfig("none"));

        // Index 1 gives en and index 0 gives ko; index 7, set while en is active, brings back ko
        // rather than leaving en.
        SDK.setLanguage(1);
        assertEquals("en", SDK.getLanguage());
        SDK.setLanguage(0);
        assertEquals("ko", SDK.getLanguage());
        SDK.setLanguage(1);
        SDK.setLanguage(7);
        assertEquals("ko", SDK.getLanguage());
    }

    @Test
    public void localPushAndPushSettings() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) unity.getSystemService(Context.ALARM_SERVICE));
        // The returned id names the one scheduled alarm; cancelling with that id returns true and
        // clears the alarm.
        int id = SDK.sendLocalPush("2030-01-02 03:04:05", "Energy", "Full");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(SDK.cancelLocalPush(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Each push switch can be changed before login and answers with its own success message,
        // and getPushStatus then shows all three.
        SDK.setPush(false);
        message("onPushSuccess");
        SDK.setPushNightStatus(true);
        message("onPushNightSuccess");
        SDK.setPushAdStatus(false);
        message("onPushAdSuccess");
        JSONObject status = new JSONObject(SDK.getPushStatus());
        assertFalse(status.getBoolean("enable"));
        assertTrue(status.getBoolean("night"));
        assertFalse(status.getBoolean("ad"));

        guestLogin();
        awaitPushTokenSent();
        // The arguments are enable, night and ad, so true, false, true turns enable and ad on and
        // night off; this runs after login and after the push token is sent.
        SDK.setPushStatus(true, false, true);
        message("onPushStatusSuccess");
        status = new JSONObject(SDK.getPushStatus());
        assertTrue(status.getBoolean("enable") && status.getBoolean("ad") && !status.getBoolean("night"));
    }

    /**
     * Searches the view tree depth first and returns the last URL loaded by the first WebView it
     * finds, or null; a view that is not a group skips the loop.
     */
    private static String url(android.view.View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String url = url(((android.view.ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * The newest dialog must be showing, and it is dismissed once its URL has been read.
     */
    private static String shownUrl() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = url(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return url;
    }

    @Test
    public void webViews() throws Exception {
        SDK.showNoticeWebView();
        // The notice URL carries projectid=xgamecq and store=google, a URL given to showWebView
        // loads unchanged, and the CS URL adds the guest's memberid.
        assertTrue(shownUrl().endsWith("/notice?projectid=xgamecq&store=google"));
        SDK.showWebView("http://127.0.0.1/event");
        assertEquals("http://127.0.0.1/event", shownUrl());
        String memberId = new JSONObject(guestLogin()).getString("memberid");
        SDK.showCSWebView();
        assertTrue(shownUrl().contains("/cs/question?projectid=xgamecq&store=google&memberid=" + memberId));
    }

    @Test
    public void appStatusPopupOnlyForKnownTypes() throws Exception {
        SDK.showAppStatusPopup("{\"type\":\"maintenance\",\"message\":\"down\",\"url\":\"\"}");
        AlertDialog maintenance = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("down", ((TextView) maintenance.findViewById(android.R.id.message)).getText().toString());
        // Pressing the popup's negative button and then idling the main looper must send
        // onAppClose.
        maintenance.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        message("onAppClose");

        SDK.showAppStatusPopup("{\"type\":\"needupdate\",\"message\":\"new\",\"currentAppVersion\":\"1.0\",\"updateAppVersion\":\"1.1\",\"currentAppVersionCode\":1,\"updateAppVersionCode\":2}");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(maintenance, update);
        assertEquals("new", ((TextView) update.findViewById(android.R.id.message)).getText().toString());

        // A notice type and broken JSON open no dialog, so the latest dialog is still the update
        // popup, and no onAppClose follows.
        SDK.showAppStatusPopup("{\"type\":\"notice\",\"message\":\"x\"}");
        SDK.showAppStatusPopup("{not json");
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
        noMessage("onAppClose");
    }
}
