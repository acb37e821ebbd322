/*
 * Checks the main menu built after login: which module rows a student or a parent gets, renaming
 * of the Lessons row, the update prompt, upload of stored study time, push token registration, and
 * falling back to the saved menu. Each test logs in through the harness, builds MenuActivity from
 * the intent that results, and polls with waitFor wherever work finishes after setup. Titles are
 * read from the adapter's ContentUtils items, not from views.
 */
package com.telvivan.wizlearnapp.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.ContentUtils;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.DatabaseHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends PortalHarness {

	/**
	 * Order matters, and Manage Accounts is last; the list's size is also the row count that the
	 * saved menu table must reach.
	 */
	private static final List<String> STUDENT_MENU = asList("Announcements", "Lessons", "Courses", "Content", "Staff Directory", "Blog",
			"QR Attendance", "Manage Accounts");

	/** Opens the menu with the intent that LoginActivity gives, and waits for its permissions and the Lesson entry's name. */
	private static MenuActivity open(Intent intent) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		waitFor(() -> menu.permissionLoaded && menu.lessonRenameChecked);
		return menu;
	}

	private static List<String> titles(MenuActivity menu) {
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the model items themselves, so the check does not depend on how rows are
			// drawn.
			titles.add(((ContentUtils) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void aStudentGetsTheModulesThatAreOnAndTheMenuIsSaved() {
		MenuActivity menu = open(logIn("s1001", "student123", false));

		assertEquals(STUDENT_MENU, titles(menu));
		// The saved copy is polled for, because its row count may lag the list on screen.
		waitFor(() -> countRows("menu") == STUDENT_MENU.size());
	}

	@Test
	public void aParentGetsThePortalModulesWhoseFlagIsNotFalse() {
		MenuActivity menu = open(logIn("p3001", "parent123", true));

		assertEquals(asList("Announcements", "eConsent", "Consultation", "Student Profile", "e-Results", "Attendance Report", "Logon Report",
				"School Events", "Messenger", "Manage Accounts"), titles(menu));
	}

	@Test
	public void theSchoolCanRenameTheLessonsEntry() {
		// The school setting under this key supplies the title for position 1, the Lessons row.
		server.data.setProperty("school.CLIP.key.Enable_RenameAppLesson_Menu", "Learning Units");

		MenuActivity menu = open(logIn("s1001", "student123", false));

		assertEquals("Learning Units", titles(menu).get(1));
	}

	@Test
	public void anEmptyReplyKeepsTheLessonsEntrysName() {
		MenuActivity menu = open(logIn("s1001", "student123", false));

		// a reply without a body, as the HTTP client hands it on
		new RenameLessonCallback(menu, "Enable_RenameAppLesson_Menu", menu.getString(R.string.lesson))
				.onSuccess(new String(new byte[0], StandardCharsets.UTF_8));

		assertEquals("Lessons", titles(menu).get(1));
	}

	@Test
	public void aNewerVersionAsksForAnUpdateThatOpensTheStorePage() {
		// A server version code of 2 is newer than the installed app, so the prompt appears, and
		// its positive button starts ACTION_VIEW on the store page of this package.
		server.data.setProperty("app.versionCode", "2");
		open(logIn("s1001", "student123", false));

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.telvivan.clip", store.getDataString());
	}

	@Test
	public void theInstalledVersionAsksNothing() throws InterruptedException {
		open(logIn("s1001", "student123", false));

		// The absence of an alert can't be waited for, so the test first waits for the version
		// request to reach the server log, then idles one more second before asserting.
		waitFor(() -> server.log.stream().anyMatch(request -> request.startsWith("GetAppVersionCode")));
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recordedStudyTimeIsSentAndDroppedOnSuccess() {
		Intent intent = logIn("s1001", "student123", false);
		// A study-time row is in lesson_track before the menu opens, so the menu finds it at
		// start.
		SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues lesson = new ContentValues();
		lesson.put("lesson_id", 7);
		lesson.put("duration", "25");
		lesson.put("date_time", "2026-12-01 10:00:00");
		database.insert("lesson_track", null, lesson);
		database.close();

		open(intent);

		// The row is dropped once the upload succeeds, and the server keeps id, duration and time
		// joined by commas under the user's puid.
		waitFor(() -> countRows("lesson_track") == 0);
		assertEquals("7,25,2026-12-01 10:00:00", server.data.getProperty("lessontrack.P1001"));
	}

	@Test
	public void thePushTokenIsRegisteredForTheUser() {
		open(logIn("s1001", "student123", false));

		waitFor(() -> server.data.getProperty("device.P1001") != null);
	}

	@Test
	public void withoutTheServerTheSavedMenuIsShown() {
		Intent intent = logIn("s1001", "student123", false);
		open(intent);
		waitFor(() -> countRows("menu") == STUDENT_MENU.size());
		// The first open filled the menu table; with the server stopped, a second menu shows those
		// saved rows and the connection timeout toast.
		server.stop();

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();

		// This wait is on the adapter being set, not on the two loading flags that open waits for.
		waitFor(() -> ((ListView) menu.findViewById(R.id.menu_listview)).getAdapter() != null);
		assertEquals(STUDENT_MENU, titles(menu));
		assertEquals(menu.getString(R.string.connection_timeout), ShadowToast.getTextOfLatestToast());
	}
}
