/*
 * Installs as an uncaught-exception handler that builds one text report from device details, the
 * crash stack trace and a numbered in-memory log. When the crash-email preference is on, it stores
 * that report in a preference before handing the exception to the handler it replaced. The static
 * Log method appends to a list shared by every instance, so messages logged before a crash appear
 * in its report. The kernel version is read once from /proc/version when the handler is built. The
 * Crashlytics helpers forward only when a build flag is set and Fabric has been initialized.
 */
package com.lorranix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lorranix.android.util.ProjectUtil;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Preference key under which the assembled report text is stored; each crash overwrites the
	 * previous value.
	 */
	public static final String CRASH_REPORT = "CRASHREPORT";
	/**
	 * Boolean preference key that gates storing the report; the developer settings screen writes
	 * it from its toggle.
	 */
	public static final String LOG_EMAIL_ENABLED = "CRASHEMAIL_SETTING";
	private static final String TAG = "CrashReporter";
	private static final int TRACE_DEPTH = 12;
	private final Thread.UncaughtExceptionHandler _oldHandler;
	private final String _kernelversion;
	/**
	 * Static, so entries added from any thread or before any handler exists all end up in the next
	 * report.
	 */
	private static List<String> _crashLog = new ArrayList<String>();
	private final ConnectivityManager _connection;
	private Context appcontext = null;


	public CrashReporter(Thread.UncaughtExceptionHandler oldHandler, ConnectivityManager cm, Context applicationcontext) {
		_oldHandler = oldHandler;
		_connection = cm;
		// Reading /proc/version here means the constructor does file I/O once, and every later
		// report reuses the result.
		_kernelversion = getFormattedKernelVersion();
		appcontext = applicationcontext;
	}

	/**
	 * Each entry later gets its index as a prefix in getLog.
	 */
	public static void Log(String logstring) {
		_crashLog.add(logstring);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log("Exception uncaught, no recovery possible");
		// The trace is also added to the log, so the stored report shows it twice: once in the
		// stack section and once among the numbered entries.
		Log(getStackTrace(e));

		// Report order is system info, stack trace, then the numbered log, each followed by a
		// blank line.
		String sys = (getSystemInfo() + "\n\n" );

		String stack = (getStackTrace(e) + "\n\n");

		String log = (getLog() + "\n\n");

		// Persist the crash report if crash e-mail is enabled
		if (ProjectUtil.readPrefBoolParam(appcontext, LOG_EMAIL_ENABLED)) {
			Log.i(TAG, "Persisting crash");
			ProjectUtil.updatePrefStringParam(appcontext, CRASH_REPORT, sys+stack+log);
			Log.i(TAG, "Persisting crash. Done.");
		}

		// Delegating keeps the platform's own crash handling; the handler passed to the
		// constructor must not be null.
		_oldHandler.uncaughtException(t, e);

		// Reinstates the previous handler as the process default, so this reporter handles no
		// further crashes.
		Thread.setDefaultUncaughtExceptionHandler(_oldHandler);
	}

	/**
	 * Thread safe Crashlytics logging.
	 * @param params message to log
	 */
	public static synchronized void logCrashLyticsLog(String params) {
		// If either condition is false, the message is dropped without any error.
		if (com.lorranix.android.lib.BuildConfig.enableCrashlytics && Fabric.isInitialized()) {
			Crashlytics.getInstance().core.log(params);
		}
	}

	/**
	 * Thread safe Crashlytics exception logging.
	 * @param s exception to log
	 */
	public static synchronized void logCrashLyticsException(Throwable s) {
		if (com.lorranix.android.lib.BuildConfig.enableCrashlytics && Fabric.isInitialized()) {
			Crashlytics.logException(s);
		}
	}


	/**
	 * Every field except kernel and connection comes from android.os.Build; the line labelled
	 * Carrier holds Build.BRAND.
	 */
	private String getSystemInfo() {		
		StringBuilder sysinfo = new StringBuilder();
		sysinfo.append("Device :");
		sysinfo.append(android.os.Build.DEVICE);
		sysinfo.append("\n");

		sysinfo.append("Android SDK: ");
		sysinfo.append(android.os.Build.VERSION.SDK + "\n");

		sysinfo.append("Firmware ");
		sysinfo.append(android.os.Build.VERSION.RELEASE + " " );
		sysinfo.append(android.os.Build.ID + " (");
		sysinfo.append(android.os.Build.DISPLAY + ")\n");

		sysinfo.append("Kernel :");
		sysinfo.append(_kernelversion + "\n");

		sysinfo.append("Connection :");
		sysinfo.append(getConnectionType() + "\n");

		sysinfo.append("Carrier :");
		sysinfo.append(android.os.Build.BRAND + "\n");

		sysinfo.append("MANUFACTURER :");
		sysinfo.append(android.os.Build.MANUFACTURER + "\n");

		sysinfo.append("PRODUCT ");
		sysinfo.append(android.os.Build.PRODUCT + "\n");

		sysinfo.append("MODEL ");
		sysinfo.append(android.os.Build.MODEL + "\n");

		return sysinfo.toString();
	}

	/**
	 * Returns an empty string when no network is active or the lookup throws; a thrown exception
	 * is recorded in the crash log instead.
	 */
	private String getConnectionType() {
		StringBuilder rval = new StringBuilder();

		try {
			NetworkInfo ni = _connection.getActiveNetworkInfo();
			if (ni != null) {
				rval.append(ni.getTypeName());
				rval.append(" ");
				rval.append(ni.getSubtypeName());
			}
		}
		catch (Exception e) {
			Log("Caught exception in reporter checking connection type " + getStackTrace(e));
		}

		return rval.toString();
	}

	/**
	 * Captures the full printStackTrace output, including any causes, as a string.
	 */
	public static String getStackTrace(final Throwable throwable) {
		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	private String getLog() {
		StringBuilder flatlog = new StringBuilder();

		// Example: entries "start" and "load" produce "0: start\n1: load\n".
		for (int i = 0; i < _crashLog.size(); i++)
			flatlog.append(i + ": " + _crashLog.get(i) + "\n");

		return flatlog.toString();
	}

	/**
	 * Takes the first line of /proc/version and reformats three lines from the regex groups; a
	 * read failure or a non-matching line yields "Unavailable".
	 */
	private String getFormattedKernelVersion() {
		String procVersionStr;
		String PROC_VERSION_REGEX = "\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\([^)]+\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)";

		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/version"),256);
			try {
				procVersionStr = reader.readLine();
			} finally {
				reader.close();
			}

			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			Matcher m = p.matcher(procVersionStr);

			if (!m.matches()) {
				return "Unavailable";
			}

			if (m.groupCount() < 4) {
				return "Unavailable";
			}
			// Layout is group 1, newline, group 2, a space, group 3, newline, then group 4.
			return (new StringBuilder(m.group(1)).append("\n").
					append(m.group(2)).append(" ").append(m.group(3)).append("\n")
					.append(m.group(4))).toString();

		} catch (IOException e) {
			return "Unavailable";
		}
	}
}
