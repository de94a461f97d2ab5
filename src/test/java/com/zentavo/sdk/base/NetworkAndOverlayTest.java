/*
 * Robolectric tests for three parts of the base package: NetworkUtil.requestUrl against a local
 * UpdateServer, NetworkUtil.isWifi against shadowed connectivity and wifi managers, and
 * OverlayManager writing and clearing overlay entries in the "lbvm" preferences. The Android tests
 * start from the Application that Lebian.reset() returns. Before calling the code under test, they
 * seed the preference files and the resource file it reads.
 */
package com.zentavo.sdk.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zentavo.sdk.Lebian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndOverlayTest {

    @Test
    public void requestUrlReadsOnlyA200() throws Exception {
        // The server is built with version 7 and a 10-byte payload. Stopping it in finally means a
        // failed assert does not leave it running.
        UpdateServer server = new UpdateServer(7, new byte[10]);
        try {
            ResultHolder ok = NetworkUtil.requestUrl(server.url() + "/version");
            assertEquals(200, ok.code);
            assertTrue(ok.message.startsWith("{\"version\":7,"));
            // A 404 keeps its status code but has a null message, because only a 200 response has
            // its body read.
            ResultHolder missing = NetworkUtil.requestUrl(server.url() + "/nothing");
            assertEquals(404, missing.code);
            assertNull(missing.message);
        } finally {
            server.stop();
        }
        // A string that is not a URL gives code -1 rather than an exception. It needs no server,
        // so it is checked after stop.
        assertEquals(-1, NetworkUtil.requestUrl("no url").code);
    }

    @Test
    public void isWifiNeedsAnUnmeteredWifiThatIsNoPhoneHotspot() {
        Application app = Lebian.reset();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // ShadowNetworkInfo.newInstance takes the detailed state, type, subtype, availability and
        // state, so this is an available, connected TYPE_WIFI network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wm.getConnectionInfo()).setSSID("home");
        assertTrue(NetworkUtil.isWifi(app));
        // The network type is unchanged and only the SSID differs, yet isWifi turns false, so the
        // SSID is checked as well as the type.
        shadowOf(wm.getConnectionInfo()).setSSID("*Jo's iPhone_");
        assertFalse(NetworkUtil.isWifi(app));
        // A mobile network is refused even with the SSID set back to the accepted one, so the type
        // check stands on its own.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wm.getConnectionInfo()).setSSID("home");
        assertFalse(NetworkUtil.isWifi(app));
    }

    @Test
    public void overlayIsSetAndClearedInTheRuntime() throws Exception {
        Application app = Lebian.reset();
        String pkg = app.getPackageName();
        File res = new File(app.getFilesDir(), "overlay.res");
        res.createNewFile();
        // The overlay info is seeded before enableOverlay: id 9, overlay_sign true, and the path
        // of a resource file that exists.
        SharedPreferences ols = app.getSharedPreferences("excl_lb_overlayInfo", 0);
        ols.edit().putString("id", "9").putBoolean("overlay_sign", true).putString("overlay_res", res.getPath()).commit();
        SharedPreferences vm = app.getSharedPreferences("lbvm", 0);

        // This first enable runs before excl_lb_extractInfo has an "installed" entry, and it
        // writes no flags.
        OverlayManager.getInstance(app).enableOverlay();
        assertEquals(0, vm.getLong(pkg + "/flags", 0)); // nothing installed, nothing enabled
        new BaseUtil.PrefsStore(app, "excl_lb_extractInfo").put("installed", "cfg");
        OverlayManager.getInstance(app).enableOverlay();
        // Once an installed entry exists, enabling sets the flags to 0x200000 and stores the
        // resource path under the package key.
        assertEquals(0x200000L, vm.getLong(pkg + "/flags", 0));
        assertEquals(res.getPath(), vm.getString(pkg + "/res", null));

        // After clearing, the flags read 0x1200000 (the earlier 0x200000 plus 0x1000000). The res
        // entry is gone, the resource file is deleted, and the id reads as "-1".
        OverlayManager.getInstance(app).clearOverlay();
        assertEquals(0x1200000L, vm.getLong(pkg + "/flags", 0));
        assertNull(vm.getString(pkg + "/res", null));
        assertFalse(res.exists());
        assertEquals("-1", ols.getString("id", "-1"));
    }
}
