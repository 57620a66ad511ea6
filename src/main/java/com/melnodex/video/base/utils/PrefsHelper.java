/*
 * Wraps one shared preferences file with typed getters and setters, plus helpers for a
 * privacy-policy flag, a permission-denied timestamp and an accumulated play time. Every call
 * reaches the file through the static context, so that context must be set before first use. Each
 * put commits synchronously and returns whether the write succeeded.
 */
package com.melnodex.video.base.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.video.DuoVideoLib;

public class PrefsHelper {

	public static final String PERMISSION_DENIED_TIME = "PERMISSION_DENIED_TIME";
	public static final String PERMISSION_PLAY_TIME = "PERMISSION_PLAY_TIME";

	private static final String PREFS_NAME = "_preferences";

	/**
	 * Taken from the library's context when the class loads; setAppContext replaces it.
	 */
	private static Context appContext = DuoVideoLib.CONTEXT;

	/**
	 * Reads the stored total and writes back the sum: with 60 stored, addPlayTime(30) stores 90.
	 */
	public static void addPlayTime(int addSeconds) {
		putLong(PERMISSION_PLAY_TIME, getPlayTime() + addSeconds);
	}


	public static boolean removePref(String key) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * Returns 0 when no denial has been recorded, otherwise the epoch milliseconds written by
	 * recordPermissionDenied.
	 */
	public static long getPermissionDeniedTime() {
		return getLong2(PERMISSION_DENIED_TIME, 0);
	}

	/**
	 * Total seconds added through addPlayTime, or 0 when nothing is stored.
	 */
	public static long getPlayTime() {
		return getLong2(PERMISSION_PLAY_TIME, 0);
	}

	/**
	 * MODE_MULTI_PROCESS makes the platform check the file for changes made by other processes
	 * when the preferences are fetched.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static SharedPreferences getPrefs() {
		// Every caller shares this one file.
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	public static void setAppContext(Application application) {
		appContext = application;
	}

	public static boolean isPrivacyPolicyAdmitted() {
		return getPrefs().getBoolean("is_admit_privacy_policy", false);
	}

	public static boolean getBoolean2(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	public static int getInt2(String key, int def) {
		return getPrefs().getInt(key, def);
	}

	public static long getLong2(String key, long def) {
		return getPrefs().getLong(key, def);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getString2(String key) {
		return getStringWithDefault(key, null);
	}

	public static String getStringWithDefault(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void recordPermissionDenied(){
		putLong(PERMISSION_DENIED_TIME,System.currentTimeMillis());
	}

	public static boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean putInt(String key, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean putLong(String key, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static void admitPrivacyPolicy() {
		putBoolean("is_admit_privacy_policy", true);
	}

}
