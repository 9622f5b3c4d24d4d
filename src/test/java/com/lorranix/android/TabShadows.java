package com.lorranix.android;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: a TabActivity's tabs as Android runs them. TabActivity, TabHost and TabSpec run their
 * own code (Robolectric's stand-ins keep a detached TabHost); the activity of a tab is created by
 * Robolectric with the TabActivity as parent, its window put in the tab and its lifecycle driven as
 * LocalActivityManager does.
 * Registered for every test in robolectric.properties.
 */
public final class TabShadows {
	private TabShadows() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Tab activities follow the TabActivity's state as in LocalActivityManager (0 new, 1 stopped, 2 paused, 3 resumed). */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private final Map<String, Integer> states = new HashMap<>();
		private String current;
		/**
		 * Until dispatchResume is called, the parent counts as stopped.
		 */
		private int parent = 1;

		/**
		 * Moves one tab toward state s. Resuming from 0 runs start and postCreate, and from 1 runs
		 * restart. Only a resumed tab is paused, and only a tab above stopped is stopped.
		 */
		private void to(String id, int s) {
			ActivityController<? extends Activity> c = started.get(id);
			int now = states.get(id);
			if (s == 3 && now < 3) {
				if (now == 0)
					c.start().postCreate(null);
				else if (now == 1)
					c.restart();
				c.resume();
			} else if (s < now && now == 3)
				c.pause();
			if (s == 1 && now > 1)
				c.stop();
			// A stop asked of a never-started tab leaves it at 0, so a later resume still runs
			// start.
			states.put(id, s == 1 && now == 0 ? 0 : s);
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// Switching tabs while the parent is resumed pauses the tab being left, before the new
			// one resumes.
			if (current != null && !current.equals(id) && parent == 3)
				to(current, 2);
			// One activity per id. A later call with the same id reuses it and ignores the new
			// intent.
			if (!started.containsKey(id)) {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(AppHost.resolve(intent), intent).create();
				// mParent is copied from the manager, so the tab activity's getParent() is the
				// TabActivity.
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
				started.put(id, c);
				states.put(id, 0);
			}
			current = id;
			// A tab started while the parent is not resumed is resumed later, by dispatchResume.
			if (parent == 3)
				to(id, 3);
			return started.get(id).get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			parent = 3;
			if (current != null)
				to(current, 3);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			parent = 2;
			if (current != null)
				to(current, 2);
		}

		@Implementation
		protected void dispatchStop() {
			parent = 1;
			// Stopping reaches every started tab, not just the current one.
			for (String id : started.keySet())
				to(id, 1);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (String id : started.keySet()) {
				// Each tab is stopped before it is destroyed.
				to(id, 1);
				started.get(id).destroy();
			}
			started.clear();
			current = null;
		}
	}
}
