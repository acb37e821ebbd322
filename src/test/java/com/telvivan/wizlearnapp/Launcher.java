package com.telvivan.wizlearnapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LoadingActivity;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.cloudmsg.FCMIntentService;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import luminous.pick.CustomGalleryActivity;
import portal.PortalServer;

/**
 * The app's start on this machine: LoadingActivity under Robolectric, against the portal server stand-in, each
 * screen printed as text. Commands come from the arguments or from stdin: click id, type id text, item n, menu id,
 * back, dump, quit, and what the system, another app or a device does for the app: start, scan, choose, record, download,
 * push (Firebase), gcm and notification.
 * Run it with mvn -q test-compile exec:java.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowFileChooserParams.class, ShadowMicrophone.class })
public class Launcher {

	public static void main(String[] args) {
		System.setProperty("launcher.commands", String.join("\n", args));
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// Robolectric leaves threads behind.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The started activities, the one shown last. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private int toasts;
	/** Started activities that the launcher has not opened yet. */
	private final java.util.ArrayDeque<Intent> pendingStarts = new java.util.ArrayDeque<>();
	/** The notifications posted so far, in order. */
	private final java.util.Set<Notification> notified = new java.util.LinkedHashSet<>();
	/** The ids of the DownloadManager requests that the launcher has carried out. */
	private final java.util.Set<Long> downloaded = new java.util.HashSet<>();

	@Test
	public void run() throws Exception {
		PortalServer server = new PortalServer(PortalServer.seed());
		System.setProperty("portal.base.url", server.url());
		System.out.println("Portal server stand-in at " + server.url());
		// The speaker: every sound file plays for five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The device: a storage card, a camera app and a barcode scanner app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		PortalHarness.installScannerApp();
		screens.add(Robolectric.buildActivity(LoadingActivity.class).setup());
		settle();
		print();

		String given = System.getProperty("launcher.commands", "");
		BufferedReader commands = new BufferedReader(given.isEmpty() ? new InputStreamReader(System.in) : new StringReader(given));
		for (String line = prompt(commands); line != null && !line.trim().equals("quit"); line = prompt(commands)) {
			try {
				execute(line.trim().split(" ", 3), line.trim());
			} catch (RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			settle();
			print();
		}
		server.stop();
	}

	private static String prompt(BufferedReader commands) throws Exception {
		System.out.print("> ");
		String line = commands.readLine();
		System.out.println(line == null ? "" : line);
		return line;
	}

	private void execute(String[] command, String line) {
		Activity activity = top();
		Dialog dialog = dialog();
		switch (command[0]) {
			case "click":
				View target = find(command[1]);
				// a button that reacts to touches (the audio dialogs' play and stop) gets the finger's lifting
				if (shadowOf(target).getOnTouchListener() != null) {
					target.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
				} else {
					target.performClick();
				}
				break;
			case "type":
				((TextView) find(command[1])).setText(command.length > 2 ? command[2] : "");
				break;
			case "item":
				AdapterView<?> list = list((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView());
				if (list == null) {
					throw new IllegalArgumentException("no list here");
				}
				int position = Integer.parseInt(command[1]);
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
				break;
			case "menu":
				shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(command[1], "id", activity.getPackageName()));
				break;
			case "back":
				if (dialog != null) {
					dialog.dismiss();
				} else {
					activity.onBackPressed();
				}
				break;
			case "dump":
				break;
			case "start":
				start(line.split(" "));
				break;
			case "scan":
				ZBarScannerView scanner = find(activity.getWindow().getDecorView(), ZBarScannerView.class);
				if (scanner == null || !scanner.scan(line.substring(5))) {
					// else the scanner app that the screen asked for a code reads it
					ShadowActivity.IntentForResult scan = pendingRequest();
					if (scan == null || !PortalHarness.SCAN.equals(scan.intent.getAction())) {
						throw new IllegalArgumentException("no camera is reading codes here");
					}
					shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(PortalHarness.SCAN_RESULT, line.substring(5)));
				}
				break;
			case "choose":
				try {
					choose(screens.get(screens.size() - 1), new File(line.substring(7)));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				break;
			case "record":
				ShadowMicrophone.hear(new File(line.substring(7)));
				System.out.println("(the microphone hears " + line.substring(7) + ")");
				break;
			case "download":
				WebView page = find(activity.getWindow().getDecorView(), WebView.class);
				if (page == null || shadowOf(page).getDownloadListener() == null) {
					throw new IllegalArgumentException("no page here takes downloads");
				}
				// A path alone is on the portal.
				String url = command[1].startsWith("/") ? UrlBuilder.getBaseUrl() + command[1] : command[1];
				shadowOf(page).getDownloadListener().onDownloadStart(url, page.getSettings().getUserAgentString(), null,
						URLConnection.guessContentTypeFromName(url), -1);
				break;
			case "push":
				push(line.substring(4));
				break;
			case "gcm":
				gcm(line.substring(3));
				break;
			case "notification":
				tapNotification();
				break;
			default:
				System.out.println("commands: click <id>, type <id> <text>, item <n>, menu <id>, back, dump, quit;"
						+ " start <Activity> [name=value ...], scan <text>, choose <path>, record <path>, download <url>,"
						+ " push name=value ..., gcm name=value ..., notification");
		}
	}

	/**
	 * Starts a screen that the manifest declares, as the system would; a value reads as an int, a boolean or a String by
	 * its form ('57' in quotes is a String), and @id as the user's lesson resource with that id, as the lesson list gives it.
	 */
	private static void start(String[] words) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setComponent(new ComponentName(app, "com.telvivan.wizlearnapp.Activities." + words[1]));
		try {
			app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException("the manifest declares no " + words[1]);
		}
		for (String extra : Arrays.asList(words).subList(2, words.length)) {
			String name = extra.substring(0, extra.indexOf('='));
			String value = extra.substring(extra.indexOf('=') + 1);
			if (value.startsWith("@")) {
				intent.putExtra(name, lessonResource(app, value.substring(1)));
			} else if (value.matches("'.*'")) {
				intent.putExtra(name, value.substring(1, value.length() - 1));
			} else if (value.matches("-?\\d+")) {
				intent.putExtra(name, Integer.parseInt(value));
			} else if (value.equals("true") || value.equals("false")) {
				intent.putExtra(name, Boolean.parseBoolean(value));
			} else {
				intent.putExtra(name, value);
			}
		}
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** name=value pairs; a value runs up to the next name=, so it may hold spaces. */
	private static Map<String, String> pairs(String text) {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String pair : text.trim().split("\\s+(?=\\w+=)")) {
			if (pair.indexOf('=') > 0) {
				pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		return pairs;
	}

	/** Firebase hands a message to the app's messaging service: the data given, with a notification part of its title and module. */
	private static void push(String text) {
		Map<String, String> data = pairs(text);
		ServiceController<FCMIntentService> service = Robolectric.buildService(FCMIntentService.class).create();
		service.get().onMessageReceived(new RemoteMessage(data, data.get("title"), data.get("moduleTypeName")));
		service.destroy();
	}

	/** GCM's broadcast to the app, its values all text: a message, or with registration_id the device's registration. */
	private static void gcm(String text) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent." + (text.contains("registration_id=") ? "REGISTRATION" : "RECEIVE"));
		pairs(text).forEach(intent::putExtra);
		app.sendOrderedBroadcast(intent.setPackage(app.getPackageName()), null);
	}

	/** The user taps the notification posted last: the system sends its intent, and drops an auto-cancel one. */
	private void tapNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification latest = null;
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			latest = latest == null || new ArrayList<>(notified).indexOf(posted.getNotification()) > new ArrayList<>(notified).indexOf(latest.getNotification())
					? posted : latest;
		}
		if (latest == null) {
			throw new IllegalArgumentException("no notification is posted");
		}
		if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			manager.cancel(latest.getTag(), latest.getId());
		}
		try {
			latest.getNotification().contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Resource lessonResource(Context app, String id) {
		try (InputStream in = new URL(UrlBuilder.buildLessonListUrl(app)).openStream()) {
			for (Lesson lesson : new ProgressStore(app).parseLessons(new String(in.readAllBytes(), StandardCharsets.UTF_8), false)) {
				for (Resource resource : lesson.getResources() == null ? new ArrayList<Resource>() : lesson.getResources()) {
					if (resource.getId().equals(id)) {
						return resource;
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("the user's lessons have no resource " + id);
	}

	/**
	 * Answers the app's pending request for a file from another app with this file; a camera writes it where the app
	 * asked. With none pending, a page on the screen gets the file: the launcher taps its file input first. On the
	 * picture picker, the file becomes one of the device's pictures.
	 */
	private static void choose(ActivityController<? extends Activity> screen, File file) throws IOException {
		Activity activity = screen.get();
		if (!file.isFile()) {
			throw new IllegalArgumentException("no file " + file);
		}
		if (activity instanceof CustomGalleryActivity) {
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			pictures.mkdirs();
			Files.copy(file.toPath(), new File(pictures, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			screen.pause().resume();
			return;
		}
		ShadowActivity.IntentForResult request = pendingRequest();
		WebView page = find(activity.getWindow().getDecorView(), WebView.class);
		if (request == null && page != null && shadowOf(page).getWebChromeClient() != null) {
			ValueCallback<Uri[]> input = uris -> System.out.println("(the page's file input gets " + (uris == null ? "nothing" : Arrays.toString(uris)) + ")");
			shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, ShadowFileChooserParams.anyFile());
			request = pendingRequest();
		}
		if (request == null) {
			throw new IllegalArgumentException("nothing here asks for a file");
		}
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			OutputStream out = activity.getContentResolver().openOutputStream(output);
			Files.copy(file.toPath(), out);
			try {
				out.close();
			} catch (RuntimeException e) {
				// Robolectric on Java 17 cannot reach the descriptor it closes; the bytes are written
			}
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
			return;
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The latest request for a result from another app, if one is waiting (the newest comes first); older ones are dropped. */
	private static ShadowActivity.IntentForResult pendingRequest() {
		ShadowActivity.IntentForResult latest = null;
		for (ShadowActivity.IntentForResult next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) {
			if (latest == null && next.intent.getComponent() == null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
				latest = next;
			}
		}
		return latest;
	}

	/** Carries out the app's new DownloadManager requests, as the system would, and tells the app that each is complete. */
	private boolean download() throws Exception {
		ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
		boolean any = false;
		for (long id = 0; downloaded.size() < manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request == null || !downloaded.add(id)) {
				continue;
			}
			any = true;
			File to = new File(shadowOf(request).getDestination().getPath());
			to.getParentFile().mkdirs();
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			System.out.println("(the system downloads " + shadowOf(request).getUri() + " to " + to + ")");
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		return any;
	}

	/** Runs the main looper and follows the started and finished activities until nothing has happened for a while. */
	private void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quiet = System.currentTimeMillis();
		long end = quiet + 10000;
		while (System.currentTimeMillis() - quiet < 500 && System.currentTimeMillis() < end) {
			if (!looper.isIdle() | follow() | download()) {
				looper.idle();
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(20);
			// The app's clock follows the wall clock, so that its delayed work runs.
			looper.idleFor(java.time.Duration.ofMillis(20));
		}
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		for (Intent intent; (intent = nextStarted()) != null; changed = true) {
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				System.out.println("(the app asks for " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ")");
			} else if (intent.getComponent() == null) {
				// A chooser offers the apps for the intent that it carries.
				intent = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
				StringBuilder extras = new StringBuilder();
				for (String key : intent.getExtras() == null ? new ArrayList<String>() : intent.getExtras().keySet()) {
					Object value = intent.getExtras().get(key);
					extras.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
				}
				System.out.println("(the app opens outside itself: " + intent.getAction() + " " + intent.getDataString()
						+ (intent.getType() == null ? "" : " " + intent.getType()) + extras + ")");
			} else {
				top();
				screens.get(screens.size() - 1).pause().stop();
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
					// a new task (a notification's) replaces the screens
					screens.forEach(ActivityController::destroy);
					screens.clear();
				}
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				screens.add(Robolectric.buildActivity(type, intent).setup());
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (screens.get(i).get().isFinishing()) {
				boolean shown = i == screens.size() - 1;
				ActivityController<? extends Activity> finished = screens.remove(i);
				(shown ? finished.pause().stop() : finished).destroy();
				if (shown && !screens.isEmpty()) {
					try {
						// the screen's result goes to the one that started it for a result
						shadowOf(screens.get(screens.size() - 1).get()).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(),
								shadowOf(finished.get()).getResultIntent());
					} catch (NullPointerException e) {
						// it was not started for a result
					}
					screens.get(screens.size() - 1).restart().resume();
				}
				changed = true;
			}
		}
		if (screens.isEmpty()) {
			System.out.println("(the app has closed)");
			System.exit(0);
		}
		return changed;
	}

	/** The next activity that the app started, in the order they were started (a notification starts several at once). */
	private Intent nextStarted() {
		List<Intent> started = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			// the most recent comes first
			started.add(0, intent);
		}
		pendingStarts.addAll(started);
		return pendingStarts.poll();
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void print() {
		Activity activity = top();
		CharSequence subtitle = activity.getActionBar() == null ? null : activity.getActionBar().getSubtitle();
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"" + (subtitle == null ? "" : " - " + subtitle));
		print(activity.findViewById(android.R.id.content), "  ");
		if (dialog() != null) {
			System.out.println("  -- dialog --");
			print(dialog().getWindow().getDecorView(), "    ");
		}
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			if (notified.add(posted.getNotification())) {
				System.out.println("  (notification) " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? "[" + name(view) + "] " : "";
		if (view instanceof WebView) {
			// a page given as data (loadData) is printed as that data
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			System.out.println(indent + id + "WebView: " + (url == null && shadowOf((WebView) view).getLastLoadData() != null
					? shadowOf((WebView) view).getLastLoadData().data : url));
		} else if (view instanceof ZBarScannerView) {
			System.out.println(indent + id + (((ZBarScannerView) view).isPreviewing() ? "camera: reading codes (scan <text>)" : "camera: paused"));
		} else if (view instanceof Spinner) {
			int selected = ((Spinner) view).getSelectedItemPosition();
			String shown = selected < 0 ? "" : texts(((Spinner) view).getAdapter().getView(selected, null, (ViewGroup) view));
			System.out.println(indent + id + "Spinner: " + shown + " (click to pick)");
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			System.out.println(indent + id + "list of " + count + " (item <n>)");
			for (int i = 0; i < count; i++) {
				System.out.println(indent + "  " + i + ": " + texts(adapter.getView(i, null, (ViewGroup) view)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if ((text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
				shown = shown.replaceAll(".", "*");
			}
			if (view instanceof EditText && shown.isEmpty() && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (view instanceof CompoundButton) {
				shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
			}
			if (!id.isEmpty() || !shown.isEmpty()) {
				System.out.println(indent + id + view.getClass().getSimpleName() + ": " + shown);
			}
		} else if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			System.out.println(indent + id + (bar.isIndeterminate() ? "(loading)" : "(progress " + bar.getProgress() + " of " + bar.getMax() + ")"));
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
		}
		return texts.toString();
	}

	private static String name(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return String.valueOf(view.getId());
		}
	}

	/** A view by its id's name, in the dialog that is showing or else on the screen. */
	private View find(String name) {
		View found = dialog() == null ? null : find(dialog().getWindow().getDecorView(), name);
		found = found != null ? found : find(top().getWindow().getDecorView(), name);
		if (found == null) {
			throw new IllegalArgumentException("no view " + name + " here");
		}
		return found;
	}

	private static View find(View view, String name) {
		if (view.getVisibility() == View.VISIBLE && view.getId() > 0 && name(view).equals(name)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first visible view of a type in a view tree. */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AdapterView<?> list(View view) {
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			// a list inside a hidden view is not on the screen
			View child = ((ViewGroup) view).getChildAt(i);
			AdapterView<?> found = child.getVisibility() == View.VISIBLE ? list(child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
