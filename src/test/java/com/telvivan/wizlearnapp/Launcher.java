package com.telvivan.wizlearnapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LoadingActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * The app's start on this machine: LoadingActivity under Robolectric, against the portal server stand-in, each
 * screen printed as text. Commands come from the arguments or from stdin: click id, type id text, item n, menu id,
 * back, dump, quit. Run it with mvn -q test-compile exec:java.
 */
@RunWith(RobolectricTestRunner.class)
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

	@Test
	public void run() throws Exception {
		PortalServer server = new PortalServer(PortalServer.seed());
		System.setProperty("portal.base.url", server.url());
		System.out.println("Portal server stand-in at " + server.url());
		screens.add(Robolectric.buildActivity(LoadingActivity.class).setup());
		settle();
		print();

		String given = System.getProperty("launcher.commands", "");
		BufferedReader commands = new BufferedReader(given.isEmpty() ? new InputStreamReader(System.in) : new StringReader(given));
		for (String line = prompt(commands); line != null && !line.trim().equals("quit"); line = prompt(commands)) {
			try {
				execute(line.trim().split(" ", 3));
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

	private void execute(String[] command) {
		Activity activity = top();
		Dialog dialog = dialog();
		switch (command[0]) {
			case "click":
				find(command[1]).performClick();
				break;
			case "type":
				((TextView) find(command[1])).setText(command.length > 2 ? command[2] : "");
				break;
			case "item":
				AdapterView<?> list = list(activity.getWindow().getDecorView());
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
			default:
				System.out.println("commands: click <id>, type <id> <text>, item <n>, menu <id>, back, dump, quit");
		}
	}

	/** Runs the main looper and follows the started and finished activities until nothing has happened for a while. */
	private void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quiet = System.currentTimeMillis();
		long end = quiet + 10000;
		while (System.currentTimeMillis() - quiet < 500 && System.currentTimeMillis() < end) {
			if (!looper.isIdle() | follow()) {
				looper.idle();
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; changed = true) {
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				System.out.println("(the app asks for " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ")");
			} else if (intent.getComponent() == null) {
				System.out.println("(the app opens outside itself: " + intent.getAction() + " " + intent.getDataString() + ")");
			} else {
				top();
				screens.get(screens.size() - 1).pause().stop();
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

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void print() {
		Activity activity = top();
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		print(activity.findViewById(android.R.id.content), "  ");
		if (dialog() != null) {
			System.out.println("  -- dialog --");
			print(dialog().getWindow().getDecorView(), "    ");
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
		if (view instanceof AdapterView) {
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
			System.out.println(indent + id + "(loading)");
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

	private static AdapterView<?> list(View view) {
		if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE) {
			return (AdapterView<?>) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdapterView<?> found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
