package com.lorranix.android.results;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.lorranix.android.AppHost;
import com.lorranix.android.AppLauncher;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.TabShadows;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class, TabShadows.TabActivities.class})
public class ZzJobResultsScratchTest {
	static View byText(View v, String t) {
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), t);
			if (f != null) return f;
		}
		return null;
	}

	@org.junit.Ignore @Test
	public void tabs() throws Exception {
		ListView lv = ResultDetailTest.nearMe(32.84, -117.27);
		CombinedResultScreen c = (CombinedResultScreen) AppHost.top();
		Object res = CombinedResultScreen.searchResults;
		System.out.println("FILTER " + AppHost.texts(c).subList(0, Math.min(6, AppHost.texts(c).size())));
		c.findViewById(R.id.mapButton).performClick();
		AppHost.idleUntil(() -> false, 500);
		System.out.println("MAP " + c.getLocalActivityManager().getCurrentActivity() + " same=" + (res == CombinedResultScreen.searchResults));
		c.findViewById(R.id.photoButton).performClick();
		AppHost.idleUntil(() -> false, 1500);
		Activity g = c.getLocalActivityManager().getCurrentActivity();
		System.out.println("PHOTO " + g + " same=" + (res == CombinedResultScreen.searchResults) + " " + AppHost.texts(g));
		View oh = byText(g.getWindow().getDecorView(), "Open House");
		System.out.println("OH " + oh);
		if (oh != null) {
			((View) oh.getParent()).performClick();
			AppHost.idleUntil(() -> false, 500);
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("DLG " + (d == null ? null : AppHost.texts(d)));
			if (d instanceof android.app.AlertDialog) {
				ListView dl = ((android.app.AlertDialog) d).getListView();
				dl.performItemClick(null, 0, 0);
				Intent cal = AppHost.nextStarted(5000);
				System.out.println("CAL " + cal + " " + (cal == null ? null : cal.getExtras()));
			}
		}
		c.findViewById(R.id.listButton).performClick();
		AppHost.idleUntil(() -> false, 500);
		System.out.println("LIST " + c.getLocalActivityManager().getCurrentActivity() + " same=" + (res == CombinedResultScreen.searchResults) + " " + ((ListView) c.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ResultList)).getCount());
	}

	@org.junit.Ignore @Test
	public void area() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		HomeScreen2 h = AppHost.follow(HomeScreen2.class, 20000);
		AppHost.menuView(h.getWindow().getDecorView(), "Neighborhoods").performClick();
		com.lorranix.android.search.NeighborhoodSearch n = AppHost.follow(com.lorranix.android.search.NeighborhoodSearch.class, 10000);
		AppHost.idleUntil(() -> false, 2000);
		System.out.println("NB " + AppHost.texts(n));
		Spinner sp = (Spinner) n.findViewById(R.id.searchTypeSpinner);
		System.out.println("SP " + sp.getCount());
		((EditText) n.findViewById(R.id.ZipEntry)).setText("92037");
		n.findViewById(R.id.submit).performClick();
		Intent web = AppHost.nextStarted(10000);
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " loc=" + com.lorranix.android.util.ProjectUtil.saLocation.toURLString());
		System.out.println("WEB " + web + " " + (web == null ? null : web.getExtras()) + " " + AppHost.server.requests);
		Activity wiki = AppHost.launch(AppHost.resolve(web), web);
		AppHost.idleUntil(() -> false, 2000);
		System.out.println("WIKI " + AppHost.texts(wiki));
		for (int k = 0; k < 2; k++) {
			Intent w = new Intent().setClassName(n, "com.lorranix.android.results.GroupMenu").putExtra("AREA_MENU_TYPE", k);
			com.lorranix.android.util.ProjectUtil.setAreaViewDataType("STATS");
			System.out.println("SEL " + k + " " + sp.getSelectedItem() + " -> " + w + " " + (w == null ? null : w.getExtras()));
			if (w != null && w.getComponent().getClassName().endsWith("GroupMenu")) {
				GroupMenu gm = (GroupMenu) AppHost.launch(GroupMenu.class, w);
				System.out.println("GM " + AppHost.texts(gm));
				ListView any = findList(gm.getWindow().getDecorView());
				for (int q = 0; q < any.getChildCount(); q++) System.out.println("ROW " + q + " " + AppHost.texts(any.getChildAt(q)) + " tag=" + any.getChildAt(q).getTag());
				View row = any.getChildAt(1);
				any.performItemClick(row, 1, 1);
				Intent page = AppHost.nextStarted(5000);
				System.out.println("PAGE " + page + " " + (page == null ? null : page.getExtras()));
				if (page != null) {
					Activity wv = AppHost.launch(AppHost.resolve(page), page);
					AppHost.idleUntil(() -> false, 2000);
					System.out.println("WV " + AppHost.texts(wv));
				}
			}
		}
	}

	@Test
	public void oldViews() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		HomeScreen2 h = AppHost.follow(HomeScreen2.class, 20000);
		AppHost.menuView(h.getWindow().getDecorView(), "Zip Code Search").performClick();
		com.lorranix.android.search.ZipSearch z = AppHost.follow(com.lorranix.android.search.ZipSearch.class, 10000);
		((EditText) z.findViewById(R.id.SearchZip)).setText("92037");
		z.findViewById(R.id.SubmitButton).performClick();
		SearchResults sr = AppHost.follow(SearchResults.class, 10000);
		AppHost.idleUntil(() -> false, 1000);
		System.out.println("SR " + AppHost.texts(sr));
		org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(sr);
		sa.clickMenuItem(7);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("VIEWDLG " + AppHost.texts(d));
		((android.app.AlertDialog) d).getListView().performItemClick(null, 1, 1);
		PhotoView pv = AppHost.follow(PhotoView.class, 10000);
		AppHost.idleUntil(() -> false, 1500);
		System.out.println("PV " + AppHost.texts(pv));
		org.robolectric.Shadows.shadowOf(pv).clickMenuItem(android.view.Menu.FIRST + 5);
		d = ShadowDialog.getLatestDialog();
		System.out.println("VIEWDLG2 " + AppHost.texts(d));
		((android.app.AlertDialog) d).getListView().performItemClick(null, 2, 2);
		com.lorranix.android.mapper.SearchMapper sm = AppHost.follow(com.lorranix.android.mapper.SearchMapper.class, 10000);
		AppHost.idleUntil(() -> false, 1500);
		System.out.println("SM " + sm.getIntent() + " " + AppHost.texts(sm));
		org.robolectric.Shadows.shadowOf(sm).clickMenuItem(7);
		d = ShadowDialog.getLatestDialog();
		System.out.println("VIEWDLG3 " + AppHost.texts(d));
		((android.app.AlertDialog) d).getListView().performItemClick(null, 0, 0);
		SearchResults sr2 = AppHost.follow(SearchResults.class, 10000);
		AppHost.idleUntil(() -> false, 1000);
		System.out.println("SR2 " + AppHost.texts(sr2));
		System.out.println("REQ " + AppHost.server.requests);
	}

	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView f = findList(((ViewGroup) v).getChildAt(i));
			if (f != null) return f;
		}
		return null;
	}
}
