package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The program's start (README): runs the app from AppLauncher in its host against the replacement
 * server, a first start and then the next start, printing each screen and writing its PNG under
 * target/screens/. Not a test: the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int shot;

	@Test
	public void start() throws Exception {
		// reset clears stored preferences, so the first start finds nothing stored; the device
		// stays at this place for both starts.
		AppHost.reset(32.84, -117.27);
		System.out.println("== first start (nothing stored)");
		run();
		// On a first start a terms dialog may be showing; accepting it stores the answer the next
		// start finds.
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (terms != null && terms.isShowing()) {
			System.out.println("terms of use: " + ((TextView) terms.findViewById(android.R.id.message)).getText());
			terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			System.out.println("terms accepted");
		}
		// Preferences stay, so this start runs as the app would after its first.
		AppHost.newProcess();
		System.out.println("== next start (guid and terms stored)");
		run();
	}

	private void run() throws Exception {
		show(AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN)));
		// Set only after AppLauncher was shown by hand, so each screen is printed once.
		AppHost.onScreen = this::show;
		try {
			AppHost.follow(HomeActivity.class, 30000);
		} finally {
			// Cleared even when HomeActivity is not reached, so later follows print nothing.
			AppHost.onScreen = null;
		}
	}

	private void show(Activity a) {
		// The condition never holds, so this always lets the screen settle for the full 4 seconds.
		AppHost.idleUntil(() -> false, 4000);
		// Numbered in order of appearance, e.g. 01-AppLauncher, so the PNGs sort by sequence.
		String name = String.format("%02d-%s", ++shot, a.getClass().getSimpleName());
		try {
			System.out.println("screen " + a.getClass().getName() + " -> " + AppHost.screenshot(a, name));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.out.println("  texts: " + AppHost.texts(a));
	}
}
