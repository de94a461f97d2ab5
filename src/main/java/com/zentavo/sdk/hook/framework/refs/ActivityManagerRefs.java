/*
 * Finds and invokes the bindService overload that this release's IActivityManager declares. The
 * other arguments are fitted to that overload's parameter list, and the user id is derived from
 * the uid. Any missing type, unmatched overload or failed call gives null.
 */
package com.zentavo.sdk.hook.framework.refs;

import android.content.Intent;
import android.os.IBinder;

import com.zentavo.sdk.hook.mirror.Ref;

import java.lang.reflect.Method;

/** android.app.IActivityManager: bindService in the form the running release has, unbindService. */
public class ActivityManagerRefs {
    /**
     * Null when the interface is absent, which makes bindService return null at once.
     */
    public static final Class<?> TYPE = Ref.clazz("android.app.IActivityManager");
    public static final Ref.Method unbindService = new Ref.Method(TYPE, "unbindService",
            Ref.clazz("android.app.IServiceConnection"));

    /**
     * The overload grew over the releases: (caller, token, service, resolvedType, connection,
     * flags[, userId]) then callingPackage before userId, and flags became a long. Null on failure.
     */
    public static Integer bindService(Object am, Object caller, IBinder token, Intent service, String resolvedType,
            Object iServiceConnection, int flags, String callingPackage) {
        if (TYPE == null || am == null) {
            return null;
        }
        // The user id is the uid divided by 100000; for example, uid 1010123 gives user 10.
        int userId = android.os.Process.myUid() / 100000;
        for (Method m : TYPE.getMethods()) {
            if (!m.getName().equals("bindService")) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // Only overloads with six to eight parameters and an Intent third are tried; others
            // are skipped.
            if (types.length < 6 || types.length > 8 || types[2] != Intent.class) {
                continue;
            }
            Object[] args = new Object[types.length];
            args[0] = caller;
            args[1] = token;
            args[2] = service;
            args[3] = resolvedType;
            args[4] = iServiceConnection;
            // Flags are boxed as Long or Integer to match the sixth parameter, since invoke will
            // not widen a boxed Integer to long.
            args[5] = types[5] == long.class ? Long.valueOf(flags) : (Object) Integer.valueOf(flags);
            if (types.length == 7) {
                args[6] = userId;
            } else if (types.length == 8) {
                // An eight-parameter form must have callingPackage as a String at index 6, else
                // the next overload is tried.
                if (types[6] != String.class) {
                    continue;
                }
                args[6] = callingPackage;
                args[7] = userId;
            }
            try {
                m.setAccessible(true);
                return (Integer) m.invoke(am, args);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        // Reached when no overload fits.
        return null;
    }
}
