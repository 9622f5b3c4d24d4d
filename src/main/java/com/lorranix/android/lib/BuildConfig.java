package com.lorranix.android.lib;

public final class BuildConfig {
	public static final boolean enableCrashlytics = false;
}
