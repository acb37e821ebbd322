package com.telvivan.wizlearnapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.SchoolActivity;
import com.telvivan.wizlearnapp.util.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import portal.PortalServer;

/** Runs each test against its own portal server stand-in, on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalHarness {

	/** A barcode scanner app's scan request, and the extra of its answer that holds the code read. */
	public static final String SCAN = "com.google.zxing.client.android.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";

	/** External storage, one folder for the whole run as on a device: the app keeps paths in it in static fields. */
	private static Path externalStorage;

	protected PortalServer server;

	@Before
	public void startServer() throws IOException {
		server = new PortalServer(PortalServer.seed());
		System.setProperty("portal.base.url", server.url());
		if (externalStorage == null) {
			externalStorage = Files.createTempDirectory("external-storage");
		}
		try (Stream<Path> files = Files.walk(externalStorage)) {
			files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(externalStorage)).forEach(path -> path.toFile().delete());
		}
		ShadowEnvironment.setExternalStorageDirectory(externalStorage);
	}

	/** Installs ZXing's barcode scanner app, as on a device that has it: IntentIntegrator asks it for codes instead of offering its install. */
	public static void installScannerApp() {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter(SCAN);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(scanner, filter);
	}

	/** What a browser gets at the URL: the page or file that the server answers. */
	protected static String browse(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: the replies come on other threads. The app's clock follows the wall clock. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the app starts, once it has started one; the system's permission requests are skipped. */
	protected static Intent nextStarted() {
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The number of rows in one of the app's tables. */
	protected static long countRows(String table) {
		SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			return DatabaseUtils.queryNumEntries(database, table);
		} finally {
			database.close();
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	}

	/** Types the credentials into a LoginActivity and taps Log in. */
	protected static void submit(LoginActivity login, String userId, String password, boolean parent) {
		((EditText) login.findViewById(R.id.login_userid)).setText(userId);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_parent)).setChecked(parent);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in as a user of CLIP, the way a user reaches LoginActivity through SchoolActivity; returns the menu's intent. */
	protected static Intent logIn(String userId, String password, boolean parent) {
		Robolectric.buildActivity(SchoolActivity.class).setup();
		submit(Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get(), userId, password, parent);
		return nextStarted();
	}
}
