/*
 * Robolectric tests of the sign-in flows: phone or email registration through LoginShim and
 * NumberEntry, the terms dialog, the web-based AlternateLogin with its terms page and profile
 * form, and recovery of a screen started after process death. Each test begins with a reset stub
 * server and a simulated process restart. It then checks the screens followed, the preferences
 * stored under keys such as sausernum, registred and guid, and the order of API actions the server
 * recorded. restart pauses every resumed screen before AppHost.restart, so a test can restart
 * midway and replay a launch as a returning user.
 */
package com.lorranix.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import com.lorranix.android.AppHost;
import com.lorranix.android.AppLauncher;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
		restart();
	}

	/** The screens of the old process stop (HomeScreen2's gallery timer with them). */
	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : AppHost.stack) {
			// Only screens still resumed are paused; restart calls this, and JUnit calls it again
			// after the test, so a screen already paused is skipped.
			if (Boolean.TRUE.equals(ReflectionHelpers.getField(c.get(), "mResumed"))) {
				c.pause();
			}
		}
	}

	/** A new process: statics gone, stored preferences kept. */
	void restart() throws Exception {
		tearDown();
		AppHost.restart();
	}

	static List<String> actions() {
		// Image and tracking requests are removed from the server's own list, which changes it in
		// place, so index 0 is the first API action.
		AppHost.server.requests.removeIf(n -> n.startsWith("img/") || n.startsWith("Track"));
		return AppHost.server.requests;
	}

	static AlertDialog dialog() {
		// If no alert shows within 10 s, the latest one, possibly null, is still returned and the
		// caller's use of it fails.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog's message; the given button is then clicked. */
	static String answer(int button) {
		AlertDialog d = dialog();
		String msg = AppHost.message(d);
		d.getButton(button).performClick();
		// Reset clears the latest-dialog record, so the next dialog() waits for a new alert
		// instead of returning this one.
		ShadowAlertDialog.reset();
		AppHost.idleUntil(() -> true, 0);
		return msg;
	}

	String pref(String key) {
		return ProjectUtil.readPrefStringParam(app, key);
	}

	/** LoginShim to NumberEntry; the phone number is submitted. */
	NumberEntry enter(String phone) throws Exception {
		AppHost.launch(LoginShim.class, new Intent("LoginShim"));
		NumberEntry ne = AppHost.follow(NumberEntry.class, 10000);
		((EditText) ne.findViewById(R.id.phoneField)).setText(phone);
		ne.findViewById(R.id.SubmitButton).performClick();
		return ne;
	}

	/** The login screen NumberEntry starts, run as LoginShim (a brand whose app_login_class names it). */
	void loginAsShim() throws Exception {
		// The screen NumberEntry starts must be the configured login class with USER_MODE 1, and
		// the same intent is then relaunched under LoginShim.
		Intent i = AppHost.nextStarted(2000);
		assertEquals(ProjectUtil.getLoginActionClass(app), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("USER_MODE", 0));
		AppHost.launch(LoginShim.class, i.setClassName(app, LoginShim.class.getName()));
	}

	@Test
	public void loginShimRegistersNumberThenLogsInToHome() throws Exception {
		enter("(619) 555-0147");
		// The number is stored as typed, formatting included.
		assertEquals("(619) 555-0147", pref("sausernum"));
		loginAsShim();
		AppHost.follow(TermsOfService.class, 30000);
		// A first run registers; after restart the same stored number logs in instead, as checked
		// below.
		assertEquals("Register", actions().get(0));
		assertTrue(AppHost.server.users.containsKey("(619) 555-0147"));
		assertTrue(answer(DialogInterface.BUTTON_NEUTRAL).startsWith("Terms of Use:"));
		HomeScreen2 home = AppHost.follow(HomeScreen2.class, 30000);
		assertTrue(AppHost.idleUntil(() -> AppHost.menuView(home.getWindow().getDecorView(), "Homes Near Me") != null, 5000));

		restart();
		AppHost.launch(LoginShim.class, new Intent("LoginShim"));
		AppHost.follow(HomeScreen2.class, 30000);
		// With a stored number, NumberEntry and the terms are skipped: the first action is Login,
		// and the home screen then runs its menu search.
		assertEquals("Login", actions().get(0));
		assertTrue(AppHost.idleUntil(() -> actions().contains("MainMenuSearch"), 5000));
	}

	@Test
	public void invalidEntriesWrongNumberAndAccountSetup() throws Exception {
		NumberEntry ne = enter("555-01");
		// A five-digit entry is refused for its length.
		assertEquals(app.getString(R.string.phone_number_length), answer(DialogInterface.BUTTON_NEUTRAL));
		((EditText) ne.findViewById(R.id.emailField)).setText("ann@example");
		((android.widget.TabHost) ne.findViewById(R.id.tabhost1)).setCurrentTab(1);
		// Tab 1 makes the submission use the email field, where this address is refused.
		ne.findViewById(R.id.SubmitButton).performClick();
		assertEquals(app.getString(R.string.invalid_email), answer(DialogInterface.BUTTON_NEUTRAL));
		// Neither refusal starts a screen or stores sausernum.
		assertNull(AppHost.nextStarted(300));
		assertNull(pref("sausernum"));
		((EditText) ne.findViewById(R.id.emailField)).setText("ann@example.com");
		ne.findViewById(R.id.SubmitButton).performClick();
		loginAsShim();
		AppHost.follow(TermsOfService.class, 30000);
		assertTrue(AppHost.server.users.containsKey("ann@example.com"));

		restart();
		// A stored number the stub server holds no account for.
		ProjectUtil.updatePrefStringParam(app, "sausernum", "(619) 555-0199");
		LoginShim shim = AppHost.launch(LoginShim.class, new Intent("LoginShim"));
		assertEquals("We could not find an account for (619) 555-0199.", answer(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(shim.isFinishing());
		// The unknown number is cleared, so the next launch asks for one again, which is why
		// NumberEntry follows.
		assertNull(pref("sausernum"));
		AppHost.follow(NumberEntry.class, 10000);

		restart();
		// A different app id setting sends LoginShim to AccountSetup instead.
		ProjectUtil.updatePrefIntParam(app, ProjectUtil.SIG_APPID_PARAM, 3);
		AppHost.launch(LoginShim.class, new Intent("LoginShim"));
		AppHost.follow(AccountSetup.class, 10000);
	}

	@Test
	public void declinedTermsClearTheNumberAndClose() throws Exception {
		enter("16195550148");
		loginAsShim();
		TermsOfService tos = AppHost.follow(TermsOfService.class, 30000);
		// The negative button declines: the terms screen closes, the number is forgotten and
		// nothing else starts, so the next launch begins at NumberEntry.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tos.isFinishing());
		assertNull(pref("sausernum"));
		assertNull(AppHost.nextStarted(500));

		restart();
		AppHost.launch(LoginShim.class, new Intent("LoginShim"));
		AppHost.follow(NumberEntry.class, 10000);
	}

	/** AlternateLogin's terms page: the app-scheme links it offers, the web view it loaded. */
	static List<String> termsLinks(AlternateLogin a) throws Exception {
		a.findViewById(R.id.termsofuse).performClick();
		AppHost.idleUntil(() -> a.findViewById(R.id.webview) != null, 5000);
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		// The terms page must be a WAP registration page that carries this device's guid and the
		// app's link scheme as protocol.
		assertTrue(url, url.contains("/WAP/") && url.contains("Registration.action?guid=" + ProjectUtil.readPrefStringParam(a, "guid") + "&protocol=com.lorranix.android.era"));
		// The page is fetched again from the same URL and its href values are collected in order;
		// &amp; is unescaped so the links can go to the web view client as is.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
		List<String> l = new ArrayList<>();
		while (m.find()) {
			l.add(m.group(1).replace("&amp;", "&"));
		}
		return l;
	}

	static void open(AlternateLogin a, String link) {
		WebView w = (WebView) a.findViewById(R.id.webview);
		// The client must claim the link, handling it in the app rather than loading it in the
		// page.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
	}

	@Test
	public void alternateLoginAcceptsTermsPageThenLogsIn() throws Exception {
		AlternateLogin a = AppHost.launch(AlternateLogin.class, new Intent());
		// Link 0 accepts the terms.
		open(a, termsLinks(a).get(0));
		AppHost.follow(HomeScreen2.class, 30000);
		// Accepting fetches a guid, loads the registration page, then logs in.
		assertEquals(List.of("GetGuid", "WAP/Registration", "Login"), actions().subList(0, 3));
		assertEquals("C", pref("registred"));
		assertEquals("#2E5C8A", pref("splashbg"));

		restart();
		// A relaunch through the app's link scheme with a text code rebrands the user to that
		// agent before logging in, and the referral preference is cleared afterwards.
		AppHost.launch(AlternateLogin.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.lorranix.android.era://open?textcode=MARIA1")));
		AppHost.follow(HomeScreen2.class, 30000);
		assertEquals(List.of("RebrandUser", "Login"), actions().subList(0, 2));
		assertEquals("A1", AppHost.server.users.get(pref("guid")).agentId);
		assertNull(pref(AlternateLogin.REFERAL_PARAM));
	}

	@Test
	public void alternateLoginDeclineLeadsToReloginAndProfile() throws Exception {
		AlternateLogin a = AppHost.launch(AlternateLogin.class, new Intent());
		// Link 1 declines, after which the screen asks for a phone number.
		open(a, termsLinks(a).get(1));
		assertEquals("NA", pref("registred"));
		assertTrue(AppHost.texts(a).contains(app.getString(R.string.phone_number_info)));
		((EditText) a.findViewById(R.id.phoneEntry)).setText("555");
		a.findViewById(R.id.logIn).performClick();
		assertEquals(app.getString(R.string.invalid_phone), answer(DialogInterface.BUTTON_NEUTRAL));
		// After the invalid phone, the register path's profile form requires a name first.
		a.findViewById(R.id.register).performClick();
		a.findViewById(R.id.createProfile).performClick();
		assertEquals("Please enter your Name", answer(DialogInterface.BUTTON_NEUTRAL));
		((EditText) a.findViewById(R.id.name)).setText("Ann Lee");
		((EditText) a.findViewById(R.id.phone)).setText("619-555-0150");
		((EditText) a.findViewById(R.id.email)).setText("ann.lee@example.com");
		a.findViewById(R.id.createProfile).performClick();
		AppHost.follow(HomeScreen2.class, 30000);
		assertEquals("Ann Lee", AppHost.server.users.get(pref("guid")).info.get("userName"));
		assertEquals("619-555-0150", AppHost.server.users.get(pref("guid")).info.get("phone"));
	}

	@Test
	public void screenAfterProcessDeathRelaunchesLoginClass() throws Exception {
		// The intent is resolved and built straight into a screen, bypassing the launcher, as a
		// start after process death would.
		Intent i = new Intent("Home").addCategory("2").addCategory(app.getPackageName()).addCategory(Intent.CATEGORY_DEFAULT);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(AppHost.resolve(i), i).create();
		// With the app not initialized, the screen finishes itself, sets the state to INITIALIZED
		// and starts the login class.
		assertTrue(c.get().isFinishing());
		assertEquals("INITIALIZED", DataProvider.APPLICATION_STATE);
		Intent next = AppHost.nextStarted(1000);
		assertEquals(ProjectUtil.getLoginActionClass(app), next.getComponent().getClassName());
		AppHost.launch(AppLauncher.class, next);
		HomeScreen2 home = AppHost.follow(HomeScreen2.class, 30000);
		// The home reached is a new instance, and the fresh start fetched a guid and then
		// registered.
		assertTrue(home != c.get());
		assertEquals(List.of("GetGuid", "Register"), actions().subList(0, 2));
	}
}
