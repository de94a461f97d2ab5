package io.lorrerel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class LorreRelUtils {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Logs when a call meant for the main thread runs on another one.
     */
    public static void runningOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LorreRelLog.e("This must be called on the main thread. - " + Thread.currentThread().getName());
        }
    }

    public static boolean isConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getStringByRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Server ids are global ids, base64 of "Type:id"; this gives the plain id. An id that is not
     * one comes back unchanged.
     */
    public static String getGraphQLId(String id) {
        if (id == null) {
            return null;
        }
        try {
            String decoded = new String(Base64.decode(id, Base64.DEFAULT), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon > 0 && Base64.encodeToString(decoded.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).equals(id)) {
                return decoded.substring(colon + 1);
            }
        } catch (IllegalArgumentException e) {
            LorreRelLog.d("not a global id - " + id);
        }
        return id;
    }
}
