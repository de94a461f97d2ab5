/*
 * Handles on LoadedApk's service dispatcher, which turns a ServiceConnection into the binder-side
 * connection object.
 */
package com.zentavo.sdk.hook.framework.refs;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.zentavo.sdk.hook.mirror.Ref;

/** android.app.LoadedApk. */
public class LoadedApkRefs {
    public static class ServiceDispatcher {
        public static final Class<?> TYPE = Ref.clazz("android.app.LoadedApk$ServiceDispatcher");
        /**
         * Built with connection, context, handler and flags; getIServiceConnection then returns
         * the object to pass to bindService.
         */
        public static final Ref.Ctor ctor = new Ref.Ctor(TYPE, ServiceConnection.class, Context.class, Handler.class, int.class);
        public static final Ref.Method getIServiceConnection = new Ref.Method(TYPE, "getIServiceConnection");
    }
}
