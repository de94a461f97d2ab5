/*
 * Collects reflective handles on ActivityThread and its nested records. Static lookups use a null
 * receiver, and the instance lookups go through currentActivityThread. Each handle and wrapper
 * returns null on a release that lacks the member.
 */
package com.zentavo.sdk.hook.framework.refs;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;

import com.zentavo.sdk.hook.mirror.Ref;

import java.util.List;

/** android.app.ActivityThread and its nested records. */
public class ActivityThreadRefs {
    public static final Class<?> TYPE = Ref.clazz("android.app.ActivityThread");

    /**
     * Kept private so callers go through the static wrappers below, which supply the receiver.
     */
    private static final Ref.Method currentActivityThread = new Ref.Method(TYPE, "currentActivityThread");
    private static final Ref.Method currentProcessName = new Ref.Method(TYPE, "currentProcessName");
    private static final Ref.Method getApplicationThread = new Ref.Method(TYPE, "getApplicationThread");

    /**
     * Typed as Object because its class, AppBindData, is hidden; read its fields through
     * AppBindData below.
     */
    public static final Ref.Field<Object> mBoundApplication = new Ref.Field<Object>(TYPE, "mBoundApplication");
    /**
     * The thread's main message handler, whose callback can be replaced through
     * HandlerCallbackHook.
     */
    public static final Ref.Field<Handler> mH = new Ref.Field<Handler>(TYPE, "mH");

    public static Object currentActivityThread() {
        return currentActivityThread.call(null);
    }

    public static Object getApplicationThread() {
        // If currentActivityThread gives null, invoking the instance method on a null receiver
        // throws inside Ref.call, which then returns null.
        return getApplicationThread.call(currentActivityThread());
    }

    public static String getProcessName() {
        return (String) currentProcessName.call(null);
    }

    /**
     * providers lists the content providers that the bind record carries for this process.
     */
    public static class AppBindData {
        public static final Class<?> TYPE = Ref.clazz("android.app.ActivityThread$AppBindData");
        public static final Ref.Field<List<?>> providers = new Ref.Field<List<?>>(TYPE, "providers");
    }

    /**
     * The record handed to the main handler when a service is to be created; info and token
     * identify that service.
     */
    public static class CreateServiceData {
        public static final Class<?> TYPE = Ref.clazz("android.app.ActivityThread$CreateServiceData");
        public static final Ref.Field<ServiceInfo> info = new Ref.Field<ServiceInfo>(TYPE, "info");
        public static final Ref.Field<IBinder> token = new Ref.Field<IBinder>(TYPE, "token");
    }

    /** The API 8 and older place of the service dispatcher; absent on newer releases. */
    public static class PackageInfo {
        public static class ServiceDispatcher {
            public static final Class<?> TYPE = Ref.clazz("android.app.ActivityThread$PackageInfo$ServiceDispatcher");
            /**
             * Constructor taking connection, context, handler and flags, matching
             * LoadedApkRefs.ServiceDispatcher on newer releases.
             */
            public static final Ref.Ctor ctor = new Ref.Ctor(TYPE, ServiceConnection.class, Context.class, Handler.class, int.class);
            public static final Ref.Method getIServiceConnection = new Ref.Method(TYPE, "getIServiceConnection");
        }
    }
}
