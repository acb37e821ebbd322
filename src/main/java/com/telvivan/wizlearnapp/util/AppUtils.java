package com.telvivan.wizlearnapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's static helpers. Some callers reach this class as utils.CommonUtils.
 */
public class AppUtils {

	/** The key that the app shares with the server: credentials, the puid and the saved settings use it. */
	private static final String SECRET_KEY = "='3cF=vzZ*28~wa@5;Tt#h|cww@5B";

	/**
	 * Decrypts a value that encrypt or the server wrote. Null, and text that is no such value, give null.
	 */
	public static String decrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new AesCipher().decrypt(value, SECRET_KEY);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new AesCipher().encrypt(value, SECRET_KEY);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isDebugBuild() {
		return Debug.isDebuggerConnected();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** Asks the user for a permission that the app does not hold yet. */
	public static void requestPermission(Activity activity, Context context, String permission) {
		if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { permission }, 0);
		}
	}

	/** The current UTC time, which the server expects in front of the user id. */
	public static String getUtcDateStamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** Unwraps a tagged-value reply (UrlBuilder.parseResult); a text that is not one, already unwrapped, stays as it is. */
	public static String decodeTaggedValue(String body) {
		return UrlBuilder.parseResult(body);
	}
}
