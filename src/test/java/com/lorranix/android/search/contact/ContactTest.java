/*
 * Robolectric tests for the contact paths from a property detail: lead forms that check their
 * fields and post leads to AppHost.server, and call, share and menu actions that start platform
 * intents. setUp clears the server's lead and tracking logs so that each test reads only its own
 * records. chooseItem, fill and error are shared helpers that pick a dialog item, submit a form
 * and read a field's error.
 */
package com.lorranix.android.search.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.ResultDetailNew;
import com.lorranix.android.util.SendEmail;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	HomeScreen2 home;

	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.server.leads.clear();
		AppHost.server.tracked.clear();
		home = AppHost.home();
	}

	/**
	 * Waits for an AlertDialog that is actually showing, so a dialog that is older or not yet
	 * shown is not clicked.
	 */
	static void chooseItem(int item) {
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	static void fill(Activity f, String name, String email, String cemail, String phone) {
		((EditText) f.findViewById(R.id.name)).setText(name);
		((EditText) f.findViewById(R.id.email)).setText(email);
		// Only some form variants have a confirm-email field, and the tests pass null for it on
		// those that lack it.
		if (f.findViewById(R.id.cemail) != null)
			((EditText) f.findViewById(R.id.cemail)).setText(cemail);
		((EditText) f.findViewById(R.id.phone)).setText(phone);
		// Each call submits the form, so every fill reruns validation and a later call replaces
		// earlier field errors.
		f.findViewById(R.id.send).performClick();
	}

	/**
	 * Returns the error set on the field, or null when that field passed.
	 */
	static CharSequence error(Activity f, int id) {
		return ((EditText) f.findViewById(id)).getError();
	}

	@Test
	public void leadFromPropertyDetail() throws Exception {
		AppHost.detail(home).findViewById(R.id.callButton).performClick();
		// Item 1 of the call dialog opens the contact form, while item 0 places a call.
		chooseItem(1);
		ContactForm f = AppHost.follow(ContactForm.class, 10000);
		// Waits until the notes are prefilled with the property address before filling, so the
		// lead carries it.
		AppHost.idleUntil(() -> ((EditText) f.findViewById(R.id.editNotes)).getText().toString().contains("7861 Eads Ave"), 10000);
		fill(f, "Ann Lee", "ann@example.com", "ann@example.com", "619-555-0199");
		Intent send = AppHost.nextStarted(10000);
		Map<String, String> lead = AppHost.server.leads.get(0);
		assertEquals("1001", lead.get("propId"));
		assertEquals("FORM", lead.get("leadType"));
		assertEquals("ann@example.com", lead.get("email"));
		// Runs SendEmail by hand with the intent the form started, then checks the mail intent it
		// produces.
		AppHost.launch(SendEmail.class, send);
		Intent mail = AppHost.nextStarted(5000);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"maria.lopez@harborrealty.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Name:Ann Lee"));
	}

	@Test
	public void formsCheckTheirFields() throws Exception {
		AppHost.detail(home);
		// The category digit selects the form variant: "0" gives ContactForm, "2" gives
		// ContactFormT2 and "4" gives ContactFormT4.
		home.startActivity(new Intent("ContactForm").addCategory("0").addCategory(home.getPackageName()).putExtra("propid", "1001"));
		ContactForm f = AppHost.follow(ContactForm.class, 10000);
		// Each fill fixes the previous fault in turn: empty email, then a malformed one, a
		// mismatched confirmation, and the short phone "55501".
		fill(f, "", "", "", "");
		assertEquals("E-mail cannot be empty.", error(f, R.id.email));
		fill(f, "", "ann@example", "", "");
		assertEquals("E-mail is not valid.", error(f, R.id.email));
		fill(f, "", "ann@example.com", "ann@example.org", "");
		assertEquals("Confirm E-mail is not matching.", error(f, R.id.cemail));
		fill(f, "", "ann@example.com", "ann@example.com", "55501");
		assertEquals("Phone number is not valid.", error(f, R.id.phone));
		// No lead reaches the server while any field fails.
		assertTrue(AppHost.server.leads.isEmpty());
		f.finish();

		home.startActivity(new Intent("ContactForm").addCategory("2").addCategory(home.getPackageName()).putExtra("propid", "1001"));
		ContactFormT2 t2 = AppHost.follow(ContactFormT2.class, 10000);
		fill(t2, "Ann", "ann@example.com", null, "6195550199");
		// This form wants a two-word name, so "Ann" alone is rejected.
		assertEquals("Please enter your name as \"FirstName LastName\".", error(t2, R.id.name));
		fill(t2, "Ann Lee", "ann@example.com", null, "");
		assertEquals("Phone number cannot be empty.", error(t2, R.id.phone));
		assertTrue(AppHost.server.leads.isEmpty());
		fill(t2, "Ann Lee", "ann@example.com", null, "6195550199");
		// A valid submission shows a "Message sent." dialog, and the lead carries the full name.
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).contains("Message sent."), 10000));
		assertEquals("Ann Lee", AppHost.server.leads.get(0).get("name"));
		t2.finish();

		home.startActivity(new Intent("ContactForm").addCategory("4").addCategory(home.getPackageName()).putExtra("propid", "1001"));
		fill(AppHost.follow(ContactFormT4.class, 10000), "Ann Lee", "ann@example.com", null, "6195550199");
		// This variant hands off to SendEmail instead of confirming in a dialog.
		assertEquals(SendEmail.class.getName(), AppHost.nextStarted(10000).getComponent().getClassName());
	}

	@Test
	public void callTextAndMailIntents() throws Exception {
		// The telephony feature is set before the detail opens, and the call assertion below runs
		// with it present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ResultDetailNew rd = AppHost.detail(home);
		rd.findViewById(R.id.callButton).performClick();
		chooseItem(0);
		Intent call = AppHost.nextStarted(5000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Call tracking is polled because it reaches the server's tracked log after the intent
		// starts.
		assertTrue(AppHost.idleUntil(() -> AppHost.server.tracked.stream().anyMatch(t -> t.startsWith("TrackPropertyCall") && t.contains("propId=1001")), 5000));

		rd.findViewById(R.id.shareButton).performClick();
		// Share item 0 yields text starting with the address and price, and item 1 yields a mail
		// intent.
		chooseItem(0);
		Intent sms = AppHost.nextStarted(10000);
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).startsWith("7861 Eads Ave, San Diego, CA 92037: $2,150,000"));

		rd.findViewById(R.id.shareButton).performClick();
		chooseItem(1);
		Intent mail = AppHost.nextStarted(10000);
		assertTrue(mail.getExtras().get(Intent.EXTRA_EMAIL) instanceof String[]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Take a look at 7861 Eads Ave"));

		// Menu entries are found by title on the decor view: item 3 of Share This App mails, and
		// Feedback addresses the support email.
		AppHost.menuView(home.getWindow().getDecorView(), "Share This App").performClick();
		chooseItem(3);
		mail = AppHost.nextStarted(10000);
		assertTrue(mail.getExtras().get(Intent.EXTRA_EMAIL) instanceof String[]);
		AppHost.menuView(home.getWindow().getDecorView(), "Feedback").performClick();
		mail = AppHost.nextStarted(10000);
		assertArrayEquals(new String[] {home.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
