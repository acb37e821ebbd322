/*
 * Drives the account screens end to end through Robolectric against the harness's portal server. A
 * login opens the menu, the menu's last row opens the account list, and that list's rows, taps and
 * dialogs are read back as plain strings. Extra accounts are written straight into the
 * user_cached_account table, so a test can start with several kept accounts. Each screen is built
 * from the intent that the previous one started, taken with nextStarted, so tests must take
 * started intents in the order the app fires them.
 */
package com.telvivan.wizlearnapp.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.Task;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.CourseRepository;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ManageAccountsTest extends PortalHarness {


	/** The menu of a login, once its rows are in. */
	private static MenuActivity menu(Intent intent) {
		// setup runs create, start and resume, and waitFor then polls until both flags are true,
		// so callers never read a half-built menu.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		waitFor(() -> menu.permissionLoaded && menu.lessonRenameChecked);
		return menu;
	}

	/** Taps the menu's last row, Manage Accounts. */
	private static ManageAccountsActivity accounts(MenuActivity menu) {
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		// Position getCount() - 1 works because Manage Accounts is the last row for both students
		// and parents, as MenuActivityTest asserts; the tap only records an intent, which
		// nextStarted hands to the real screen.
		list.performItemClick(null, list.getCount() - 1, 0);
		return Robolectric.buildActivity(ManageAccountsActivity.class, nextStarted()).setup().get();
	}

	private static ListView list(ManageAccountsActivity accounts) {
		// Looked up again on every call, so a list the activity has just reloaded is read as it
		// now stands.
		return (ListView) accounts.findViewById(R.id.manage_accounts_listview);
	}

	/** Each row: the name, "parents" for a parent, the school. */
	private static List<String> rows(ManageAccountsActivity accounts) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(accounts).getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so it shows the
			// adapter's current data; a parent row gives name + " parents " + school and a student
			// row gives name + " " + school.
			View row = list(accounts).getAdapter().getView(i, null, list(accounts));
			TextView parent = (TextView) row.findViewById(R.id.manage_accounts_isparent);
			rows.add(((TextView) row.findViewById(R.id.manage_accounts_username)).getText() + (parent.getVisibility() == View.VISIBLE ? " parents " : " ")
					+ ((TextView) row.findViewById(R.id.manage_accounts_instance)).getText());
		}
		return rows;
	}

	/** An account of CLIP kept as LoginActivity keeps it. */
	private static void cache(String userId, String password, String name, boolean parent) {
		ContentValues values = new ContentValues();
		// Id and password go through AppUtils.encrypt, the form the processing screen decrypts,
		// while isParent is kept as the text "true" or "false".
		values.put("enc_userid", AppUtils.encrypt(userId));
		values.put("enc_password", AppUtils.encrypt(password));
		values.put("username", name);
		values.put("isParent", String.valueOf(parent));
		values.put("instance", "CLIP");
		insert("user_cached_account", values);
	}

	private static void insert(String table, ContentValues values) {
		// A new helper and a writable handle are opened for each insert and closed right after, so
		// no handle stays open while the activity reads the same tables.
		SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		database.insert(table, null, values);
		database.close();
	}

	@Test
	public void aStudentAddsASecondAccountAndSwitchesBackToTheFirst() {
		// With one login, the list holds just that account and the subtitle names that user.
		ManageAccountsActivity accounts = accounts(menu(logIn("s1001", "student123", false)));
		assertEquals(asList("Alice Tan CLIP"), rows(accounts));
		assertEquals("logged in as 'Alice Tan'", accounts.getActionBar().getSubtitle());

		// Add account starts the login screen with is_logout set; after the second login both kept
		// accounts are listed in the order they were added, and the subtitle names the newer one.
		shadowOf(accounts).clickMenuItem(R.id.mgmt_account_add);
		Intent login = nextStarted();
		assertTrue(login.getBooleanExtra("is_logout", false));
		submit(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), "s1002", "student456", false);
		accounts = accounts(menu(nextStarted()));
		assertEquals(asList("Alice Tan CLIP", "Ben Koh CLIP"), rows(accounts));
		assertEquals("logged in as 'Ben Koh'", accounts.getActionBar().getSubtitle());

		// Tapping row 0 switches back: the processing screen logs in with the kept credentials,
		// starts the menu flagged "from process activity", and the stored puid decrypts to the
		// first user's id.
		list(accounts).performItemClick(null, 0, 0);
		Robolectric.buildActivity(ManageAccountsProcessingActivity.class, nextStarted()).setup();
		Intent menu = nextStarted();
		assertTrue(menu.getBooleanExtra("from process activity", false));
		assertEquals("P1001", AppUtils.decrypt(prefs().getString("puid", null)));
		assertEquals("logged in as 'Alice Tan'", accounts(menu(menu)).getActionBar().getSubtitle());
	}

	@Test
	public void aSwitchClearsTheOldUsersDataAndKeepsTheAccounts() throws IOException {
		// The data here belongs to the logged-in user: a row in lesson and in course, one entry in
		// each in-memory singleton, and a one-byte download, plus a second kept account to switch
		// to.
		MenuActivity menu = menu(logIn("s1001", "student123", false));
		cache("s1002", "student456", "Ben Koh", false);
		ContentValues lesson = new ContentValues();
		// The same ContentValues, holding only an id, is inserted into both tables.
		lesson.put("id", 201);
		insert("lesson", lesson);
		insert("course", lesson);
		ProgressStore.getInstance(RuntimeEnvironment.getApplication()).getLessons().add(new Lesson());
		CourseRepository.getInstance(RuntimeEnvironment.getApplication()).getCourses().add(new Task());
		File download = new File(AppUtils.getFilePath("worked-examples.pdf"));
		download.getParentFile().mkdirs();
		Files.write(download.toPath(), new byte[] { 1 });

		// Row 1 is the kept second account; after the switch, both tables, both singletons and the
		// download must be empty, while both kept accounts remain.
		list(accounts(menu)).performItemClick(null, 1, 0);

		assertEquals("s1002", nextStarted().getStringExtra("MAA-UserID"));
		assertEquals(0, countRows("lesson") + countRows("course"));
		assertTrue(ProgressStore.getInstance(RuntimeEnvironment.getApplication()).getLessons().isEmpty());
		assertTrue(CourseRepository.getInstance(RuntimeEnvironment.getApplication()).getCourses().isEmpty());
		assertFalse(download.exists());
		assertEquals(2, countRows("user_cached_account"));
	}

	@Test
	public void unpinningRemovesOnlyThatAccount() {
		MenuActivity menu = menu(logIn("s1001", "student123", false));
		cache("p3001", "parent123", "Mei Chen", true);
		ManageAccountsActivity accounts = accounts(menu);
		assertEquals(asList("Alice Tan CLIP", "Mei Chen parents CLIP"), rows(accounts));

		// The unpin button sits inside the row view from the adapter; clicking it opens a
		// confirmation that names the account, and the positive button removes only that row.
		list(accounts).getAdapter().getView(1, null, list(accounts)).findViewById(R.id.unpinMA).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove the account 'Mei Chen' ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The checks of list and table wait until the dialog is no longer showing.
		waitFor(() -> !dialog.isShowing());

		assertEquals(asList("Alice Tan CLIP"), rows(accounts));
		assertEquals(1, countRows("user_cached_account"));
	}

	/** Logs in as a kept account, with the extras that ManageAccountsActivity gives; returns the alert that follows. */
	private static String process(String userId, String password, String school) {
		// The current latest dialog is noted first, so an alert left over from an earlier call is
		// not taken as this call's reply.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// MAA-IsParent is passed as the string "false", the same text form the cache table stores.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageAccountsProcessingActivity.class).putExtra("is_logout", true).putExtra("MAA-UserID", userId)
				.putExtra("MAA-Password", password).putExtra("MAA-Instance", school).putExtra("MAA-IsParent", "false");
		Robolectric.buildActivity(ManageAccountsProcessingActivity.class, intent).setup();
		// Any of three outcomes ends the wait: a new alert, a started activity or a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		// null means no new alert came, as when the login went on to another screen or only showed
		// a toast.
		return ShadowAlertDialog.getLatestAlertDialog() == before ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theProcessingScreenAnswersEachReplyOfTheLogin() {
		// a kept account that has to register again, one whose password changed, a locked one, one of a school that is gone
		process("s1003", "student789", "CLIP");
		// An account that must register again makes the processing screen start a page flagged
		// is_register, at the URL UrlBuilder builds for that school and id.
		Intent register = nextStarted();
		assertTrue(register.getBooleanExtra("is_register", false));
		assertEquals(UrlBuilder.buildPageUrl("register", "CLIP", "s1003"), register.getStringExtra("url"));

		// A wrong password gives the app's invalid-credentials string, while a refusal the server
		// sets for an id is shown in the server's own words.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_), process("s1001", "changed", "CLIP"));
		server.data.setProperty("login.refused.s1002", "This account is locked.");
		assertEquals("This account is locked.", process("s1002", "student456", "CLIP"));

		// An unknown school gets HTTP 404 and no alert; the toast is the network error text
		// followed by the exception's text.
		process("s1001", "student123", "GONE");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error) + "java.io.IOException: HTTP 404 Not Found",
				ShadowToast.getTextOfLatestToast());
	}
}
