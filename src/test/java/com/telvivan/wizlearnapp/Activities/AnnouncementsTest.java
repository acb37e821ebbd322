/*
 * Drives the announcement and eConsent screens against the test server as a student, a teacher and
 * a parent. Each test logs in, follows the menu row or screen to a list, waits for its rows, and
 * checks their text, styling, icons and server photos. It then taps a row to check the intent of
 * the page that starts. Two tests call the list URLs directly to compare what each account
 * receives, and one covers the toast and finish after a failed request plus the notice for an
 * empty inbox. Server data is changed between loads through server.data.
 */
package com.telvivan.wizlearnapp.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.ContentUtils;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class AnnouncementsTest extends PortalHarness {

	/** Logs in, taps the menu row with this title and gives the intent of the screen that it starts. */
	private static Intent openFromMenu(String userId, String password, boolean parent, String title) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, logIn(userId, password, parent)).setup().get();
		// Menu rows are read only after both flags of the menu show that its loading has finished.
		waitFor(() -> menu.permissionLoaded && menu.lessonRenameChecked);
		ListView rows = (ListView) menu.findViewById(R.id.menu_listview);
		// Clicks every row with the title, with no break, and then takes the next started intent.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((ContentUtils) rows.getAdapter().getItem(i)).getTitle().equals(title)) {
				rows.performItemClick(null, i, i);
			}
		}
		return nextStarted();
	}

	private static ListView loaded(Activity screen, int id, int rows) {
		ListView list = (ListView) screen.findViewById(id);
		// The count must equal rows exactly, so a caller can also wait out a reload that changes
		// the row count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean bold(View row) {
		CharSequence title = ((TextView) row.findViewById(R.id.announcement_title_text)).getText();
		// A title counts as bold when any StyleSpan covers it; a plain String title never does.
		return title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), StyleSpan.class).length > 0;
	}

	/** Waits for the picture of the server, 800 pixels wide, in place of the portrait shown meanwhile. */
	private static void showsThePhoto(View row, int id) {
		ImageView photo = (ImageView) row.findViewById(id);
		// A resource id of 0 or less marks a drawable decoded from the download rather than the
		// portrait placeholder.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() <= 0);
		assertEquals(800, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	private static Intent tap(ListView list, int position) {
		// Passes a freshly built row as the clicked view, so the list's click listener gets a real
		// row for this position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted();
	}

	@Test
	public void aStudentOpensAnAnnouncementOfTheInboxWhichIsThenRead() throws Exception {
		Intent start = openFromMenu("s1001", "student123", false, "Announcements");
		assertEquals(AnnouncementActivity.class.getName(), start.getComponent().getClassName());
		ActivityController<AnnouncementActivity> inbox = Robolectric.buildActivity(AnnouncementActivity.class, start).setup();
		ListView list = loaded(inbox.get(), R.id.announcement_listview, 2);

		// In this inbox row 0 is already read and row 1 is still unread, which the bold title and
		// the two icons below reflect.
		View read = list.getAdapter().getView(0, null, list);
		View unread = list.getAdapter().getView(1, null, list);
		assertEquals(asList("Term test timetable", "Brian Lee", "The term tests begin on 5 January."),
				asList(text(read, R.id.announcement_title_text), text(read, R.id.announcemrnt_author_name), text(read, R.id.announcement_content)));
		assertEquals(asList(false, View.GONE, View.GONE), asList(bold(read), read.findViewById(R.id.attach_img).getVisibility(),
				read.findViewById(R.id.chat_img).getVisibility()));
		assertEquals(asList(true, View.VISIBLE, View.VISIBLE), asList(bold(unread), unread.findViewById(R.id.attach_img).getVisibility(),
				unread.findViewById(R.id.chat_img).getVisibility()));
		showsThePhoto(unread, R.id.announcement_author_photo);

		Intent page = tap(list, 1);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The page gets its attachment and comment flags as the strings "true", not as booleans.
		assertEquals(asList("Announcement", "true", "true"),
				asList(page.getStringExtra("type"), page.getStringExtra("ann_HasAttachment"), page.getStringExtra("ann_Comment")));
		assertEquals(101, ((Announcement) page.getParcelableExtra("announce")).getId());
		// The page fetched from the url must hold the tapped announcement's text.
		assertTrue(browse(page.getStringExtra("url")).contains("Sports Day is on Friday"));

		// The pause and resume is what lets the list refresh, after which the opened announcement
		// in row 1 is no longer bold.
		inbox.pause().resume();
		waitFor(() -> !bold(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void aTeacherSeesTheAnnouncementsGroupedByPublishType() throws Exception {
		Intent start = openFromMenu("t2001", "teacher123", false, "Announcements");
		assertEquals(TeacherAnnTypeActivity.class.getName(), start.getComponent().getClassName());
		TeacherAnnTypeActivity groups = Robolectric.buildActivity(TeacherAnnTypeActivity.class, start).setup().get();
		// The counts are read only after the type container turns visible.
		waitFor(() -> groups.typeContainer.getVisibility() == View.VISIBLE);
		assertEquals("1", groups.normalCountText.getText().toString());
		assertEquals("You have 1 new announcements", groups.normalLowerText.getText().toString());

		int[] buttons = { R.id.ann_nor_btn, R.id.ann_parent_nor_btn, R.id.ann_workspace_nor_btn };
		List<String> opened = new ArrayList<String>();
		Intent parents = null;
		// Each group button starts a detail screen; its announcements list and AnnounceType extra
		// are recorded as type, count and first title.
		for (int button : buttons) {
			groups.findViewById(button).performClick();
			Intent detail = nextStarted();
			List<Announcement> announces = detail.getParcelableArrayListExtra("announces");
			opened.add(detail.getStringExtra("AnnounceType") + " " + announces.size() + " " + announces.get(0).getTitle());
			// Keeps the intent of the parents' group to open its detail screen below.
			parents = button == R.id.ann_parent_nor_btn ? detail : parents;
		}
		// The three buttons, in order, carry the types own, parents and author, each with one
		// announcement.
		assertEquals(asList("own 1 Staff meeting on Monday", "parents 1 Sports Day", "author 1 Term test timetable"), opened);

		AnnounceDetailActivity detail = Robolectric.buildActivity(AnnounceDetailActivity.class, parents).setup().get();
		// The detail screen's title and its action bar subtitle, joined with a dash.
		assertEquals("Workspace - Parents", detail.getTitle() + " - " + detail.getActionBar().getSubtitle());
		ListView list = loaded(detail, R.id.announcement_listview, 1);
		showsThePhoto(list.getAdapter().getView(0, null, list), R.id.announcement_author_photo);
		Intent page = tap(list, 0);
		assertEquals(asList("Announcements", "true"), asList(page.getStringExtra("type"), page.getStringExtra("ann_Comment")));
		// The tapped row's url is the detail url for announcement 101 with false as last argument,
		// built against the detail screen.
		assertEquals(UrlBuilder.buildDetailUrl(detail, "Announcement", 101, false), page.getStringExtra("url"));

		// The floating button starts the create page, whose url the server answers with a page
		// containing CreateAnnouncement.
		groups.findViewById(R.id.fab).performClick();
		Intent create = nextStarted();
		assertEquals("Create Announcement", create.getStringExtra("type"));
		assertTrue(browse(create.getStringExtra("url")).contains("CreateAnnouncement"));
	}

	@Test
	public void aParentOpensAnEConsentFormAndPullsTheListToRefreshIt() throws Exception {
		Intent start = openFromMenu("p3001", "parent123", true, "eConsent");
		EConsentActivity forms = Robolectric.buildActivity(EConsentActivity.class, start).setup().get();
		// the list's first row is its refresh header
		ListView list = loaded(forms, R.id.econsent_listview, 3);
		// Row 1 is the first form.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Zoo Learning Journey Brian Lee", text(row, R.id.econsent_title_text) + " " + text(row, R.id.econsent_author_name));
		showsThePhoto(row, R.id.econsent_author_photo);

		Intent page = tap(list, 1);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		String form = browse(page.getStringExtra("url"));
		// The fetched page is passed as the failure message so a mismatch shows what was served.
		assertTrue(form, form.contains("Secondary 1 visits the zoo on 24 May.") && form.contains("Brian Lee asks for your consent by 2024-05-16"));

		// each pull reloads the list (forms and the header), the second one too
		for (int id = 4; id <= 5; id++) {
			// Adds form 404 in the first pass and 405 in the second, so the expected row count,
			// header included, equals id: 4, then 5.
			server.data.setProperty("econsent.CLIP.40" + id, "Form " + id + "|2024-06-01 08:00:00|2024-06-20|Sign it.|t2001");
			// Clicking row 0, the refresh header, triggers the pull reload.
			list.performItemClick(null, 0, 0);
			loaded(forms, R.id.econsent_listview, id);
		}
		String header = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
		// After the reloads the header reports when the list was last loaded.
		assertTrue(header, header.contains("Last loaded:"));
	}

	/** The announcements of a list reply, as "id publish type". */
	private static List<String> listed(String url) {
		List<String> listed = new ArrayList<String>();
		// The handler fills listed in onSuccess and appends the end marker last, so the wait below
		// also ends on a reply with no announcements.
		new HttpClient().get(url, new ResponseHandler() {
			@Override
			public void onSuccess(String body) {
				// The body is decoded by AppUtils.decodeTaggedValue before parseMessageList reads
				// the announcements from it.
				for (Announcement announcement : UrlBuilder.parseMessageList(AppUtils.decodeTaggedValue(body))) {
					listed.add(announcement.getId() + " " + announcement.getPublishType());
				}
				listed.add("end");
			}
		});
		waitFor(() -> listed.contains("end"));
		// Drops the end marker.
		return listed.subList(0, listed.size() - 1);
	}

	@Test
	public void anInboxHoldsWhatTheRoleReceivesAndATeachersViewWhatTheTeacherReceivedOrWrote() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// Inbox replies leave the publish type empty, hence the space after each id.
		assertEquals(asList("102 ", "101 "), listed(UrlBuilder.buildMessagesWithReadUrl(RuntimeEnvironment.getApplication(), false)));
		WebViewActivityTest.loggedIn("P3001", "Mei Chen");
		assertEquals(asList("101 "), listed(UrlBuilder.buildMessagesWithReadUrl(RuntimeEnvironment.getApplication(), true)));
		WebViewActivityTest.loggedIn("P2001", "Brian Lee");
		// Teacher views tag each announcement by how the teacher relates to it: announcement 103
		// is own for the first teacher and author for the second, and the second sees nothing
		// else.
		assertEquals(asList("103 own", "102 author", "101 parents"), listed(UrlBuilder.buildMessageTeacherViewUrl(RuntimeEnvironment.getApplication())));
		WebViewActivityTest.loggedIn("P2002", "Grace Lim");
		assertEquals(asList("103 author"), listed(UrlBuilder.buildMessageTeacherViewUrl(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aFailedListRequestShowsTheToastAndClosesTheScreenWhileAnEmptyInboxSaysSo() {
		// The list requests for this login fail, so every screen below shows its error toast and
		// finishes.
		WebViewActivityTest.loggedIn("P9999", "Nobody");
		List<Class<? extends Activity>> screens = asList(AnnouncementActivity.class, TeacherAnnTypeActivity.class, EConsentActivity.class);
		// Toasts in the order of the screens; the teacher's screen takes its text from a string
		// resource.
		List<String> toasts = asList("Http request error !", RuntimeEnvironment.getApplication().getString(R.string.network_connection_error),
				"Failed to get eConsent forms from server.");
		for (int i = 0; i < screens.size(); i++) {
			Activity screen = Robolectric.buildActivity(screens.get(i)).setup().get();
			// Each screen finishes itself after its failed request.
			waitFor(screen::isFinishing);
			assertEquals(toasts.get(i), ShadowToast.getTextOfLatestToast());
		}

		// a student of a school that has sent no announcement
		prefs().edit().putString("puid", AppUtils.encrypt("P5001")).putString("school_id", AppUtils.encrypt("WESTHILL")).commit();
		// Started with no extras, so the account comes from the encrypted preferences just
		// written.
		AnnouncementActivity inbox = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
		waitFor(() -> inbox.findViewById(R.id.no_announcemment_textview).getVisibility() == View.VISIBLE);
		// The empty inbox keeps a non-null adapter with no rows.
		assertEquals(0, inbox.listView.getAdapter().getCount());
	}
}
