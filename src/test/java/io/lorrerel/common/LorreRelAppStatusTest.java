/*
 * Tests the app status check, which can answer maintenance, update or success, both from setup and
 * from later checkAppStatus calls, and tests the popup that shows such a status. Each test first
 * sets fields on the server, then drives the sdk and waits on a Result through the base class's
 * await, which runs the main looper. The check helper wraps this for repeated checks after the
 * server data changes. The locale test swaps the JVM default locale and restores it in a finally
 * block, so later tests run under the usual locale.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LorreRelAppStatusTest extends LorreRelTestBase {

    /**
     * Starts a status check and blocks until the listener records an event, so each call reflects
     * the server fields as they were set just before it.
     */
    private Result check() throws InterruptedException {
        Result result = new Result();
        sdk.checkAppStatus(result);
        return await(result);
    }

    @Test
    public void maintenanceOfThisStoreInTheUsersLanguage() throws Exception {
        // Maintenance is keyed by store: only the "google" entry set to "1" turns it on, as the
        // last check confirms by moving the flag to "one" and getting success.
        server.maintenance.put("google", "1");
        server.maintenanceMessages.put("en", "Down for maintenance");
        server.maintenanceMessages.put("ko", "점검 중");
        server.maintenanceUrl = "http://127.0.0.1/maintenance";
        setupReady();
        // A language chosen before setup makes setup pick the Korean entry from the per-language
        // message map.
        sdk.setLanguage(Locale.KOREAN);

        Result atInit = new Result();
        sdk.setup(activity, atInit);
        assertEquals("maintenance", await(atInit).event);
        assertEquals("점검 중", atInit.status.getMessage());
        assertEquals("http://127.0.0.1/maintenance", atInit.status.getUrl());

        // Changing the language after setup changes the message of later checks without a new
        // setup.
        sdk.setLanguage(Locale.ENGLISH);
        assertEquals("Down for maintenance", check().status.getMessage());

        server.maintenance.put("google", "0");
        server.maintenance.put("one", "1");
        assertEquals("success", check().event);
    }

    @Test
    public void updateByVersionCodeThenByName() throws Exception {
        // The asserts show that an empty update store applies to this app, while "one" and null
        // below both yield success.
        server.updateStore = "";
        server.updateVersion = "1.1";
        // A server version code of 2 asks for an update and 1 gives success, so the app's own code
        // is 1.
        server.updateVersionCode = "2";
        Result atInit = new Result();
        sdk.setup(activity, atInit);
        assertEquals("update", await(atInit).event);
        assertEquals(2, atInit.status.getUpdateAppVersionCode());

        server.updateVersionCode = "1";
        assertEquals("success", check().event);

        // With no version code the check compares version names: "1.1" against the app's "1.0"
        // asks for an update, and an equal "1.0" gives success.
        server.updateVersionCode = "";
        Result byName = check();
        assertEquals("update", byName.event);
        assertEquals("1.0", byName.status.getCurrentAppVersion());
        server.updateVersion = "1.0";
        assertEquals("success", check().event);

        // A newer name aimed at another store, or at no store, is ignored.
        server.updateVersion = "2.0";
        server.updateStore = "one";
        assertEquals("success", check().event);
        server.updateStore = null;
        assertEquals("success", check().event);
    }

    @Test
    public void maintenanceTypeUnderATurkishLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Turkish is a default locale in which upper- and lower-casing of "i" differ from English,
        // and the serialized type must still read "maintenance".
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("maintenance", new JSONObject(new LorreRelAppStatus("down", null).toJSONString()).getString("type"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Drains the main looper after the click, so work posted by the click, such as starting an
     * activity or calling the close callback, has run before the asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void popupButtons() throws Exception {
        // The store intent below is built from the app id registered here for the "google" store.
        server.appIds.put("google", "com.telvonor.xgamecq");
        setupReady();
        final int[] closed = {0};

        // The five-argument status is an update popup; its positive button opens the store page
        // and also calls the close callback once.
        sdk.showAppStatusPopup(activity, new LorreRelAppStatus("new version", "1.0", "1.1", 1, 2), () -> closed[0]++);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        click(update, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.telvonor.xgamecq", store.getDataString());
        assertEquals(1, closed[0]);

        sdk.showAppStatusPopup(activity, new LorreRelAppStatus("down", null), () -> closed[0]++);
        AlertDialog maintenance = ShadowAlertDialog.getLatestAlertDialog();
        // A maintenance status without a URL hides the positive button, and the negative button
        // still runs the close callback.
        assertTrue(maintenance.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);
        click(maintenance, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, closed[0]);

        // With a URL, the positive button starts an activity that opens that URL.
        sdk.showAppStatusPopup(activity, new LorreRelAppStatus("down", "http://127.0.0.1/m"), () -> closed[0]++);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/m", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
