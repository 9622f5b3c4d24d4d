package com.lorranix.android.results;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.lorranix.android.AppHost;
import com.lorranix.android.AppLauncher;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.TabShadows;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.xml.MenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class, TabShadows.TabActivities.class})
public class ZzJobResultsScratchTest {
	static View tagged(View v, String menuName) {
		if (v.getTag() instanceof MenuItem && menuName.equals(((MenuItem) v.getTag()).getName()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = tagged(((ViewGroup) v).getChildAt(i), menuName);
			if (f != null)
				return f;
		}
		return null;
	}

	static CombinedResultScreen results(double lat, double lon) throws Exception {
		AppHost.reset(lat, lon);
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		HomeScreen2 h = AppHost.follow(HomeScreen2.class, 20000);
		tagged(h.getWindow().getDecorView(), "Homes Near Me").performClick();
		return AppHost.follow(CombinedResultScreen.class, 20000);
	}

	@Test
	public void detail() throws Exception {
		CombinedResultScreen c = results(32.84, -117.27);
		Activity list = c.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) list.findViewById(R.id.ResultList);
		System.out.println("LIST " + lv.getCount() + " " + AppHost.texts(list));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ResultDetail d = AppHost.follow(ResultDetail.class, 10000);
		AppHost.idleUntil(() -> d._displayImgs.size() >= d._currentProperty.getImageCount(), 10000);
		System.out.println("DETAIL " + d._currentProperty.getStreet() + " imgs=" + d._displayImgs.size() + "/" + d._currentProperty.getImageCount() + " " + AppHost.texts(d));
		AppHost.screenshot(d, "detail");
		View next = d.findViewById(R.id.NextProperty), prev = d.findViewById(R.id.PrevProperty);
		System.out.println("NAV prev=" + prev.getVisibility() + " next=" + next.getVisibility());
		next.performClick();
		AppHost.idleUntil(() -> false, 3000);
		System.out.println("DETAIL2 " + d._currentProperty.getStreet() + " " + AppHost.texts(d));
		System.out.println("NAV prev=" + d.findViewById(R.id.PrevProperty).getVisibility() + " next=" + d.findViewById(R.id.NextProperty).getVisibility());
		System.out.println("REQ " + com.lorranix.android.AppHost.server.requests);
	}

	@Test
	public void units() throws Exception {
		CombinedResultScreen c = results(32.71, -117.17);
		Activity list = c.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) list.findViewById(R.id.ResultList);
		System.out.println("LIST " + lv.getCount() + " " + AppHost.texts(list));
		com.lorranix.android.model.PlaceResults r = CombinedResultScreen.searchResults;
		int loc = -1;
		for (int i = 0; i < r.placeCount(); i++) if (!(r.getPlace(i) instanceof com.lorranix.android.model.Property)) loc = i;
		System.out.println("LOC " + loc);
		lv.performItemClick(null, loc, 0);
		Activity units = AppHost.follow(com.lorranix.android.results.enhancedui.AdvancedUIPropertyList.class, 10000);
		AppHost.idleUntil(() -> false, 3000);
		System.out.println("UNITS " + AppHost.texts(units));
		System.out.println("REQ " + com.lorranix.android.AppHost.server.requests);
	}
}
