/*
 * Performs plain HTTP GET requests and classifies the current network. requestUrl returns the
 * status code and, for 200 only, the body as text. isConnected reports whether any active network
 * is connected. isWifi further requires Wi-Fi or Ethernet and rejects networks that the platform
 * hints as metered or whose SSID matches a hotspot-name pattern. It also excludes two specific
 * SSIDs.
 */
package com.zentavo.sdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zentavo.sdk.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    public static final String logTag = NetworkUtil.class.getSimpleName();

    /**
     * code stays -1 when the request fails before a status arrives; message is filled only on 200,
     * decoded with the platform default charset.
     */
    public static ResultHolder requestUrl(String requestUrl) {
        ResultHolder result = new ResultHolder();
        result.code = -1;

        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);

            result.code = conn.getResponseCode();
            SdkLogger.log(logTag, "response=%d, url=%s", result.code, url);
            if(result.code == 200) {
                byte[] buffer = new byte[1024];
                @SuppressWarnings("resource")
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int count;   
                while((count = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                }
                result.message = new String(baos.toByteArray());
                SdkLogger.log(logTag, "%s", result.message);
                is.close();
                baos.close();
            }
        } catch (Exception e) {
            Log.d(logTag, "url=" + requestUrl);
            e.printStackTrace();
        } finally {
            if (conn!= null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static boolean isMeteredWifi(Context context) {
        boolean ret = false;

        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null) {
            boolean meteredHint = isMeteredHint(wifiInfo);
            boolean iphoneSsid = isIphoneHotspot(wifiInfo);
            ret = meteredHint || iphoneSsid;
		}

        return ret;
	}

    private static boolean isIphoneHotspot(WifiInfo wifiInfo) {
        boolean ret = false;

        String ssid = wifiInfo.getSSID();
		if (ssid != null) {
            ret = isIphoneSsid(ssid);
		}

        return ret;
	}

    /**
     * getMeteredHint is looked up by name at run time, only on Jelly Bean and later; when it is
     * absent or the call fails, the network counts as unmetered.
     */
    private static boolean isMeteredHint(WifiInfo wifiInfo) {
        boolean ret = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method isMetered = WifiInfo.class.getMethod("getMeteredHint");
                isMetered.setAccessible(true);
                ret = (Boolean) isMetered.invoke(wifiInfo);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
		}
        return ret;
	}

    /**
     * Trims leading and trailing characters from the set asterisk, dot, underscore, space,
     * apostrophe and double quote, which also removes the quotes getSSID usually adds. It then
     * tests whether the rest, lowercased, ends with the fixed suffix. Example: "\"Lab_ \"" trims
     * to "Lab". An SSID made only of those characters leaves tmp null and returns false.
     */
    private static boolean isIphoneSsid(String ssid) {
        boolean ret = false;

        if (ssid == null || ssid.length() == 0) return ret;

        String tmp = null;
        for (int i = 0; i < ssid.length(); i ++) {
            if ("*._ '\"".indexOf(ssid.charAt(i)) == -1) {
                tmp = ssid.substring(i, ssid.length());
                break;
            }
        }
        if (TextUtils.isEmpty(tmp)) return ret;

        String trimmed = null;
        for (int j = tmp.length() - 1; j >= 0; j --) {
            if ("*._ '\"".indexOf(tmp.charAt(j)) == -1) {
                trimmed = tmp.substring(0, j + 1);
                break;
            }
        }
        if (! TextUtils.isEmpty(trimmed)) {
            ret = trimmed.toLowerCase().endsWith("iphone");
        }

        return ret;
	}

    /**
     * True only when an active network exists and reports connected; no transport type is checked.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;

        ConnectivityManager cm
            = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()) connected = true;

        return connected;
    }

    public static boolean isWifi(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
         // Ethernet also goes through the metered and SSID checks, which read the current Wi-Fi
         // connection info.
         if (ni != null && ni.isConnected()
                    && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_ETHERNET)
                    && ! isMeteredWifi(context)) {

             // 排除特定的 WiFi 网络
             WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
             WifiInfo info = wm.getConnectionInfo();
             // The literals include the double quotes that getSSID wraps around names, so a bare
             // name would never match.
             if (!info.getSSID().equals("\"ExampleAP1\"") && !info.getSSID().equals("\"ExampleAP2\"")) {
                 connected = true;
             }
         }

        return connected;
    }
}
