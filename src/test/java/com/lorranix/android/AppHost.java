package com.lorranix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import listingserver.ListingServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part for tests and the start: the replacement server in-process, the app pointed at
 * it through its preferences, and started activities followed the way Android would.
 */
public final class AppHost {
	/**
	 * Started by the first reset and kept for every later one in this JVM.
	 */
	public static ListingServer server;
	/**
	 * Controllers of launched activities, bottom first; the last entry is the top screen.
	 */
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Wall-clock time of the last step(); 0 until the first call.
	 */
	private static long lastStep;
	/**
	 * Captured when the class loads, so newProcess can put back the handler even after app code
	 * replaced it.
	 */
	private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
	/** Called with each activity that follow() starts. */
	public static java.util.function.Consumer<Activity> onScreen;
	/**
	 * Controllers paused and stopped because another screen went on top; popFinished restarts them
	 * and newProcess does not stop them again.
	 */
	private static final java.util.Set<Object> stopped = new java.util.HashSet<>();

	private AppHost() {
	}

	/** A fresh app state against a running server; the device is at the given place. */
	public static void reset(double lat, double lon) throws Exception {
		if (server == null) {
			// Port 0 is passed; the URLs below read the actual port back through port().
			server = ListingServer.start(0);
		}
		// The old activities and threads end before the preferences below are replaced.
		newProcess();
		server.config.clear();
		Application app = RuntimeEnvironment.getApplication();
		// The app finds its server URLs in these preferences. clear() drops anything an earlier
		// run stored, and commit() writes them before anything below runs.
		app.getSharedPreferences("saprefs", Context.MODE_PRIVATE).edit().clear()
				.putString("base_url", "http://localhost:" + server.port() + "/rest/")
				.putString("api_base_url", "http://localhost:" + server.port() + "/api/").commit();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enabled first so the app finds a GPS provider to read.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// A 5 m accuracy and the current time make this a complete, fresh fix.
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** The app's static state as a new process finds it; stored preferences stay. */
	public static void newProcess() throws Exception {
		// A handler the app installed would otherwise carry over into the next simulated process.
		Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
		// Worker threads end first, so none keeps running against the state cleared below.
		endAppThreads();
		for (ActivityController<? extends Activity> c : stack) {
			if (!c.get().isDestroyed()) {
				// Controllers in stopped are already paused and stopped; the others get those
				// steps first, in the platform's order, before destroy.
				if (!stopped.contains(c)) {
					c.pause().stop();
				}
				try {
					c.destroy();
				} catch (IllegalStateException windowGoneBeforeItsTraversal) {
					// Robolectric's looper already dropped the window's pending traversal
				}
			}
		}
		stack.clear();
		stopped.clear();
		// Every static, non-final String in DataProvider goes back to its start value: cookie,
		// SECURE_LOGIN_SESSION_ID, SERVER_PARAMS and names starting with _last become the empty
		// string, all others null.
		for (Field f : DataProvider.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
					&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())
					&& f.getType() == String.class) {
				f.setAccessible(true);
				f.set(null, f.getName().equals("cookie") || f.getName().equals("SECURE_LOGIN_SESSION_ID")
						|| f.getName().equals("SERVER_PARAMS") || f.getName().startsWith("_last") ? "" : null);
			}
		}
		// Set after the loop above, which nulls such String fields.
		DataProvider._applicationCode = "FOR_SALE";
		DataProvider.clientVariables.clear();
		// These singleton fields are private, so they are nulled through reflection; the next
		// access finds none.
		Field inst = com.lorranix.android.data.SearchProvider.class.getDeclaredField("_instance");
		inst.setAccessible(true);
		inst.set(null, null);
		Field g = ProjectUtil.class.getDeclaredField("guid");
		g.setAccessible(true);
		g.set(null, null);
		// Replaced with an empty AppConfig rather than left null.
		ProjectUtil.APP_CONFIG = new AppConfig();
		HomeActivity.curMenu = null;
		ProjectUtil.appContext = null;
		MenuListNew.curMenu = null;
		com.lorranix.android.results.enhancedui.CombinedResultScreen.currentLocationIndex = 0;
		com.lorranix.android.util.ServerCache.db = null;
		for (Class<?> c : new Class<?>[] {com.lorranix.android.util.DataDictionary.class, com.lorranix.android.db.DBhelper.class}) {
			Field d = c.getDeclaredField("instance");
			d.setAccessible(true);
			d.set(null, null);
		}
		// SearchMapper takes the device width when its class loads, so it is left to load with the app's first start
		if (ProjectUtil.DEVICE_WIDTH > 0) {
			// Dropping the cached mapper lets the next use build it again.
			Field map = com.lorranix.android.mapper.SearchMapper.class.getDeclaredField("_mapper");
			map.setAccessible(true);
			map.set(null, null);
		}
	}

	/** The old process's worker threads and timers end with it. */
	@SuppressWarnings("removal")
	private static void endAppThreads() throws InterruptedException {
		// Only default-named threads, such as Thread-3 or Timer-0, count as the app's; the current
		// thread and named platform threads keep running.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && t.getName().matches("(Thread|Timer)-\\d+")) {
				t.stop();
				// Waits at most one second per thread, so one that does not end cannot hold up the
				// reset.
				t.join(1000);
			}
		}
	}

	/** Runs the main looper until the condition holds (worker threads post back to it). */
	public static boolean idleUntil(BooleanSupplier cond, long millis) {
		// Checks after each step and gives up after millis of wall-clock time; the condition is
		// tried at least once, even when millis is 0.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// Short sleeps let worker threads run and post their results to the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as though the time ran out.
				return false;
			}
		}
	}

	/**
	 * Runs the main looper's due tasks one by one while the device clock follows real time, so
	 * that animations and scrolls that post themselves again come to their end as on a device.
	 */
	public static void step() {
		long now = System.currentTimeMillis();
		// The device clock moves by the real time since the last step, e.g. a call 150 ms later
		// moves it 150 ms; the first call only records the time.
		if (lastStep != 0 && now > lastStep) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - lastStep));
		}
		lastStep = now;
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// At most 20000 tasks per call, so a task that keeps posting itself again cannot loop
		// forever.
		for (int n = 0; n < 20000 && !l.isIdle(); n++) {
			l.runOneTask();
			// Each task moves the clock 1 ms, so delayed tasks posted during the run come due too;
			// the device clock can run ahead of real time.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}

	/** The app started from the launcher, up to its home screen. */
	public static HomeScreen2 home() throws Exception {
		return home(new Intent(Intent.ACTION_MAIN));
	}

	/** The app started by the given intent, up to its home screen. */
	public static HomeScreen2 home(Intent i) throws Exception {
		launch(AppLauncher.class, i);
		// Waits up to 20 seconds through the screens started on the way.
		return follow(HomeScreen2.class, 20000);
	}

	/** The showing alert dialog (not a progress dialog), or null. */
	public static android.app.AlertDialog alert() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded by name; dialogs already dismissed
		// count as none.
		return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? (android.app.AlertDialog) d : null;
	}

	/** The message an alert dialog shows. */
	public static String message(android.app.AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** The server's session of the app. */
	public static listingserver.Session session() {
		// Looked up by the app's current session id.
		return server.sessions.get(DataProvider._jsessionid);
	}

	/** The detail screen of the first nearby listing on the home screen. */
	public static com.lorranix.android.results.ResultDetailNew detail(HomeScreen2 home) throws Exception {
		// The result of the wait is ignored; a button that never appears makes the click below
		// fail.
		idleUntil(() -> home.findViewById(com.lorranix.android.lib.R.id.goDetails) != null, 10000);
		home.findViewById(com.lorranix.android.lib.R.id.goDetails).performClick();
		return follow(com.lorranix.android.results.ResultDetailNew.class, 20000);
	}

	/** A new process with the stored preferences, the server calls log and the dialogs cleared. */
	public static void restart() throws Exception {
		newProcess();
		// Dialogs and the request log are cleared so later checks see only what the new process
		// does.
		org.robolectric.shadows.ShadowAlertDialog.reset();
		server.requests.clear();
	}

	public static <T extends Activity> T launch(Class<T> c, Intent i) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, i).create();
		// An activity that finishes in onCreate is neither started nor resumed, but it is still
		// pushed, so popFinished can take it off.
		if (!ctl.get().isFinishing()) {
			ctl.start().postCreate(null).resume().visible();
		}
		stack.add(ctl);
		return ctl.get();
	}

	/** The activity class that the platform would start for the intent. */
	public static Class<? extends Activity> resolve(Intent i) throws ClassNotFoundException {
		String name;
		// An explicit component wins; otherwise the package manager matches the action and
		// categories.
		if (i.getComponent() != null) {
			name = i.getComponent().getClassName();
		} else {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
			if (ri == null) {
				// follow catches this to skip intents that no activity handles.
				throw new AssertionError("no activity for " + i);
			}
			name = ri.activityInfo.name;
		}
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** The next intent some activity started, waiting for worker threads up to the given time. */
	public static Intent nextStarted(long millis) {
		// A one-element array lets the lambda hand out the intent it took. getNextStartedActivity
		// removes what it returns, so each intent is seen once.
		Intent[] got = new Intent[1];
		idleUntil(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return got[0];
	}

	/** Follows started activities until one of the given class is on top; returns it. */
	public static <T extends Activity> T follow(Class<T> target, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Finished activities are popped first, so their results reach the ones below before
			// the top is checked.
			popFinished();
			Activity top = top();
			if (top != null && target.isInstance(top) && !top.isFinishing()) {
				return target.cast(top);
			}
			// Waits only for the time left, and at least 1 ms.
			Intent i = nextStarted(Math.max(1, end - System.currentTimeMillis()));
			if (i == null) {
				// No new intent in time: the final check below decides.
				break;
			}
			// startActivity treats implicit intents as being in CATEGORY_DEFAULT; adding it lets
			// resolve match the same activities.
			if (i.getComponent() == null && i.getAction() != null && !i.hasCategory(Intent.CATEGORY_DEFAULT)) {
				i.addCategory(Intent.CATEGORY_DEFAULT);
			}
			Class<? extends Activity> c;
			try {
				c = resolve(i);
			} catch (AssertionError | ClassNotFoundException e) {
				continue;
			}
			// Only the app's own activities are launched; other intents, such as a browser or
			// dialer, are skipped.
			if (!c.getName().startsWith("com.lorranix")) {
				continue;
			}
			Activity prev = top();
			// The covered screen is paused, stopped and remembered, so popFinished resumes it once
			// the new one finishes.
			if (prev != null && !prev.isFinishing()) {
				stopped.add(stack.get(stack.size() - 1).pause().stop());
			}
			Activity a = launch(c, i);
			if (onScreen != null) {
				onScreen.accept(a);
			}
		}
		// Time ran out, but the top may have finished since the last check.
		popFinished();
		Activity top = top();
		if (top != null && target.isInstance(top) && !top.isFinishing()) {
			return target.cast(top);
		}
		throw new AssertionError("did not reach " + target.getSimpleName() + "; top is "
				+ (top == null ? null : top.getClass().getSimpleName()));
	}

	/** Closes finished activities, hands their result back and resumes the one below. */
	public static void popFinished() {
		// The bottom activity is never popped, even while finishing, so top() stays non-null once
		// anything was launched.
		while (stack.size() > 1 && top().isFinishing()) {
			Activity done = stack.remove(stack.size() - 1).get();
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			try {
				// The finished activity's own intent identifies the request it answers.
				shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			} catch (RuntimeException notForResult) {
				// the activity below did not ask for a result
			}
			// Only a screen that follow() stopped is restarted; remove() also keeps newProcess
			// from stopping it twice.
			if (stopped.remove(below) && !below.get().isFinishing()) {
				below.restart().resume();
			}
		}
	}

	/** Like follow, for a screen started with CLEAR_TOP: an open one of the class is finished first. */
	public static <T extends Activity> T followNew(Class<T> target, long millis) throws Exception {
		// Open instances are only marked finishing here; popFinished in follow takes each off the
		// stack once it is on top.
		for (ActivityController<? extends Activity> c : stack) {
			if (target.isInstance(c.get())) {
				c.get().finish();
			}
		}
		return follow(target, millis);
	}

	public static Activity top() {
		// null before anything was launched.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The texts a person sees on the activity's window. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts a person sees in a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	/** The texts a person sees on a dialog. */
	public static List<String> texts(android.app.Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** The view under v that shows the server menu item of the given name, or null. */
	public static View menuView(View v, String name) {
		// Matches on the MenuItem stored as the view's tag; the search is depth-first and the
		// first match wins.
		if (v.getTag() instanceof com.lorranix.android.xml.MenuItem
				&& name.equals(((com.lorranix.android.xml.MenuItem) v.getTag()).getName())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = menuView(((ViewGroup) v).getChildAt(i), name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; texts come in depth-first order of the view tree.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Writes a PNG of the activity's window to target/screens/. */
	public static File screenshot(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		// At least 1x1, since createBitmap rejects a zero size, as before the window is laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File f = new File("target/screens/" + name + ".png");
		// Creates target/screens/ on first use; a file of the same name is overwritten.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
