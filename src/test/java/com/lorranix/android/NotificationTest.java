/*
 * Robolectric tests that run the app through AppHost against the local listing server and check
 * push messages, the launcher badge, install referrers, crash reports and the rating prompt. Every
 * test starts from AppHost.reset at the same coordinates, with the server's request log cleared
 * and the badge counter zeroed, and ends with AppHost.newProcess. Messages and referrers arrive as
 * broadcasts: push and referrer send them and then let the main looper run for 200 ms. Results are
 * read back from the shadow NotificationManager, the app's preferences and the users and requests
 * the server recorded.
 */
package com.lorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import com.android.thirdparty.badge.ShortcutBadger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * The Robolectric application of the running test, used as the context for broadcasts,
	 * preferences and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.server.requests.clear();
		// badgeCount is a static field, so it keeps the last test's value unless it is zeroed
		// here; the badge test counts up from 0.
		ShortcutBadger.badgeCount = 0;
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after every test, including failing ones.
		AppHost.newProcess();
	}

	/** A message as the push service delivers it (the sender holds its SEND permission). */
	private void push(String message) {
		// The receiver accepts the message only from a sender holding this permission, so the
		// permission is granted before each push.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The category names this package, so only this app receives the message; the null
		// receiver permission lets any receiver get it.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message), null);
		// The condition never becomes true, so this idles for the full 200 ms and lets the
		// receiver and the notification code finish.
		AppHost.idleUntil(() -> false, 200);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private int count() {
		// The app's count of unread messages, kept in preferences under "notificationcount".
		return ProjectUtil.readPrefIntParam(app, "notificationcount");
	}

	@Test
	public void receivedMessageIsNotifiedAndOpensTheApp() throws Exception {
		// The server must turn notifications on before the home screen starts, so the app
		// registers for push on this start.
		AppHost.server.config.put("NOTIFICATIONS_ENABLED", "true");
		HomeScreen2 home = AppHost.home();
		String guid = ProjectUtil.getGuid(home);
		// Waits up to 5 s for the registration status in preferences to become "accepted".
		assertTrue(AppHost.idleUntil(() -> "accepted".equals(ProjectUtil.readPrefStringParam(app, "reg_status")), 5000));
		String token = ProjectUtil.readPrefStringParam(app, "device_token");
		assertTrue(token.length() > 0);
		// The token the device stored must match the one the server saved for this user's guid.
		assertEquals(token, AppHost.server.users.get(guid).info.get("device_token"));

		// The badge test shows that a message arriving with the home screen in front also opens an
		// alert; this one is pushed after a restart.
		AppHost.restart();
		push("Open house on Sunday at 5520 La Jolla Blvd");
		Notification n = notifications().get(0);
		assertEquals("Open house on Sunday at 5520 La Jolla Blvd", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's time stamp must lie within one minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - n.when) < 60000);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppLauncher.class.getName(), open.getComponent().getClassName());
		// Opening the home screen through the notification's saved intent must also reach home.
		AppHost.home(open);
	}

	@Test
	public void badgeCountsMessagesUntilOpenedAndInFrontMessageIsADialog() throws Exception {
		// Each message adds one notification, one badge count and one to the stored count, so two
		// messages give 2, 2 and 2.
		push("New listing near you");
		push("Price reduced");
		assertEquals(2, notifications().size());
		assertEquals(2, ShortcutBadger.badgeCount);
		assertEquals(2, count());

		// Opening the second notification zeroes the badge, but the stored count only drops by
		// one, from 2 to 1.
		AppHost.home(shadowOf(notifications().get(1).contentIntent).getSavedIntent());
		assertEquals(0, ShortcutBadger.badgeCount);
		assertEquals(1, count());

		// Answers the alert shown on this first start (the terms, as StartupTest checks).
		StartupTest.click(AppHost.alert(), DialogInterface.BUTTON_POSITIVE);
		// With the home screen in front, the message text shows in an alert: no third notification
		// is posted and the stored count stays at 1.
		push("Back on the market");
		assertEquals("Back on the market", AppHost.message(AppHost.alert()));
		assertEquals(2, notifications().size());
		assertEquals(1, count());
	}

	private void referrer(String r) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", r));
		AppHost.idleUntil(() -> false, 200);
	}

	@Test
	public void installReferrerIsSentOnceThenCleared() throws Exception {
		// The referrer arrives URL-encoded and is stored decoded: "%3D" becomes "=".
		referrer("textcode%3DMARIA1");
		assertEquals("textcode=MARIA1", ProjectUtil.readPrefStringParam(app, "REFERRER"));
		// The home screen applies the referred brand's header color and then removes REFERRER, so
		// the referrer is sent only once.
		HomeScreen2 home = AppHost.home();
		assertEquals(Color.parseColor("#117A65"), StartupTest.headerColor(home));
		assertNull(ProjectUtil.readPrefStringParam(app, "REFERRER"));
		StartupTest.click(AppHost.alert(), DialogInterface.BUTTON_POSITIVE);

		// A second referrer, already decoded, is also applied on the next start: the server sees
		// RebrandUser before Login.
		referrer("bcode=TOM4");
		AppHost.restart();
		home = AppHost.home();
		assertEquals(List.of("RebrandUser", "Login"), StartupTest.actions().subList(0, 2));
		assertEquals(Color.parseColor("#B9770E"), StartupTest.headerColor(home));
		assertNull(ProjectUtil.readPrefStringParam(app, "REFERRER"));
	}

	@Test
	public void crashIsKeptWhenEnabledAndOfferedOnNextHome() throws Exception {
		// the platform handler that CrashReporter hands the crash on to (on a device it ends the process)
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		// The first alert is answered so that the crash runs with the home screen up and nothing
		// pending.
		AppHost.home();
		StartupTest.click(AppHost.alert(), DialogInterface.BUTTON_POSITIVE);
		// With the email-log setting off, a crash leaves no stored report.
		crash();
		assertNull(ProjectUtil.readPrefStringParam(app, CrashReporter.CRASH_REPORT));
		ProjectUtil.updatePrefBoolParam(app, CrashReporter.LOG_EMAIL_ENABLED, true);
		crash();
		// Once the setting is on, the stored report holds the exception's class name and message.
		assertTrue(ProjectUtil.readPrefStringParam(app, CrashReporter.CRASH_REPORT).contains("IllegalStateException: boom"));

		// On the next start the home screen offers the report in an alert; accepting it starts a
		// send intent to the report address and removes the stored report.
		AppHost.restart();
		AppHost.home();
		StartupTest.click(AppHost.alert(), DialogInterface.BUTTON_POSITIVE);
		// Waits up to 1 s for the next activity intent the app starts.
		Intent mail = AppHost.nextStarted(1000);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("crashreport@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		assertNull(ProjectUtil.readPrefStringParam(app, CrashReporter.CRASH_REPORT));
	}

	private static void crash() throws InterruptedException {
		// The exception is thrown on a new thread, so it goes to the default uncaught-exception
		// handler set by the test instead of failing the test thread.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		// join returns only after the thread has died, which happens after its uncaught-exception
		// handling has run, so the report is written before the test reads it.
		t.join();
	}

	@Test
	public void ratingPromptFollowsLoginsDaysAndAnswers() throws Exception {
		// First start with the terms accepted, then a new process, so the next home start counts
		// as a login.
		StartupTest.installed();
		int logins = RatingAppUtil.getLoginCount(app);
		HomeScreen2 home = AppHost.home();
		// Each start of the home screen adds one to the login count.
		assertEquals(logins + 1, RatingAppUtil.getLoginCount(home));
		RatingAppUtil rating = new RatingAppUtil(home);
		// One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
		long day = 24L * 3600 * 1000;
		// With status 0 the prompt is due at 6 logins on day 0, or at 10 days after only 1 login,
		// but not at 5 logins and 9 days; status 1 blocks it even at 50 logins and 30 days.
		assertEquals(List.of(false, true, false, true), List.of(shows(rating, 0, 5, 9 * day), shows(rating, 0, 6, 0),
				shows(rating, 1, 50, 30 * day), shows(rating, 0, 1, 10 * day)));
		// With status 2 the prompt is due at 9 logins but not at 10.
		assertEquals(List.of(true, false), List.of(shows(rating, 2, 9, 0), shows(rating, 2, 10, 0)));
		// After the stored appversion is set to "0.9", doShowRating returns false and the login
		// count is back to 1.
		RatingAppUtil.updateSharedPreference(home, "appversion", "0.9");
		assertFalse(rating.doShowRating());
		assertEquals(1, RatingAppUtil.getLoginCount(home));

		// Status 0 with 6 logins makes the prompt due; its neutral button sets the status to 2.
		shows(rating, 0, 6, 0);
		rating.handleRatingProcess();
		StartupTest.click(AppHost.alert(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, rating.getRatingStatus(home));
		// Status 2 with 9 logins makes the prompt due again; its positive button opens the store
		// page for this package and sets the status to 1.
		shows(rating, 2, 9, 0);
		rating.handleRatingProcess();
		StartupTest.click(AppHost.alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + home.getPackageName(), AppHost.nextStarted(1000).getDataString());
		assertEquals(1, rating.getRatingStatus(home));
	}

	/** Whether the prompt is due with the given rating status, login count and first-login age. */
	private boolean shows(RatingAppUtil r, int status, int logins, long age) {
		// The stored values stay in place after the call, so a following handleRatingProcess sees
		// the same state.
		RatingAppUtil.updateSharedPreference(app, "ratingstatus", status);
		RatingAppUtil.updateSharedPreference(app, "logincount", logins);
		// The first-login date is set to now minus age, so an age of 0 means the first login was
		// just now.
		RatingAppUtil.updateSharedPreference(app, "logindate", System.currentTimeMillis() - age);
		return r.doShowRating();
	}
}
