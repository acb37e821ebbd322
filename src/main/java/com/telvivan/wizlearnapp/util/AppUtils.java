package com.telvivan.wizlearnapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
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

	// Dates, files and downloads of courses and lessons.

	/** The server's dates, yyyy-MM-ddTHH:mm:ss (a space for the T is read too); null for text that is none. */
	public static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text.trim().replace(' ', 'T'));
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/** The last part of a path or URL; null when there is none. */
	public static String getFileNameFromPath(String path) {
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		return name.length() == 0 ? null : name;
	}

	public static String getFileName(String path) {
		return getFileNameFromPath(path);
	}

	/** The folder of the downloads, ending with a separator. */
	public static String getAppStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn" + File.separator;
	}

	public static String getFilePath(String fileName) {
		return getAppStoragePath() + fileName;
	}

	public static boolean existsInAppStorage(String fileName) {
		return fileName != null && new File(getFilePath(fileName)).exists();
	}

	/** The types of file that the app downloads and opens itself: pictures, sound, video and documents. */
	private static final List<String> DOWNLOADED_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff",
			"mp3", "m4a", "wav", "mp4", "m4v", "webm", "mov", "3gp", "wmv", "flv", "doc", "docx", "txt", "xls", "xlsx", "csv",
			"ppt", "pptx");

	/** The file type of a URL (its extension in lower case) when the app downloads that type; else null. */
	public static String isSupportedFileType(String url) {
		String name = getFileNameFromPath(url);
		String type = name == null ? null : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		return DOWNLOADED_TYPES.contains(type) ? type : null;
	}

	public static boolean isDownloadable(String url) {
		return isSupportedFileType(url) != null;
	}

	// The web page screen, comments, attachments, viewers and usage tracking

	/** The app, for the helpers that are called without a Context; WizlearnMainApp sets it. */
	public static Context appContext;
	/** The portal's session cookies, which file downloads send; loadSessionCookies fills it. */
	public static CookieManager cookieManager = new CookieManager();
	private static String firstAccess;

	public static String decode(String value) {
		return decrypt(value);
	}

	public static boolean isEmpty(String text) {
		return isBlank(text);
	}

	public static String cleanResponse(String body) {
		return decodeTaggedValue(body);
	}

	public static DateFormat createIsoDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("d MMM yyyy HH:mm", Locale.US).format(date);
	}

	/** The logged-in user's puid, decrypted; null when nobody is logged in. */
	public static String getPuid() {
		return decrypt(appContext.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("puid", null));
	}

	/** When this run of the app first reported an access, in the server's date form. */
	public static synchronized String getFirstAccess() {
		if (firstAccess == null) {
			firstAccess = createIsoDateFormat().format(new Date());
		}
		return firstAccess;
	}

	public static void requestWriteStoragePermission(Activity activity, Context context) {
		requestPermission(activity, context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Copies the web pages' cookies for the portal into cookieManager, so that downloads carry the same session. */
	public static void loadSessionCookies(Context context, String appName) {
		URI portal = URI.create(UrlBuilder.getBaseUrl() + "/");
		String cookies = android.webkit.CookieManager.getInstance().getCookie(portal.toString());
		for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
			int equals = cookie.indexOf('=');
			if (equals > 0) {
				HttpCookie httpCookie = new HttpCookie(cookie.substring(0, equals).trim(), cookie.substring(equals + 1).trim());
				httpCookie.setPath("/");
				httpCookie.setVersion(0);
				cookieManager.getCookieStore().add(portal, httpCookie);
			}
		}
	}

	/** The extension without its dot; "" when there is none. */
	public static String getFileExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	// The course screens: the course list's title, logging out from it, the time a course's visit is saved with.

	public static int getCourseTextResId() {
		return com.telvivan.clip.R.string.course_text;
	}

	/** The app has no demo mode. */
	public static boolean isDemoMode() {
		return false;
	}

	/** Recreates the user's tables empty, those that Manage Accounts clears; the cached accounts stay. */
	public static void createTables(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		for (String table : new String[] { "contact", "menu", "lesson", "resource", "permission", "resource_taken", "course", "section",
				"section_res", "track", "lesson_track", "resource_track", "oral_sec" }) {
			helper.dropTable(table);
		}
	}

	/** Deletes the downloads and their encrypted copies. */
	public static void clearAppDirectory() {
		File[] files = new File(getAppStoragePath()).listFiles();
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
	}

	/** Now, as the study-time tables keep it: yyyy-MM-dd HH:mm:ss. */
	public static String getCurrentTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// Homework uploads: the media that an answer has.

	/** The path of the photo that the camera was last asked to take. */
	private static String capturedImagePath;

	public static void setCapturedImagePath(String path) {
		capturedImagePath = path;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A file's name without its folder and extension. */
	public static String getBaseName(String path) {
		String name = new File(path).getName();
		return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/** A picture decoded at a thumbnail's size (at most about 256 pixels a side); null when it is no picture. */
	public static Bitmap loadSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 256) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/** A frame of the video at a file Uri, at a thumbnail's size; null when there is none. */
	public static Bitmap getVideoThumbnail(Uri video) {
		return ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** The file Uri of a media content Uri, from its MediaStore record; any other Uri as it is. */
	public static Uri getFilePathFromUri(Context context, Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri;
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		try {
			return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? Uri.fromFile(new File(cursor.getString(0))) : uri;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Blog entries: the camera's photo, decoded smaller and turned upright.

	/** A picture decoded at a power-of-two fraction of its size that is still at least reqWidth x reqHeight; null when it is no picture. */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture turned and mirrored as its EXIF orientation says, so that it stands upright. */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
			case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setScale(1, -1); break;
			case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
			case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
			case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
			case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
			default: return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// Push notifications and the GCM registration

	/** The user's role as the server sent it (stored as it came), a number: 2, 9 and 15 teachers, 3 parents; "0" when nobody is logged in. */
	public static String getDecryptedRole(Context context) {
		return context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("role", "0");
	}

	/** The installed version code; 0 when the package manager does not know the app. */
	public static int getVersionCodeSafe(Context context) {
		try {
			return getVersionCode(context);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
