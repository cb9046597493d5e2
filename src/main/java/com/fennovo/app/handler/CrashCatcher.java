/*
 * Catches every uncaught exception in the process, saves a JSON crash report for it and can later
 * show the newest saved report on screen. catchCrash must run first: it records the handler that
 * was already installed and creates the shared instance. initialize then makes that instance the
 * default handler and stores the context. On a crash, uncaughtException turns the stack trace into
 * text and handleCrash wraps it with package and device details via generateCrashDump.
 * writeCrashDumpToFile writes the result to a timestamped file in the app-private "exception"
 * directory, and the previous handler then finishes the crash. When the system starts this class
 * as an Activity, onCreate reads the newest file and displays it in a scrolling red text view.
 */
package com.fennovo.app.handler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennovo.app.common.Common;
import com.fennovo.app.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashCatcher extends Activity implements Thread.UncaughtExceptionHandler{

	/**
	 * Handler that was the process default at the first catchCrash call. It must be captured
	 * before initialize replaces the default, otherwise it would point back at this instance.
	 */
	private static Thread.UncaughtExceptionHandler defaultCatcher;
	/**
	 * Shared instance returned by every catchCrash call. It is created with new, so its Activity
	 * callbacks only run on instances the system itself creates.
	 */
	private static CrashCatcher catcher;
	/**
	 * Text of the last uncaught throwable's stack trace, set just before handleCrash runs.
	 */
	String printStackTrace;
	/**
	 * Set by initialize; handleCrash needs it to find the dump directory and the package info.
	 */
	Context context;

	/**
	 * Double-checked lazy setup of both static fields under the class lock. Repeat calls return
	 * the same instance and keep the first captured default handler.
	 */
	public static CrashCatcher catchCrash() {
		if (defaultCatcher == null) {
			synchronized (CrashCatcher.class) {
				if (defaultCatcher == null) {
					defaultCatcher = Thread.getDefaultUncaughtExceptionHandler();
				}
			}
		}
		if (catcher == null) {
			synchronized (CrashCatcher.class) {
				if (catcher == null) {
					catcher = new CrashCatcher();
				}
			}
		}
		return catcher;
	}

	public void initialize(Context context) {
		// Replaces the process-wide handler for every thread. The context stored next is what
		// handleCrash uses to reach getDir and the package manager.
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.context = context;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("crash_catched", "crash_catched");
		StringWriter sw = new StringWriter();
		// Renders the full trace, causes included, into memory so it can be stored under the
		// dump's logcat key.
		ex.printStackTrace(new PrintWriter(sw));
		printStackTrace = sw.toString();
		if(printStackTrace != null) {
			handleCrash(printStackTrace);
		}
		
		// The dump must be on disk before this call, which lets the previous handler finish the
		// crash as usual. A plain JVM has no previous handler, and a second install finds this one.
		if (defaultCatcher != null && defaultCatcher != this)
			defaultCatcher.uncaughtException(thread, ex);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The catcher writes <millis>.dump files: the newest one is shown.
		File dir = this.getDir("exception", Context.MODE_PRIVATE);
		String[] dumps = dir.list();
		// Names are sorted as strings, and millisecond names with the same digit count sort in
		// time order, so the last one is the most recent. With no files the name printStackTrace
		// is used, and the exists check below then skips building the view.
		Arrays.sort(dumps);
		File dumpFile = new File(dir, dumps.length > 0 ? dumps[dumps.length - 1] : "printStackTrace");
		
		if(dumpFile.exists()) {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(dumpFile));
				String line = null;
				while((line=br.readLine())!=null) {
					// Each line break becomes <br/> because the text is passed through
					// Html.fromHtml, which would otherwise merge the lines.
					sb.append(line).append("<br/>");
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			final ScrollView scroll = new ScrollView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			scroll.setLayoutParams(lp);
			
			TextView tv = new TextView(this);
			tv.setTextSize(12);
			tv.setTextColor(Color.RED);
			tv.setText(Html.fromHtml(sb.toString()));
			scroll.addView(tv);
			setContentView(scroll, lp);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process rather than returning to an earlier screen. Any other key
		// returns false and is left to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(80);
		}
		return false;
	}
	
	/**
	 * Produces {crash_report: {logcat, packageInfo, error_time, build}}. Every put has its own
	 * try, so a key that fails is dropped without losing the rest. A null logcat or packageInfo
	 * leaves that key out entirely.
	 */
	public static JSONObject generateCrashDump(String logcat, PackageInfo packageInfo) {
		JSONObject crash = new JSONObject();
		
		// logcat
		if(logcat != null) {
			try {
				crash.put("logcat", logcat);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Month, day and hour have no zero padding but minutes do. Times are formatted in the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm", Locale.getDefault());
		
		// packageInfo
		if(packageInfo != null) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("versionCode",packageInfo.versionCode);
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				jo.put("versionName",packageInfo.versionName);
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				jo.put("firstInstallTime", sdf.format(new Date(packageInfo.firstInstallTime)));
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				jo.put("lastUpdateTime", sdf.format(new Date(packageInfo.lastUpdateTime)));
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				crash.put("packageInfo", jo);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			crash.put("error_time", sdf.format(new Date()));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		JSONObject build = new JSONObject();
		try {
			build.put("ID", Build.ID);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("DISPLAY", Build.DISPLAY);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("PRODUCT", Build.PRODUCT);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("DEVICE", Build.DEVICE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("BOARD", Build.BOARD);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("CPU_ABI", Build.CPU_ABI);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("CPU_ABI2", Build.CPU_ABI2);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// device
		try {
			build.put("MANUFACTURER", Build.MANUFACTURER);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("BRAND", Build.BRAND);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("MODEL", Build.MODEL);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("BOOTLOADER", Build.BOOTLOADER);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("RADIO", Build.RADIO);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("HARDWARE", Build.HARDWARE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// serial number
		try {
			build.put("SERIAL", Build.SERIAL);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// version
		JSONObject ver = new JSONObject();
		try {
			ver.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			ver.put("RELEASE", Build.VERSION.RELEASE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			ver.put("SDK", Build.VERSION.SDK_INT);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			ver.put("CODENAME", Build.VERSION.CODENAME);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			build.put("VERSION", ver);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			crash.put("build", build);			
		} catch(Exception e) {
			e.printStackTrace();
		}
		JSONObject crashjs = new JSONObject();
		try {
			crashjs.put("crash_report", crash);  
		}catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("CrashCatcher","generateCrashDump:"+ crashjs.toString());   
		return crashjs;
	}
	
	/**
	 * Always returns false. If the context is null or the package name is not found, packageInfo
	 * stays null and the dump has no packageInfo key.
	 */
	public boolean handleCrash(String stackTrace) {
		Log.e("CrashCatcher","handleCrash:"+ stackTrace);
		PackageInfo packageInfo = null;
		try {
			if(context != null) {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String jsonDump = generateCrashDump(stackTrace, packageInfo).toString();
		
		// One file per crash, named by the current millisecond time so the sort in onCreate picks
		// the newest. It uses the same app-private exception directory that onCreate reads.
		File dumpFile = new File(context.getDir("exception", Context.MODE_PRIVATE), System.currentTimeMillis() + ".dump");
		writeCrashDumpToFile(dumpFile, jsonDump);
		if(context != null && !Common.isNetworkConnected(context)) {
		}
		return false;
	}
	
	/**
	 * Returns true only when write, flush and close all succeed. On IOException it returns false,
	 * and the file may be left partly written.
	 */
	public boolean writeCrashDumpToFile(File dumpFile, String jsonDump) {
		boolean result = false;
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(dumpFile));
			bw.write(jsonDump);
			bw.flush();
			bw.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
