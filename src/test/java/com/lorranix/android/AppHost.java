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
import java.util.List;
import java.util.function.BooleanSupplier;
import listingserver.ListingServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for tests and the start: the replacement server in-process, the app pointed at
 * it through its preferences, and started activities followed the way Android would.
 */
public final class AppHost {
	public static ListingServer server;
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	private AppHost() {
	}

	/** A fresh app state against a running server; the device is at the given place. */
	public static void reset(double lat, double lon) throws Exception {
		if (server == null) {
			server = ListingServer.start(0);
		}
		stack.clear();
		for (Field f : DataProvider.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
					&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())
					&& f.getType() == String.class) {
				f.setAccessible(true);
				f.set(null, f.getName().equals("cookie") || f.getName().equals("SECURE_LOGIN_SESSION_ID")
						|| f.getName().equals("SERVER_PARAMS") || f.getName().startsWith("_last") ? "" : null);
			}
		}
		DataProvider._applicationCode = "FOR_SALE";
		DataProvider.clientVariables.clear();
		Field inst = com.lorranix.android.data.SearchProvider.class.getDeclaredField("_instance");
		inst.setAccessible(true);
		inst.set(null, null);
		Field g = ProjectUtil.class.getDeclaredField("guid");
		g.setAccessible(true);
		g.set(null, null);
		ProjectUtil.APP_CONFIG = new AppConfig();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("saprefs", Context.MODE_PRIVATE).edit().clear()
				.putString("base_url", "http://localhost:" + server.port() + "/rest/")
				.putString("api_base_url", "http://localhost:" + server.port() + "/api/").commit();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Runs the main looper until the condition holds (worker threads post back to it). */
	public static boolean idleUntil(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> c, Intent i) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
		stack.add(ctl);
		return ctl.get();
	}

	/** The activity class that the platform would start for the intent. */
	public static Class<? extends Activity> resolve(Intent i) throws ClassNotFoundException {
		String name;
		if (i.getComponent() != null) {
			name = i.getComponent().getClassName();
		} else {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
			if (ri == null) {
				throw new AssertionError("no activity for " + i);
			}
			name = ri.activityInfo.name;
		}
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** The next intent some activity started, waiting for worker threads up to the given time. */
	public static Intent nextStarted(long millis) {
		Intent[] got = new Intent[1];
		idleUntil(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return got[0];
	}

	/** Follows started activities until one of the given class is on top; returns it. */
	public static <T extends Activity> T follow(Class<T> target, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Activity top = top();
			if (top != null && target.isInstance(top) && !top.isFinishing()) {
				return target.cast(top);
			}
			Intent i = nextStarted(Math.max(1, end - System.currentTimeMillis()));
			if (i == null) {
				break;
			}
			if (i.getComponent() == null && i.getAction() != null && !i.hasCategory(Intent.CATEGORY_DEFAULT)) {
				i.addCategory(Intent.CATEGORY_DEFAULT);
			}
			Class<? extends Activity> c;
			try {
				c = resolve(i);
			} catch (AssertionError | ClassNotFoundException e) {
				continue;
			}
			if (!c.getName().startsWith("com.lorranix")) {
				continue;
			}
			launch(c, i);
		}
		Activity top = top();
		throw new AssertionError("did not reach " + target.getSimpleName() + "; top is "
				+ (top == null ? null : top.getClass().getSimpleName()));
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The texts a person sees on the activity's window. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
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
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
