/*
 * Robolectric tests for the SDK's cross-process call and its framework hooks. LBCallImpl is
 * exercised against a runtime provider authority, a service that binds but never connects, and a
 * name that is neither. InstallHelper is then checked against the package that the install call
 * added. The handler callbacks receive hand-built main-thread messages: service-creation messages,
 * whose service name each callback either swaps for StubService or leaves alone, and launch
 * messages, whose intent decides whether the launch is diverted to the runtime. The
 * instrumentation delegate's exception filter is checked last.
 */
package com.zentavo.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;

import com.zentavo.sdk.hook.framework.refs.ActivityManagerRefs;
import com.zentavo.sdk.hook.framework.refs.ActivityThreadRefs;
import com.zentavo.sdk.hook.framework.refs.ServiceRefs;
import com.zentavo.sdk.vm.VmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallAndHookTest {

    /**
     * The launch callback reads the intent from a field named intent, so this holder is enough; a
     * plain Object without that field is declined.
     */
    static class LaunchRecord {
        Intent intent;
    }

    /** The activity manager accepts every bind; BGService gives no binder, so no connection follows. */
    @Implements(className = "android.app.ActivityManagerNative")
    public static class BindingActivityManager {
        @Implementation
        protected static Object getDefault() {
            // The proxy answers every activity-manager method with 1 for an int result, false for
            // a boolean result and null otherwise, so a bind reports success even though no
            // connection ever arrives.
            return Proxy.newProxyInstance(BindingActivityManager.class.getClassLoader(),
                    new Class<?>[]{ActivityManagerRefs.TYPE},
                    (proxy, m, args) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null);
        }
    }

    @Test
    @Config(shadows = BindingActivityManager.class)
    public void aServiceThatNeverConnectsDoesNotHangTheCall() throws Exception {
        Application app = Lebian.reset();
        // The call runs on its own thread because it may block waiting for a connection, while the
        // main looper has to be advanced from the test thread to fire any timeout.
        Thread caller = new Thread(() -> {
            try {
                new LBCallImpl(app, null, "com.zentavo.sdk.main.BGService").call("x", null, null);
            } catch (Exception expected) {
                // no binder: not supported
            }
        });
        caller.start();
        // This loop waits until the caller has left NEW and RUNNABLE, meaning it is parked or
        // done, before advancing time; advancing earlier could fire the timeout before the wait
        // has begun.
        while (caller.getState() == Thread.State.NEW || caller.getState() == Thread.State.RUNNABLE) {
            Thread.sleep(10);
        }
        // Up to three rounds each advance the looper eleven seconds and then give the thread
        // twelve real seconds to end; a call still waiting after all three rounds leaves the
        // thread alive and fails the assertion.
        for (int round = 0; round < 3 && caller.isAlive(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            caller.join(12000);
        }
        assertFalse(caller.isAlive());
    }

    @Test
    public void lbCallReachesTheRuntimeProvider() throws Exception {
        Application app = Lebian.reset();
        // A copy of the app's own APK, without the tryflag entry, is the package installed through
        // the call.
        File apk = Lebian.apk(new File(app.getFilesDir(), "g"), false);
        Bundle extras = new Bundle();
        extras.putString("pkg", app.getPackageName());
        // The authority is the app's package plus .lbvm and the service name is null, so the call
        // goes to the runtime provider, which must answer a bundle with result 1.
        LBCallImpl call = new LBCallImpl(app, app.getPackageName() + ".lbvm", null);
        assertEquals(1, call.call("installPackage", apk.getPath(), extras).getInt("result"));

        InstallHelper helper = InstallHelper.getInstance(app);
        // After the install, the helper resolves the host package to the copied APK's path and
        // returns null for a package that was never installed.
        PackageInfo info = helper.getPackageInfo(0, app.getPackageName(), 0);
        assertEquals(app.getPackageName(), info.packageName);
        assertEquals(apk.getPath(), info.applicationInfo.sourceDir);
        assertNull(helper.getPackageInfo(0, "other.pkg", 0));
        // A missing APK path and an unknown package name both give -1.
        assertEquals(-1, helper.installPackage(0, new File(app.getFilesDir(), "none.apk").getPath(), 0x10002));
        assertEquals(-1, helper.enablePackage(0, "other.pkg", 0));

        try {
            new LBCallImpl(app, "no.such.authority", null).call("x", null, null);
            fail();
        } catch (AndroidRuntimeException expected) {
            // neither a provider nor a service
        }
    }

    /**
     * Builds the message the callbacks inspect: code 114 carrying a CreateServiceData made by
     * reflection, which holds a ServiceInfo with the given name and the token that later
     * identifies the service instance.
     */
    private static Message createService(String name, IBinder token) {
        Object data = ReflectionHelpers.callConstructor(ActivityThreadRefs.CreateServiceData.TYPE);
        ServiceInfo info = new ServiceInfo();
        info.name = name;
        ActivityThreadRefs.CreateServiceData.info.set(data, info);
        ActivityThreadRefs.CreateServiceData.token.set(data, token);
        Message msg = Message.obtain();
        msg.what = 114;
        msg.obj = data;
        return msg;
    }

    /**
     * Returns the service name left in the message after the callback has handled it;
     * handleMessage must return false so that the framework still processes the message itself.
     */
    private static String swapped(LBHCallback cb, String name) {
        Message msg = createService(name, new Binder());
        assertFalse(cb.handleMessage(msg));
        return ActivityThreadRefs.CreateServiceData.info.get(msg.obj).name;
    }

    @Test
    public void callbacksSwapServicesForStubService() {
        Application app = Lebian.reset();
        String stub = LBHCallback.StubService.class.getName();
        // LaunchIntentCallback swaps only the game's PushService name and
        // ExcellianceServiceCallback swaps only the other name, while RelaunchCallback swaps that
        // other name only when it is constructed with true.
        assertEquals(stub, swapped(new LaunchIntentCallback(app), "com.game.PushService"));
        assertEquals("com.excelliance.A", swapped(new LaunchIntentCallback(app), "com.excelliance.A"));
        assertEquals(stub, swapped(new ExcellianceServiceCallback(app), "com.excelliance.A"));
        assertEquals("com.game.B", swapped(new ExcellianceServiceCallback(app), "com.game.B"));
        assertEquals(stub, swapped(new RelaunchCallback(app, true), "com.excelliance.A"));
        assertEquals("com.excelliance.A", swapped(new RelaunchCallback(app, false), "com.excelliance.A"));

        // the stub takes back the name recorded for its token and stops
        IBinder token = new Binder();
        // Handling a creation message records the service's original name against its token, and
        // StubService looks it up by that token when it is created.
        new LaunchIntentCallback(app).handleMessage(createService("com.game.PushService", token));
        LBHCallback.StubService service = Robolectric.buildService(LBHCallback.StubService.class).get();
        // The token is set directly so that onCreate finds the entry recorded just above.
        ServiceRefs.token.set(service, token);
        service.onCreate();
        // onCreate writes the recorded class name back onto the instance and removes the entry, so
        // each token is used only once.
        assertEquals("com.game.PushService", ServiceRefs.className.get(service));
        assertFalse(LBHCallback.StubService.originalNames.containsKey(token));
    }

    @Test
    public void launchOfThePushActivityRunsInTheRuntime() {
        Application app = Lebian.reset();
        LaunchRecord record = new LaunchRecord();
        record.intent = new Intent().setComponent(new ComponentName(app, "com.igexin.sdk.GActivity"));
        // Code 100 with a record naming GActivity is consumed, so handleMessage returns true, and
        // the same intent reaches VmProvider instead.
        Message msg = Message.obtain(null, 100, record);
        assertTrue(new LaunchIntentCallback(app).handleMessage(msg));
        assertEquals(record.intent.getComponent(), VmProvider.lastStarted.getComponent());

        record.intent = new Intent().setComponent(new ComponentName(app, "com.game.Main"));
        // A game activity, or a message object without an intent field, makes handleMessage return
        // false, so the normal launch goes ahead.
        assertFalse(new LaunchIntentCallback(app).handleMessage(Message.obtain(null, 100, record)));
        assertFalse(new LaunchIntentCallback(app).handleMessage(Message.obtain(null, 100, new Object())));
    }

    @Test
    public void instrumentationDelegateSwallowsMissingPlatformClasses() {
        LBInstrumentDelegate delegate = new LBInstrumentDelegate();
        // Only a ClassNotFoundException whose message names the kxqp.platform package is
        // swallowed; other class names and other exception types are passed on.
        assertTrue(delegate.onException(null, new ClassNotFoundException("com.excelliance.kxqp.platform.X")));
        assertFalse(delegate.onException(null, new ClassNotFoundException("com.game.X")));
        assertFalse(delegate.onException(null, new IllegalStateException("com.excelliance.kxqp.platform.X")));
    }
}
