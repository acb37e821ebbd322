/*
 * Tests the staff directory: the department list, one department's staff, a staff member's
 * details, and the intents its buttons start. The helpers are static and package-visible, so other
 * tests can tap menu rows and read lists the same way. texts flattens a view into its non-empty
 * texts joined by " | ", so a whole row, or a whole screen, is compared as one string.
 * ContactActivity keeps the list it fetched, so a second visit sends no request until refresh is
 * chosen.
 */
package com.telvivan.wizlearnapp.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.PortalHarness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StaffDirectoryTest extends PortalHarness {

	/** The menu of a logged-in student, once its rows are in. */
	static MenuActivity menu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, logIn("s1001", "student123", false)).setup().get();
		waitFor(() -> menu.permissionLoaded && menu.lessonRenameChecked);
		return menu;
	}

	/** Taps the menu's row of that title and opens the screen that it starts. */
	static <T extends Activity> T openRow(MenuActivity menu, String title, Class<T> screen) {
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		// Every row is compared, and each match is tapped; the title must equal the row's whole
		// flattened text, and nextStarted then takes the intent of the match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).equals(title)) {
				list.performItemClick(null, i, i);
			}
		}
		return open(screen, nextStarted());
	}

	/** A screen started as its caller starts it; one that reads no extras needs none. */
	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// The intent must target the screen class before it is built, so a tap on the wrong row
		// fails here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The rows of a list once it has them, each as the texts of its views. */
	static List<String> rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// Waits for an adapter with at least one row, so this helper can't read an empty list; the
		// empty-department test reads getCount directly.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	static String texts(View view) {
		// A TextView gives its own text even when empty, and its parent drops such empty results;
		// a row holding "Science" and "2" becomes "Science | 2".
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		List<String> texts = new ArrayList<String>();
		// With the instanceof test in the loop condition, a view that is neither a TextView nor a
		// ViewGroup, such as an ImageView, yields an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (!text.isEmpty()) {
				texts.add(text);
			}
		}
		return String.join(" | ", texts);
	}

	static void tap(Activity screen, int listId, int position) {
		((ListView) screen.findViewById(listId)).performItemClick(null, position, position);
	}

	@Test
	public void aStudentGoesFromTheMenuToAStaffMembersDetailsAndActions() {
		ContactActivity departments = openRow(menu(), "Staff Directory", ContactActivity.class);
		// Departments come sorted, each with its staff count; position 2 is Science.
		assertEquals(asList("Administration | 1", "Mathematics | 2", "Science | 2"), rows(departments, R.id.contact_department_listview));

		tap(departments, R.id.contact_department_listview, 2);
		ContactUserActivity staff = open(ContactUserActivity.class, nextStarted());
		assertEquals(asList("Grace Lim | Head of Science", "Henry Wong | Physics Teacher"), rows(staff, R.id.contactuser_listview));
		ListView list = (ListView) staff.findViewById(R.id.contactuser_listview);
		ImageView photo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.contactuser_profile_image);
		// Waits until the photo is a bitmap not created from a resource id, so the loaded image
		// has replaced any resource image.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() <= 0);

		tap(staff, R.id.contactuser_listview, 0);
		StaffDetailActivity detail = open(StaffDetailActivity.class, nextStarted());
		assertEquals("Grace Lim | Science | Head of Science | Call | SMS | E-mail | Mobile: 9123 4001 | E-mail: grace.lim@clip.example"
				+ " | Office: 201 | Telephone: 6311 2001", texts(detail.findViewById(android.R.id.content)));

		// The call waits for the user to allow it.
		detail.findViewById(R.id.contact_call_btn).performClick();
		// The permission result is delivered by hand, and only after it is the call intent
		// started.
		detail.onRequestPermissionsResult(0, new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL + " tel:9123 4001", call.getAction() + " " + call.getDataString());
		detail.findViewById(R.id.contact_sms_btn).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO + " smsto:9123 4001", sms.getAction() + " " + sms.getDataString());
		detail.findViewById(R.id.contact_email_btn).performClick();
		// The e-mail button starts an intent whose EXTRA_INTENT holds the send intent, as a
		// chooser does.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "grace.lim@clip.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Add contact starts an insert into the contacts provider, with name, phone and e-mail as
		// extras.
		shadowOf(detail).clickMenuItem(R.id.action_add);
		Intent contact = nextStarted();
		assertEquals(Intent.ACTION_INSERT + " content://com.android.contacts/contacts", contact.getAction() + " " + contact.getDataString());
		assertEquals("Grace Lim 9123 4001 grace.lim@clip.example", contact.getStringExtra(ContactsContract.Intents.Insert.NAME) + " "
				+ contact.getStringExtra(ContactsContract.Intents.Insert.PHONE) + " " + contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
	}

	@Test
	public void departmentsAreGroupedFromTheFlatListKeptAndRefreshedWhole() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		String[] groups = { "Science", "Art", "Science", "Music", "Art", "Science" };
		for (int i = 0; i < groups.length; i++) {
			// Six entries in mixed order across three departments, which the screen shows sorted
			// with counts: Art 2, Music 1, Science 3.
			server.data.setProperty("staff.CLIP." + (i + 1), "Staff " + i + "|" + groups[i] + "||||||" + i + "|Teacher");
		}
		assertEquals(asList("Art | 2", "Music | 1", "Science | 3"), rows(open(ContactActivity.class), R.id.contact_department_listview));

		// A second visit reads the saved list; the refresh item asks the server again and groups anew.
		ContactActivity again = open(ContactActivity.class);
		assertEquals(asList("Art | 2", "Music | 1", "Science | 3"), rows(again, R.id.contact_department_listview));
		server.data.setProperty("staff.CLIP.7", "Staff 7|Music||||||7|Teacher");
		shadowOf(again).clickMenuItem(R.id.action_refresh);
		View list = again.findViewById(R.id.contact_department_listview);
		// Two directory requests in all, one from the first visit and one from the refresh, and
		// the list must be visible again before it is read.
		waitFor(() -> server.log.stream().filter(request -> request.startsWith("GetStaffDirectory")).count() == 2 && list.getVisibility() == View.VISIBLE);
		assertEquals(asList("Art | 2", "Music | 2", "Science | 3"), rows(again, R.id.contact_department_listview));
	}

	@Test
	public void aFailedDirectoryRequestShowsTheServersAnswerAndCloses() {
		// The server does not know this puid, so the request fails; the exception text is shown as
		// a toast and the screen finishes.
		WebViewActivityTest.loggedIn("P9999", "Nobody");

		ContactActivity departments = open(ContactActivity.class);

		waitFor(departments::isFinishing);
		assertEquals("java.lang.IllegalArgumentException: Unknown user P9999", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDepartmentWithoutStaffCanBeSearched() {
		// Opened straight with the department extra; filtering an empty department still gives
		// zero rows.
		ContactUserActivity staff = open(ContactUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactUserActivity.class).putExtra("department", "Music"));
		((EditText) staff.findViewById(R.id.contactuser_search_edittext)).setText("Gr");
		assertEquals(0, ((ListView) staff.findViewById(R.id.contactuser_listview)).getCount());
	}
}
