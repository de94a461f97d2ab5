/*
 * Runs an Android app under Robolectric and drives it from a text file of commands. Before reading
 * any command it starts local HTTP servers, points the app's settings at them and starts the
 * manifest's launcher activity. Each line is then "wait MS", "result CODE [ACCOUNT]" or "CLASS
 * METHOD ARGS...", the last run by reflection. After every line the host advances the main looper
 * and launches the services and same-package activities the app asked for. `current`, the activity
 * started last, serves as receiver, Context argument and result target, and `services` keeps
 * created services across commands.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.mgr.SlotDataLogMgr;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.pelnemex.tp.pkgcheck.constant.Constants;
import com.pelnemex.tp.pkgcheck.utils.AndroidUtil;
import com.zentavo.sdk.base.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does Unity's part and no more: starts the app under Robolectric as the manifest says, starts the
 * stand-in servers on 127.0.0.1, then calls the Java methods that a command file names, as Unity's C#
 * does. Run: mvn -q test -Dtest=UnityHost -Dcommands=examples/commands.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	/**
	 * Set first thing in run; startServers and startLauncher both read the app's package,
	 * resources and files through it.
	 */
	private Application app;
	/**
	 * Replaced by every successful start, even while earlier activities are still alive, so answer
	 * and receiver always act on the newest one.
	 */
	private Activity current;
	/**
	 * Keyed by service class name, so a second start of the same service reuses the created
	 * instance and only delivers another start command.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void run() throws Exception {
		// The path comes from the system property "commands"; without it nothing starts.
		String file = System.getProperty("commands");
		if (file == null) {
			throw new IllegalArgumentException("give the command file: -Dcommands=FILE");
		}
		app = RuntimeEnvironment.getApplication();
		// Servers and settings come before the launcher so that network calls made during startup
		// already reach the local servers.
		startServers();
		startLauncher();
		// The whole file is read up front; lines are trimmed, and blank lines and lines beginning
		// with "#" are skipped.
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// A "wait" or "result" line missing its argument, or a line with a single word,
				// throws IndexOutOfBoundsException here, which the catch below prints.
				List<String> words = split(line);
				if (words.get(0).equals("wait")) {
					// For example, "wait 1000" sleeps and advances the looper in 20 steps of 50
					// ms.
					pump(Long.parseLong(words.get(1)));
				} else if (words.get(0).equals("result")) {
					// For example, "result OK player1" answers with RESULT_OK and puts "player1"
					// into the data; "result CANCELED" adds no account.
					answer(words.get(1), words.size() > 2 ? words.get(2) : null);
					pump(300);
				} else {
					// For example, "com.x.Foo bar 3 'a b'" calls Foo.bar with the strings "3" and
					// "a b", which convert turns into parameter values.
					call(words.get(0), words.get(1), words.subList(2, words.size()));
					pump(300);
				}
			} catch (Throwable e) {
				// Method.invoke wraps whatever the called method throws in
				// InvocationTargetException; unwrapping prints the app's own exception. Any
				// Throwable is printed and the file moves on to its next line.
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				System.out.println("! " + cause);
			}
			// This still runs after a failed line, so services and activities started before the
			// throw are followed.
			followStartedActivities();
		}
	}

	/** Starts each stand-in server and points the code's setting at it. */
	private void startServers() throws Exception {
		// The check server is built from the app's version name and the MD5 of its file, and its
		// URL becomes Constants.SLOTBASE.
		Constants.SLOTBASE = new standin.CheckServer(AndroidUtil.getVerName(app), AndroidUtil.getFileMd5(app)).url();
		// io.lorrerel: the platform server on the port lorrerel_api_url names, with two store items
		standin.PlatformServer platform = standin.PlatformServer.start(android.net.Uri.parse(app.getString(io.lorrerel.common.R.string.lorrerel_api_url)).getPort());
		// Two store items, one public key and one coupon are registered under the store key
		// "google"; gem_100 also gets a price in the billing service below.
		platform.items.put("google", Arrays.asList("gem_100", "gem_500"));
		platform.publicKeys.put("google", "PUBLICKEY");
		platform.addCoupon("WELCOME");
		// and the push service it names (lorrerel_push_url), which the same stand-in serves
		platform.pushServiceId = "push-1";
		platform.pushAccessKey = "access-1";
		platform.pushSecretKey = "secret-1";
		standin.BillingService.GOOGLE.addProduct("gem_100", "100 gems", "1.99", "USD");
		// com.jalrimex.slot: the app read its config at start; its server host is pointed here
		SlotMgr.getInstance().getJtc().setServerHost(new standin.SlotServer("1001", SlotInnerConst.SIGN_KEY).url());
		// Comes after setServerHost, since SlotInnerConst notes that initUrl builds the heartbeat
		// address from serverHost.
		SlotDataLogMgr.initUrl(null);
		// com.zentavo: the update server reports version 2 (or -Dupdate.version) and serves a 64 KB resource file
		String update = new standin.UpdateServer(Integer.getInteger("update.version", 2), new byte[64 * 1024]).url();
		new BaseUtil.PrefsStore(app, "lebian_base").put("sDomain", update.substring("http://".length()));
	}

	/** Starts the launcher activity the manifest names, then, when it is done, the activities it starts. */
	private void startLauncher() throws InterruptedException {
		// Restricting the query to the app's package keeps launcher activities of other packages
		// out of the result.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// The first match is used; when nothing matches, get(0) throws out of run before any
		// command executes.
		start(main.setClassName(app, found.get(0).activityInfo.name));
		// The loop waits while the launcher is still running, for example a splash screen that
		// finishes itself. t goes 0, 300 … 9900, so there are at most 34 pumps, 10.2 s in all.
		for (int t = 0; t < 10000 && !current.isFinishing(); t += 300) {
			pump(300);
		}
		followStartedActivities();
	}

	/** Creates (once) and starts each service the app started, as Android would, then its activities. */
	private void followStartedActivities() {
		// Services are drained before activities. Each getNext call removes the intent from
		// Robolectric's queue, so every request is handled once.
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				// An intent that resolves to no service, or a class that cannot load, lands in the
				// catch, and only that service is skipped.
				String name = app.getPackageManager().resolveService(next, 0).serviceInfo.name;
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
					services.put(name, service);
				}
				// Every delivery uses flags 0 and start id 1, whatever the number of earlier
				// starts.
				service.withIntent(next).startCommand(0, 1);
			} catch (Throwable e) {
				System.out.println("! starting service " + next + ": " + e);
			}
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// Only explicit intents into this app are launched. Implicit ones, such as an
			// ACTION_VIEW for a web address, are only printed.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
			} else {
				System.out.println("== intent " + next);
			}
		}
	}

	/**
	 * setup() runs the activity through create, start, resume and visible. Then 300 ms are pumped
	 * so its first posted work runs before the next command.
	 */
	private void start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("== started " + cls.getName());
			pump(300);
		} catch (Throwable e) {
			// On failure `current` keeps the previous activity.
			System.out.println("! starting " + intent + ": " + e);
		}
	}

	/**
	 * Answers the last activity started for a result with RESULT_code; an account goes where the sign-in
	 * stand-ins' screens put it (AccountManager.KEY_ACCOUNT_NAME).
	 */
	private void answer(String code, String account) throws Exception {
		// Entries are removed as they are read. Plain starts (request code -1) are dropped along
		// the way, so a later "result" sees only older requests that are still waiting.
		ShadowActivity.IntentForResult last;
		do {
			// newest first; a plain start has request code -1
			last = shadowOf(current).getNextStartedActivityForResult();
		} while (last != null && last.requestCode < 0);
		if (last == null) {
			throw new IllegalStateException("no activity was started for a result");
		}
		// The reply data is a copy of the intent that was started, plus the account extra when one
		// is given.
		Intent data = new Intent(last.intent);
		if (account != null) {
			data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
		}
		// CODE is looked up as a field of Activity: "OK" gives RESULT_OK (-1) and "CANCELED" gives
		// RESULT_CANCELED (0). An unknown name throws NoSuchFieldException, which run prints.
		shadowOf(current).callOnActivityResult(last.requestCode, Activity.class.getField("RESULT_" + code).getInt(null), data);
	}

	/** Lets background threads and the main thread's (simulated) clock run for ms milliseconds. */
	private void pump(long ms) throws InterruptedException {
		// Each step sleeps 50 ms of real time so background threads can progress, then moves the
		// paused main looper's clock by 50 ms and runs whatever has come due. The count rounds up:
		// pump(120) makes 3 steps (150 ms), and pump(0) makes none.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * The first public method, inherited ones included, whose name matches and whose parameters
	 * convert accepts runs, and no other. Among overloads that both fit, the pick follows the
	 * order of getMethods.
	 */
	private void call(String className, String name, List<String> args) throws Exception {
		Class<?> cls = findClass(className);
		for (Method m : cls.getMethods()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			Object[] values = convert(m.getParameterTypes(), args);
			if (values == null) {
				continue;
			}
			// A receiver is only looked up for instance methods.
			Object target = Modifier.isStatic(m.getModifiers()) ? null : receiver(cls);
			Object result = m.invoke(target, values);
			if (m.getReturnType() != void.class) {
				// Object arrays are printed element by element; other results, primitive arrays
				// included, use their own toString.
				System.out.println("-> " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
			}
			return;
		}
		// The count in the message covers only the text arguments, not the Context or callback
		// parameters convert fills itself.
		throw new NoSuchMethodException(className + "." + name + " taking " + args.size() + " argument(s)");
	}

	/**
	 * A name that does not load is retried as a nested class by replacing its last dot:
	 * "a.b.Outer.Inner" becomes "a.b.Outer$Inner". Only one level of nesting is tried.
	 */
	private static Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			int dot = name.lastIndexOf('.');
			if (dot < 0) {
				throw e;
			}
			return Class.forName(name.substring(0, dot) + "$" + name.substring(dot + 1));
		}
	}

	/**
	 * Order of choice: a public static no-argument getInstance; else `current` when it is of this
	 * class; else a new object from the no-argument constructor. That last case builds a fresh
	 * object on every call, so no state is kept between commands.
	 */
	private Object receiver(Class<?> cls) throws Exception {
		try {
			Method getInstance = cls.getMethod("getInstance");
			if (Modifier.isStatic(getInstance.getModifiers())) {
				return getInstance.invoke(null);
			}
		} catch (NoSuchMethodException ignored) {
		}
		if (cls.isInstance(current)) {
			return current;
		}
		return cls.getDeclaredConstructor().newInstance();
	}

	/** Fills the parameters as Unity does; null when the arguments do not fit. */
	private Object[] convert(Class<?>[] types, List<String> args) {
		Object[] values = new Object[types.length];
		int next = 0;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (Context.class.isAssignableFrom(t)) {
				values[i] = t.isInstance(current) ? current : t.isInstance(app) ? app : null;
			} else if (t.isInterface() && !t.getName().startsWith("java.")) {
				values[i] = printingProxy(t);
			} else if (next < args.size()) {
				try {
					// NumberFormatException and the enum lookup's failure are both
					// IllegalArgumentException, so an argument that does not parse rejects the
					// method and call tries the next one.
					values[i] = value(t, args.get(next++));
				} catch (IllegalArgumentException e) {
					return null;
				}
			} else {
				return null;
			}
		}
		return next == args.size() ? values : null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object value(Class<?> t, String s) {
		// The word "null" gives null for any non-primitive type, so a String parameter cannot
		// receive the literal text "null".
		if (s.equals("null") && !t.isPrimitive()) {
			return null;
		}
		if (t == String.class || t == CharSequence.class || t == Object.class) {
			return s;
		}
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf(s);
		}
		if (t == long.class || t == Long.class) {
			return Long.valueOf(s);
		}
		if (t == double.class || t == Double.class) {
			return Double.valueOf(s);
		}
		if (t == float.class || t == Float.class) {
			return Float.valueOf(s);
		}
		if (t == boolean.class || t == Boolean.class) {
			// Only exact lowercase "true" or "false" is accepted; anything else rejects the
			// method.
			if (!s.equals("true") && !s.equals("false")) {
				throw new IllegalArgumentException(s);
			}
			return Boolean.valueOf(s);
		}
		if (t.isEnum()) {
			return Enum.valueOf((Class<Enum>) t, s);
		}
		// Any other parameter type rejects the method instead of guessing a conversion.
		throw new IllegalArgumentException(t.getName());
	}

	private static Object printingProxy(Class<?> type) {
		// Game callbacks such as ISlotCallback are answered by this proxy, which prints each call.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				// Object's methods are answered without printing: equals by identity, hashCode by
				// identity hash, toString by the interface's simple name.
				return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
			}
			// For example, a callback prints as "callback ISlotCallback.onCallback(1, null, ok)";
			// a method without arguments prints "()".
			System.out.println("callback " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a).replace('[', '(').replace(']', ')')));
			Class<?> r = m.getReturnType();
			// The return is FALSE for boolean, Integer 0 for other primitive return types, and
			// null for void and object types.
			return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
		});
	}

	/** Splits on spaces; '...' keeps spaces together. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
				if (word == null) {
					word = new StringBuilder();
				}
			} else if (c == ' ' && !quoted) {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
			} else {
				if (word == null) {
					word = new StringBuilder();
				}
				word.append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}
}
