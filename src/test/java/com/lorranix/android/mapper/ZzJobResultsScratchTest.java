package com.lorranix.android.mapper;

import android.app.Activity;
import android.content.Intent;
import com.lorranix.android.AppHost;
import com.lorranix.android.AppLauncher;
import com.lorranix.android.HomeActivity;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.xml.MenuItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {com.lorranix.android.TabShadows.RealTabActivity.class, com.lorranix.android.TabShadows.RealTabHost.class, com.lorranix.android.TabShadows.RealTabSpec.class, com.lorranix.android.TabShadows.TabActivities.class})
public class ZzJobResultsScratchTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
		HomeActivity.curMenu = null;
	}

	static MenuItem item(String name) {
		List<MenuItem> all = new ArrayList<>();
		for (MenuItem m : HomeActivity.curMenu.getMenuItems()) {
			all.add(m);
			if (m.getMenu() != null) all.addAll(m.getMenu().getMenuItems());
		}
		for (MenuItem m : all) if (name.equals(m.getName())) return m;
		return null;
	}

	static void click(HomeActivity home, String name) throws Exception {
		java.lang.reflect.Method oc = HomeActivity.class.getDeclaredMethod("onClickAction", MenuItem.class);
		oc.setAccessible(true);
		oc.invoke(home, item(name));
	}

	@Test
	public void combined() throws Exception {
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		HomeScreen2 home = AppHost.follow(HomeScreen2.class, 20000);
		click(home, "Homes Near Me");
		CombinedResultScreen c = AppHost.follow(CombinedResultScreen.class, 20000);

		AppHost.idleUntil(() -> false, 1000);
		for (int id : new int[] {R.id.mapButton, R.id.photoButton, R.id.listButton}) {
			c.findViewById(id).performClick();
			AppHost.idleUntil(() -> false, 1500);
			System.out.println("TAB " + c.getLocalActivityManager().getCurrentActivity() + " " + AppHost.texts(c).size());
		}
		Intent mi = new Intent("SearchResultsMap");
		mi.putExtra("searchtype", 0);
		mi.putExtra("position", 0);
		for (Class<? extends Activity> k : java.util.Arrays.asList(com.lorranix.android.results.map.SearchResultsMapNew.class, com.lorranix.android.results.enhancedui.SearchResultsMapV2.class)) {
			Activity m = AppHost.launch(k, mi);
			AppHost.idleUntil(() -> false, 2000);
			System.out.println("MAPV2 " + k.getSimpleName() + " " + AppHost.texts(m));
			com.google.android.gms.maps.GoogleMap gm = ((com.google.android.gms.maps.SupportMapFragment) ((android.support.v4.app.FragmentActivity) m).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			System.out.println("MARKERS " + gm.getMarkers().size() + " cam=" + gm.getCameraPosition().target + " z=" + gm.getCameraPosition().zoom);
		}
		System.out.println("REQ " + AppHost.server.requests);
	}
}
