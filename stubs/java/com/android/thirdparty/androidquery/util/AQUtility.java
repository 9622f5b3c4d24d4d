// Stand-in for AQuery's AQUtility (replacement written from the callers): the image file cache directory.
package com.android.thirdparty.androidquery.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import android.content.Context;

public class AQUtility {

	public static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "aquery");
		dir.mkdirs();
		return dir;
	}

	public static void cleanCacheAsync(Context context) {
		cleanCacheAsync(context, 3000000L, 2000000L);
	}

	/** Off the main thread: once the cache passes triggerSize bytes, deletes the oldest files down to targetSize. */
	public static void cleanCacheAsync(Context context, final long triggerSize, final long targetSize) {
		final File dir = getCacheDir(context);
		new Thread(() -> {
			File[] files = dir.listFiles();
			long total = 0;
			for (File f : files)
				total += f.length();
			if (total <= triggerSize)
				return;
			Arrays.sort(files, Comparator.comparingLong(File::lastModified));
			for (int i = 0; i < files.length && total > targetSize; i++) {
				total -= files[i].length();
				files[i].delete();
			}
		}).start();
	}
}
