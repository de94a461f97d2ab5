/*
 * Reflective access to a Service's binder token and class name, both hidden fields.
 */
package com.zentavo.sdk.hook.framework.refs;

import android.app.Service;
import android.os.IBinder;

import com.zentavo.sdk.hook.mirror.Ref;

/** android.app.Service's token and class name. */
public class ServiceRefs {
    public static final Ref.Field<IBinder> token = new Ref.Field<IBinder>(Service.class, "mToken");
    public static final Ref.Field<String> className = new Ref.Field<String>(Service.class, "mClassName");
}
