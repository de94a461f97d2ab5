/*
 * Sends a call to a content provider through a client on any release. On failure the older
 * reflective path surfaces the error as a RemoteException holding the cause's text, so callers
 * handle one checked type.
 */
package com.zentavo.sdk.hook.framework.compat;

import android.content.ContentProviderClient;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** ContentProviderClient.call, public from API 17; older releases reach IContentProvider.call. */
public class ContentProviderProxy {
    public static Bundle call(ContentProviderClient client, String method, String arg, Bundle extras)
            throws RemoteException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return client.call(method, arg, extras);
        }
        try {
            // The call method is looked up on the field's declared type, so it works for whatever
            // provider object the field holds.
            Field field = ContentProviderClient.class.getDeclaredField("mContentProvider");
            field.setAccessible(true);
            Object provider = field.get(client);
            Method call = field.getType().getMethod("call", String.class, String.class, Bundle.class);
            return (Bundle) call.invoke(provider, method, arg, extras);
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }
}
