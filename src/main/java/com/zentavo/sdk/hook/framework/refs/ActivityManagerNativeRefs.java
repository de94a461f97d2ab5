/*
 * Reflective handle on ActivityManagerNative.getDefault; calling it yields null where the class is
 * missing.
 */
package com.zentavo.sdk.hook.framework.refs;

import com.zentavo.sdk.hook.mirror.Ref;

/** android.app.ActivityManagerNative; getDefault gives the IActivityManager. */
public class ActivityManagerNativeRefs {
    public static final Ref.Method getDefault = new Ref.Method(Ref.clazz("android.app.ActivityManagerNative"), "getDefault");
}
