/*
 * Sends calls, each given as a method name, a string argument and a Bundle, to a receiver the host
 * app declares: either a ContentProvider named by an authority or a Service named by a class name.
 * On first use, resolveConnectionMode picks the channel once and caches it. call then goes through
 * a ContentProviderClient, or binds the service through reflected framework internals and sends a
 * binder transaction. The provider client, the binder and the bound dispatcher are cached in
 * fields guarded by this instance's lock, and release drops them. A service disconnect triggers
 * release, so the next call acquires or binds again.
 */
package com.zentavo.sdk;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.zentavo.sdk.hook.framework.compat.ContentProviderProxy;
import com.zentavo.sdk.hook.framework.refs.ActivityManagerNativeRefs;
import com.zentavo.sdk.hook.framework.refs.ActivityManagerRefs;
import com.zentavo.sdk.hook.framework.refs.ActivityThreadRefs;
import com.zentavo.sdk.hook.framework.refs.LoadedApkRefs;
import com.zentavo.sdk.util.RuntimeUtil;
import com.zentavo.sdk.util.SdkLogger;

/**
 * 实现跟宿主环境相关的逆向调用通讯。支持两种逆向调用通道，一个是 ContentProvider，一个是 Service
 * ， 要求宿主协助提供接收逆向调用的 ContentProvider 或 Service。
 */
public class LBCallImpl implements ServiceConnection {

    private static final String TAG = LBCallImpl.class.getSimpleName();

    private final Context context;
    private final String providerAuthority;
    private final String serviceClassName;

    enum ConnectionMode {
        SERVICE, PROVIDER, INVALID
    }

    /**
     * Null until resolveConnectionMode runs; afterwards it is fixed for the life of the object,
     * even after release.
     */
    private ConnectionMode connectionMode = null;

    /**
     * Cached by isServiceInOtherProcess; null means not yet computed.
     */
    private Boolean isOtherProcess = null;
    private String currentProcessName = null;

    /**
     * When true on API 16 and above, getProviderClient acquires the unstable client variant
     * instead.
     */
    private boolean useUnstableClient = false;
    private ContentProviderClient providerClient = null;

    /**
     * Closed before each bind and opened by onServiceConnected, so getServiceBinder can wait for
     * the asynchronous connection.
     */
    private final ConditionVariable bindCondition = new ConditionVariable();
    private IBinder serviceBinder = null;
    /**
     * Framework service-dispatcher object created by bindService; its IServiceConnection is what
     * the activity manager sees, and unbindService reuses it.
     */
    private Object boundConnection = null;

    /**
     * Cached service resolution; a ResolveInfo whose serviceInfo is null records a failed lookup,
     * so the package manager is not asked again.
     */
    private ResolveInfo resolveInfo = null;

    /**
     * Only context is checked: a null authority disables the provider channel, and an empty
     * service class disables the service channel.
     */
    public LBCallImpl(Context context, String authority, String serviceClass) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.context = context;
        providerAuthority = authority;
        serviceClassName = serviceClass;
    }

    /**
     * The provider is preferred on API 14 and above; on older releases the service is tried first
     * and the provider only as a fallback. For example, API 10 with both receivers available gives
     * SERVICE, and API 21 with a reachable provider gives PROVIDER. When neither works the result
     * is INVALID, which is cached like the others, so later calls never retry. Probing the
     * provider can sleep through its retries while this lock is held.
     */
    private ConnectionMode resolveConnectionMode() {
        synchronized (this) {
            if (connectionMode == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getProviderClient() != null) {
                    connectionMode = ConnectionMode.PROVIDER;
                }
                if (connectionMode == null) {
                    if (resolveServiceInfo() != null) {
                        connectionMode = ConnectionMode.SERVICE;
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && getProviderClient() != null) {
                        connectionMode = ConnectionMode.PROVIDER;
                    }
                }
                if (connectionMode == null) {
                    connectionMode = ConnectionMode.INVALID;
                }
            }
        }
        return connectionMode;
    }

    /**
     * Takes the IServiceConnection from the stored dispatcher and hands it to the activity
     * manager's unbindService; failures are logged, not thrown, and conn is only logged.
     */
    private void unbindService(ServiceConnection conn) {
        try {
            SdkLogger.debug(TAG, "unbindService: conn %s", conn);
            if (boundConnection != null) {
                Object iServiceConnection = Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ? ActivityThreadRefs.PackageInfo.ServiceDispatcher.getIServiceConnection.call(
                        boundConnection, null) : LoadedApkRefs.ServiceDispatcher.getIServiceConnection.call(
                        boundConnection, null);
                ActivityManagerRefs.unbindService.call(
                        ActivityManagerNativeRefs.getDefault.call(null), iServiceConnection);
                boundConnection = null;
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "unbindService error !", e);
        }
    }

    /**
     * Binds by calling the activity manager through reflection rather than Context.bindService. It
     * wraps conn in a service dispatcher once, then passes that dispatcher's IServiceConnection
     * together with the application thread and the package name.
     */
    private boolean bindService(Intent service, ServiceConnection conn, int flags) {
        boolean result;
        try {
            if (boundConnection == null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    boundConnection = ActivityThreadRefs.PackageInfo.ServiceDispatcher.ctor.newInstance(conn, context,
                            null, flags);
                } else {
                    boundConnection = LoadedApkRefs.ServiceDispatcher.ctor.newInstance(conn, context,
                            null, flags);
                }
            }
            Object am = ActivityManagerNativeRefs.getDefault.call(null);
            Object caller = ActivityThreadRefs.getApplicationThread();
            Object iServiceConnection = Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ? ActivityThreadRefs.PackageInfo.ServiceDispatcher.getIServiceConnection.call(
                    boundConnection, null) : LoadedApkRefs.ServiceDispatcher.getIServiceConnection.call(
                    boundConnection, null);
            SdkLogger.debug(TAG,
                    "bindService: service %s, sd %s, am %s, caller %s, iconn %s",
                    service, boundConnection, am, caller, iServiceConnection);
            Integer res = ActivityManagerRefs.bindService(am, caller, null,
                    service, null, iServiceConnection, flags, context.getPackageName());
            // A null or negative result becomes a SecurityException, which the catch below turns
            // into false like any other failure; 0 also gives false, and any positive value gives
            // true.
            if (res == null || res < 0) {
                throw new SecurityException("Not allowed to bind to service "
                        + service + ", res " + res);
            }
            result = res != 0;
        } catch (Exception e) {
            SdkLogger.error(TAG, "bindService error !", e);
            result = false;
        }
        return result;
    }

    /**
     * Resolves the named service in this package with the call action; the outcome, found or not,
     * is cached in resolveInfo.
     */
    private ServiceInfo resolveServiceInfo() {
        if (TextUtils.isEmpty(serviceClassName)) {
            return null;
        }
        if (resolveInfo == null) {
            Intent intent = new Intent("com.excelliance.kxqp.platform.CALL_ACTION");
            intent.setComponent(new ComponentName(context.getPackageName(), serviceClassName));
            ResolveInfo info = context.getPackageManager().resolveService(intent,
                    0);
            if (info != null) {
                resolveInfo = info;
            } else {
                resolveInfo = new ResolveInfo();
                resolveInfo.serviceInfo = null;
            }
        }
        return resolveInfo.serviceInfo;
    }

    /**
     * Computed once. It starts as true, becomes false in SERVICE mode when the service is
     * unresolved or runs under this process's name, becomes false in INVALID mode, and stays true
     * in PROVIDER mode.
     */
    private boolean isServiceInOtherProcess() {
        if (isOtherProcess == null) {
            boolean result = true;
            if (resolveConnectionMode() == ConnectionMode.SERVICE) {
                if (TextUtils.isEmpty(currentProcessName)) {
                    try {
                        currentProcessName = ActivityThreadRefs.getProcessName();
                    } catch (Exception e) {
                        // If the reflected lookup throws, the name is found by pid instead.
                        currentProcessName = RuntimeUtil.getProcessName(context, Process.myPid());
                    }
                }
                ServiceInfo serviceInfo = resolveServiceInfo();
                if (serviceInfo == null
                        || TextUtils.equals(currentProcessName,
                                serviceInfo.processName)) {
                    result = false;
                }
            } else if (resolveConnectionMode() == ConnectionMode.INVALID) {
                result = false;
            }
            isOtherProcess = Boolean.valueOf(result);
        }
        return isOtherProcess.booleanValue();
    }

    /**
     * Retries with a 200 ms sleep after each null client. tries starts at 5 and the loop ends when
     * a client is found or --tries drops below zero, so there are at most six attempts and about
     * 1.2 s of sleeping. Because a null result is stored, later calls repeat the retries.
     */
    private ContentProviderClient getProviderClient() {
        if (providerAuthority == null) {
            return null;
        }
        SdkLogger.verbose(TAG, "getProviderClient: provider %s, client %s", providerAuthority,
                providerClient);
        synchronized (this) {
            if (providerClient == null) {
                Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + providerAuthority);
                int tries = 5;
                do {
                    ContentProviderClient client;
                    if (useUnstableClient && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        client = context.getContentResolver()
                                .acquireUnstableContentProviderClient(uri);
                    } else {
                        client = context.getContentResolver()
                                .acquireContentProviderClient(uri);
                    }
                    if (client == null) {
                        SdkLogger.warn(TAG, "acquireContentProviderClient failed, retry = %s",
                                Integer.valueOf(tries));
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    if (client != null || --tries < 0) {
                        providerClient = client;
                        break;
                    }
                } while (true);
            }
        }
        return providerClient;
    }

    /**
     * Returns the cached binder, or binds and waits for it. Returns null without binding when
     * isServiceInOtherProcess is false or the bind call fails.
     */
    private IBinder getServiceBinder() {
        Intent intent = new Intent("com.excelliance.kxqp.platform.CALL_ACTION");
        intent.setComponent(new ComponentName(context.getPackageName(), serviceClassName));
        SdkLogger.verbose(TAG, "getServiceBinder: service %s, intent %s, binder %s",
                serviceClassName, intent, serviceBinder);
        synchronized (this) {
            if (serviceBinder == null) {
                if (!isServiceInOtherProcess()) {
                    return null;
                }
                // Closing first makes block wait for this bind's connection rather than return at
                // once on an earlier open.
                bindCondition.close();
                if (!bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    SdkLogger.warn(TAG, "bindService to %s failed!", intent);
                    return null;
                }
                // Waits at most 10 s, holding the lock, for onServiceConnected to open the
                // condition; a service that does not connect by then leaves the binder null.
                bindCondition.block(10000);
            }
        }
        return serviceBinder;
    }

    /**
     * 通过指定的通道进行逆向调用。
     * 
     * @param method 指定要实现的方法名。
     * @param arg 指定方法的入参。
     * @param extras 指定方法的附加入参。
     * @return 根据调用方法对应的返回结果。
     */
    public Bundle call(String method, String arg, Bundle extras) throws RemoteException {
        // In PROVIDER mode the call is forwarded to the provider; any exception is logged and
        // rethrown unchanged.
        if (resolveConnectionMode() == ConnectionMode.PROVIDER) {
            ContentProviderClient client = getProviderClient();
            if (client != null) {
                try {
                    return ContentProviderProxy.call(client, method, arg, extras);
                } catch (Exception e) {
                    SdkLogger.error(TAG, "Provider call failure !", e);
                    throw e;
                }
            }
        } else if (resolveConnectionMode() == ConnectionMode.SERVICE) {
            // In SERVICE mode the parcel carries the interface token, method, arg and extras in
            // that order, and the reply is read as an exception, then a Bundle; the receiving side
            // must use the same order.
            IBinder binder = getServiceBinder();
            if (binder != null) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.excelliance.kxqp.platform.CALL_ACTION");
                    data.writeString(method);
                    data.writeString(arg);
                    data.writeBundle(extras);
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readBundle();
                } catch (RemoteException e) {
                    // RemoteException from the transaction is wrapped in an unchecked
                    // AndroidRuntimeException.
                    throw new AndroidRuntimeException(e);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
        // Reached in INVALID mode, or when the chosen channel yields no client or binder.
        throw new AndroidRuntimeException("Call is not supported !!");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SdkLogger.debug(TAG, "onServiceConnected: name %s, service %s", name, service);
        // The binder is stored before the condition opens, so the thread waiting in
        // getServiceBinder sees it once released.
        serviceBinder = service;
        bindCondition.open();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SdkLogger.debug(TAG, "onServiceDisconnected: name %s", name);
        // A disconnect drops both cached channels; the next call acquires or binds anew.
        release();
    }

    /**
     * connectionMode and isOtherProcess stay cached; only the client, the binder and the
     * dispatcher are dropped.
     */
    public void release() {
        synchronized (this) {
            if (providerClient != null) {
                providerClient.release();
                providerClient = null;
            }
            if (serviceBinder != null) {
                unbindService(this);
                serviceBinder = null;
            }
        }
    }

}
