package com.lorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.lorranix.android.util.ProjectUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
	}

	@Test
	public void firstStartThenNextStartReachHome() throws Exception {
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		HomeScreen2 home = AppHost.follow(HomeScreen2.class, 20000);
		System.out.println(AppHost.texts(home));
		assertNotNull(ProjectUtil.getGuid(home));
	}
}
