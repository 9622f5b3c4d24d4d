/*
 * Robolectric tests of signing in, linking to an agent by code, and the pages and links shown in
 * the app's web view. Each test starts the app from AppLauncher, follows it to the home screen and
 * then taps menu cells by name through the home screen's own action handler. Alerts are answered
 * through ok, which returns their message. Sign-in state is read by comparing the current session
 * id with the secure login session id. Web pages are fetched again from the server by URL to read
 * their links, and links are fed to the web view's client as if the user had tapped them.
 */
package com.lorranix.android.login;

import static com.lorranix.android.HomeMenuTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.lorranix.android.AppHost;
import com.lorranix.android.AppLauncher;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.search.SAWebView;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
	}

	static HomeScreen2 home(Intent start) throws Exception {
		AppHost.launch(AppLauncher.class, start);
		// Waits up to 20 s for a new home screen to open after the launcher.
		return AppHost.followNew(HomeScreen2.class, 20000);
	}

	/** A tap on the home screen's menu cell of that name. */
	static void tap(HomeScreen2 home, String name) {
		// The cell is never added to a layout; handleAction reads only its tag, the menu item of
		// that name.
		View cell = new View(home);
		cell.setTag(item(name));
		home.handleAction(cell);
	}

	/** The message of the next alert, answered with its OK button. */
	static String ok() {
		// Waits up to 10 s for an alert; if none appears, d is null and the next line throws.
		AppHost.idleUntil(() -> AppHost.alert() != null, 10000);
		AlertDialog d = AppHost.alert();
		// The message is read before the click closes the dialog; String.valueOf turns a missing
		// message into "null".
		String msg = String.valueOf(shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.idleUntil(() -> false, 200);
		return msg;
	}

	static boolean secure() {
		// _jsessionid is compared first, so it must not be null when this is called.
		return DataProvider._jsessionid.equals(DataProvider.SECURE_LOGIN_SESSION_ID);
	}

	/** Closes the screens above the home screen. */
	static void back() {
		// Screens already finishing are removed first; then each screen above the home screen is
		// finished and removed in turn.
		AppHost.popFinished();
		while (!(AppHost.top() instanceof HomeScreen2)) {
			AppHost.top().finish();
			AppHost.popFinished();
		}
	}

	static Intent started() {
		Intent i = AppHost.nextStarted(5000);
		// An implicit intent gets CATEGORY_DEFAULT, which Android's activity resolution expects,
		// so AppHost.resolve can match it to an activity.
		if (i.getComponent() == null) {
			i.addCategory(Intent.CATEGORY_DEFAULT);
		}
		return i;
	}

	/** The page a web view shows, as the server serves it, and its links. */
	static List<String> links(WebView v) throws Exception {
		// Robolectric's WebView does not load pages, so the last loaded URL is fetched from the
		// server directly and read as UTF-8.
		String page = new String(new URL(shadowOf(v).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		List<String> out = new ArrayList<>();
		// Collects every double-quoted href or action value in page order, with "&amp;" turned
		// back into "&".
		Matcher m = Pattern.compile("(?:href|action)=\"([^\"]+)\"").matcher(page);
		while (m.find()) {
			out.add(m.group(1).replace("&amp;", "&"));
		}
		return out;
	}

	static void type(android.app.Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void signInOpensTheGatedItem() throws Exception {
		// Home is reached from a plain MAIN launch, as from the launcher icon.
		HomeScreen2 home = home(new Intent(Intent.ACTION_MAIN));
		tap(home, "Recently Sold");
		// Recently Sold needs a sign-in, so the tap opens the login screen instead of results.
		AppLoginT3 login = AppHost.follow(AppLoginT3.class, 10000);
		type(login, R.id.username, "mlopez");
		type(login, R.id.password, "Harbor2024");
		login.onLogin(null);
		// A wrong password shows an error alert and leaves the session insecure and the login
		// screen open.
		assertEquals("Invalid user ID or password.", ok());
		assertTrue(!secure() && !login.isFinishing());
		type(login, R.id.password, "Harbor#2024");
		login.onLogin(null);
		// The right password secures the session and closes the login screen.
		assertEquals("Login Successful.", ok());
		assertTrue(secure() && login.isFinishing());
		back();

		tap(home, "Recently Sold");
		// Once signed in, the same tap opens the results, which show Sold listings.
		CombinedResultScreen results = AppHost.follow(CombinedResultScreen.class, 20000);
		assertTrue(AppHost.texts(results).contains("Sold"));
		back();

		// the server ends the pro session: its answer 03002 sends the user back to sign-in, now the brand's web page
		AppHost.session().secure = false;
		tap(home, "Recently Sold");
		SAWebView web = AppHost.follow(SAWebView.class, 20000);
		WebView page = web.findViewById(R.id.webview);
		// The sign-in page's first link is the form's action, an app-scheme URL the web view
		// client handles itself.
		String form = links(page).get(0);
		assertEquals("com.lorranix.android.era://Authenticate", form);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The form's submit is played as a URL with the fields as query parameters; "#" in the
		// password is sent encoded as "%23".
		client.shouldOverrideUrlLoading(page, form + "?action=AppLogin.action&userid=mlopez&password=Harbor%232024");
		// The welcome alert, the secure session and the closing web screen show that the web
		// sign-in worked; the next tap reaches results again.
		assertEquals("Welcome back, mlopez.", ok());
		assertTrue(secure() && web.isFinishing());
		back();
		tap(home, "Recently Sold");
		AppHost.follow(CombinedResultScreen.class, 20000);
	}

	@Test
	public void agentCodeRebrandsThenProSignIn() throws Exception {
		HomeScreen2 home = home(new Intent(Intent.ACTION_MAIN));
		tap(home, "Enter Agent Code");
		BrandUserActivity brand = AppHost.follow(BrandUserActivity.class, 10000);
		type(brand, R.id.textCode, "NOPE");
		brand.onOk(null);
		// An unknown code gets an error alert naming the code.
		assertEquals("The agent code NOPE is not valid.", ok());
		// The lowercase code links the same agent whose code the referrer test sends as TOM4.
		type(brand, R.id.textCode, "tom4");
		brand.onOk(null);
		assertEquals("Linked successfully to Tom Nguyen of Capitol Homes!", ok());
		// Linking starts a new app start through AppLauncher; the home screen it reaches has that
		// brand's header color.
		Intent restart = started();
		assertEquals(AppLauncher.class, AppHost.resolve(restart));
		home = home(restart);
		assertEquals(0xFFB9770E, ((ColorDrawable) home.findViewById(R.id.HeaderBar).getBackground()).getColor());

		tap(home, "Sign In");
		PriorityLoginActivity login = AppHost.follow(PriorityLoginActivity.class, 10000);
		// The pro login screen shows errors in its status text, not in an alert.
		TextView status = login.findViewById(R.id.status);
		type(login, R.id.userName, "tnguyen");
		type(login, R.id.password, "Capitol#2025");
		login.findViewById(R.id.login).performClick();
		// Waits up to 10 s for the status text to be filled.
		AppHost.idleUntil(() -> status.getText().length() > 0, 10000);
		assertEquals("Invalid user name or password.", status.getText().toString());
		assertTrue(!secure());
		type(login, R.id.password, "Capitol#2024");
		login.findViewById(R.id.login).performClick();
		assertEquals("Login Successful.", ok());
		assertTrue(secure() && login.isFinishing());
		// After a pro sign-in, the client variable {AGENTID} holds the user name.
		assertEquals("tnguyen", DataProvider.clientVariables.get("{AGENTID}"));
	}

	@Test
	public void webViewPagesAndTheirLinks() throws Exception {
		HomeScreen2 home = home(new Intent(Intent.ACTION_MAIN));
		tap(home, "Our Office");
		SAWebView web = AppHost.follow(SAWebView.class, 10000);
		WebView page = web.findViewById(R.id.webview);
		// The office page keeps the app's header bar.
		assertEquals(View.VISIBLE, web.findViewById(R.id.HeaderBar).getVisibility());
		String url = shadowOf(page).getLastLoadedUrl();
		// The page URL carries the session id in its path, then the office id and the coordinates
		// set by AppHost.reset.
		assertTrue(url, url.contains(";jsessionid=" + DataProvider._jsessionid + "?officeId=O1&latitude=32.84&longitude=-117.27"));
		back();

		tap(home, "Meet Our Agent");
		web = AppHost.follow(SAWebView.class, 10000);
		page = web.findViewById(R.id.webview);
		// The agent page hides the app's header bar.
		assertEquals(View.GONE, web.findViewById(R.id.HeaderBar).getVisibility());
		List<String> links = links(page);
		assertEquals(List.of("tel:(619) 555-0111", "mailto:maria.lopez@harborrealty.example",
				"com.lorranix.android.era://Rebrand?action=RebrandUser.action&textCode=MARIA1"), links);
		WebViewClient client = shadowOf(page).getWebViewClient();
		List<String> intents = new ArrayList<>();
		// The sms link is not on the page; it checks that the client also handles that scheme.
		for (String link : List.of(links.get(0), links.get(1), "sms:6195550111")) {
			client.shouldOverrideUrlLoading(page, link);
			// Each handled link starts an activity: tel opens the dialer with DIAL, mailto and sms
			// open with VIEW.
			Intent i = AppHost.nextStarted(1000);
			intents.add(i.getAction() + " " + i.getData());
		}
		assertEquals(List.of("android.intent.action.DIAL tel:(619) 555-0111", "android.intent.action.VIEW mailto:maria.lopez@harborrealty.example",
				"android.intent.action.VIEW sms:6195550111"), intents);
		// For the page's own URL the client returns false, so the web view loads it itself.
		assertTrue(!client.shouldOverrideUrlLoading(page, url));

		// The rebrand link links the agent's brand, starts the home screen and closes the web
		// screen.
		client.shouldOverrideUrlLoading(page, links.get(2));
		assertEquals("Linked successfully to Maria Lopez of Harbor Realty!", ok());
		assertEquals("Harbor Realty", DataProvider.getHomeBrand().getBrandName());
		assertEquals(HomeScreen2.class, AppHost.resolve(started()));
		assertTrue(web.isFinishing());
	}
}
