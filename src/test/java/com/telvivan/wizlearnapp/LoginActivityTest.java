/*
 * Drives LoginActivity with Robolectric against the server that PortalHarness provides, whose log
 * and stop are used here. Most tests open the login screen the way the app does: LoadingActivity
 * runs first and its queued intent starts LoginActivity. Each test then checks what was stored in
 * preferences and the account cache, which activity started next, and which dialog or toast was
 * shown.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Activities.LoadingActivity;
import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.SchoolActivity;
import com.telvivan.wizlearnapp.util.AesCipher;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PortalHarness {

	/**
	 * Order matters: LoadingActivity stores the school and queues a login intent carrying the
	 * school extra, and that same intent builds LoginActivity, so the screen gets the extras it
	 * would get in the app.
	 */
	private static LoginActivity loginFromLoading() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		return Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
	}

	@Test
	public void aStudentLogsInIsRememberedAndGetsTheMenu() throws Exception {
		// logIn hands back the intent started after a successful login, which should be the menu.
		Intent menu = logIn("s1001", "student123", false);

		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("P1001", AppUtils.decrypt(prefs().getString("puid", null)));
		// The role is stored as plain text, unlike the puid, display name and user name, which are
		// decrypted above and below.
		assertEquals("1", prefs().getString("role", null));
		assertEquals("Alice Tan", AppUtils.decrypt(prefs().getString("displayname", null)));
		assertEquals("s1001", AppUtils.decrypt(prefs().getString("name", null)));
		// The default is true, so a missing flag fails as well as a wrong one.
		assertFalse(prefs().getBoolean("is_parent", true));
		// the account as ManageAccountsActivity reads it back
		SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The first argument asks for distinct rows; the columns listed are the ones
		// ManageAccountsActivity reads back.
		Cursor account = database.query(true, "user_cached_account",
				new String[] { "enc_userid", "enc_password", "username", "isParent", "instance" }, null, null, null, null, null, null);
		assertTrue(account.moveToFirst());
		// The userid and password columns are AES text that decrypts with this key; the username
		// column is plain.
		String key = "='3cF=vzZ*28~wa@5;Tt#h|cww@5B";
		assertEquals("s1001", new AesCipher().decrypt(account.getString(0), key));
		assertEquals("student123", new AesCipher().decrypt(account.getString(1), key));
		assertEquals("Alice Tan", account.getString(2));
		// isParent is kept as the text "false", not as a number.
		assertEquals("false", account.getString(3));
		assertEquals("CLIP", account.getString(4));
		// One login leaves exactly one cached account row.
		assertEquals(1, account.getCount());
		account.close();
		database.close();
	}

	@Test
	public void aParentLogsInToTheParentPortal() {
		logIn("p3001", "parent123", true);

		assertTrue(prefs().getBoolean("is_parent", false));
		assertEquals("Mei Chen", AppUtils.decrypt(prefs().getString("displayname", null)));
	}

	@Test
	public void withoutAParentPortalTheParentBoxIsHidden() {
		// The school LoadingActivity picks offers no parent portal, so the parent option is
		// removed from the layout.
		assertEquals(View.GONE, loginFromLoading().findViewById(R.id.login_parent).getVisibility());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheInvalidCredentialsMessage() {
		LoginActivity login = loginFromLoading();

		submit(login, "s1001", "wrong", false);

		// The server's refusal arrives asynchronously, so the test waits for the dialog before
		// reading its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused login stores no puid and starts no activity.
		assertNull(prefs().getString("puid", null));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
		LoginActivity login = loginFromLoading();

		submit(login, "s1001", "", false);

		// An empty password is caught on the device and reported with a toast rather than the
		// dialog a server refusal uses.
		assertEquals(login.getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_), ShadowToast.getTextOfLatestToast());
		// An empty request log shows no request reached the server.
		assertTrue(server.log.isEmpty());
	}

	@Test
	public void anUnreachableServerIsReported() {
		LoginActivity login = loginFromLoading();
		// Stopping the server before submitting makes the connection itself fail.
		server.stop();

		submit(login, "s1001", "student123", false);

		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// Only the start of the toast is compared, since the network error text may be followed by
		// further detail.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.network_connection_error)));
		// The login button is shown again after the failure so the user can retry.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void changeSchoolOpensTheSchoolScreen() {
		LoginActivity login = loginFromLoading();

		login.findViewById(R.id.login_change_school).performClick();

		assertEquals(SchoolActivity.class.getName(), nextStarted().getComponent().getClassName());
		// LoginActivity finishes itself when it hands over to the school screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loggingOutForgetsTheUserAndKeepsTheSchool() {
		logIn("s1001", "student123", false);

		// A fresh LoginActivity started with is_logout clears the stored user id but keeps the
		// stored school id.
		Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("is_logout", true)).setup();

		assertNull(prefs().getString("puid", null));
		assertEquals("CLIP", AppUtils.decrypt(prefs().getString("school_id", null)));
	}
}
