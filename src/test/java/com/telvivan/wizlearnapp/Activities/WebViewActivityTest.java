/*
 * Tests WebViewActivity and the menu path that starts it, against the portal server from
 * PortalHarness. Robolectric runs it with ShadowFileChooserParams so that file-chooser calls can
 * be made. The static helpers loggedIn, announcement, webView, tapRow and field are shared with
 * the other screen tests, and ViewersTest calls loggedIn. The tests cover access rules with and
 * without a login, back navigation by page type, and downloads opened by file type or handed to
 * DownloadManager with the session cookie. They also cover the page's file input, announcement
 * menus and comments, and the reload after a push message.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.ContentUtils;
import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.ShadowFileChooserParams;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * onShowFileChooser needs a FileChooserParams, and this shadow supplies one through anyFile.
 */
@Config(shadows = ShadowFileChooserParams.class)
public class WebViewActivityTest extends PortalHarness {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The prefs that a login leaves, for the screens that only read them. */
	static void loggedIn(String puid, String displayName) {
		// The values are stored through AppUtils.encrypt, as the screens expect to read them;
		// commit writes them synchronously, so a screen built straight after sees them.
		prefs().edit().putString("puid", AppUtils.encrypt(puid)).putString("school_id", AppUtils.encrypt("CLIP"))
				.putString("displayname", AppUtils.encrypt(displayName)).commit();
	}

	/** An announcement as a push message builds it. */
	static Announcement announcement(int id, boolean comments) {
		Announcement announcement = new Announcement();
		announcement.setId(String.valueOf(id));
		announcement.setCommentEnabled(comments);
		// Five attachments matches the five names the announcement test expects from the portal.
		announcement.setAttachmentCount(5);
		return announcement;
	}

	static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	/** Taps the menu row with this title, once the menu shows. */
	static void tapRow(MenuActivity menu, String title) {
		// The menu adapter is filled asynchronously, so this waits until it exists before reading
		// rows.
		waitFor(() -> ((ListView) menu.findViewById(R.id.menu_listview)).getAdapter() != null);
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		// Every row whose title matches is clicked, not only the first; a missing title clicks
		// nothing, and the test then fails later in nextStarted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ContentUtils) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	private long count(String query, String... args) {
		// A fresh helper is opened for each query and closed in finally, so a failing query does
		// not leave the database open.
		SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
		try {
			// longForQuery returns the first column of the first row, which suits both count(*)
			// and a single access_count value.
			return DatabaseUtils.longForQuery(database, query, args);
		} finally {
			database.close();
		}
	}

	@Test
	public void aParentOpensAWebModuleFromTheMenuOrTheSavedMenuAndEachTapIsCounted() throws Exception {
		// true logs in as a parent; the returned intent opens the menu.
		Intent menuIntent = logIn("p3001", "parent123", true);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
		tapRow(menu, "Consultation");

		Intent intent = nextStarted();
		assertEquals("Consultation", intent.getStringExtra("type"));
		// The page url must be exactly the logon url the app builds for the Consultation module in
		// parent mode.
		assertEquals(UrlBuilder.buildLogonUrl(app, "Consultation", true), intent.getStringExtra("url"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("Consultation", page.getTitle());
		assertEquals(intent.getStringExtra("url"), shadowOf(webView(page)).getLastLoadedUrl());
		// browse fetches the url from the portal server, and the logon page must name the parent
		// and the school.
		assertTrue(browse(intent.getStringExtra("url")).contains("Logged on as Mei Chen to the parent portal of CLIP Academy."));
		tapRow(menu, "Consultation");
		nextStarted();
		// Two taps on the same row give an access count of 2, stored under the lower-case module
		// name.
		assertEquals(2, count("select access_count from track where module = ?", "consultation"));

		// The menu is saved locally in the background, so this waits for all 10 rows before the
		// server goes down.
		waitFor(() -> count("select count(*) from menu") == 10);
		server.stop();
		// With the server stopped, this second menu can only come from the saved rows; Student
		// Profile maps to the StudentProfilingNew module.
		tapRow(Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get(), "Student Profile");
		assertEquals(UrlBuilder.buildLogonUrl(app, "StudentProfilingNew", true), nextStarted().getStringExtra("url"));
	}

	@Test
	public void withoutALoginOnlyTheRegistrationPageOpens() throws Exception {
		Intent quiz = new Intent(app, WebViewActivity.class).putExtra("url", server.url()).putExtra("type", "Quiz");
		// With no login prefs the page finishes during setup and shows the logout toast.
		assertTrue(Robolectric.buildActivity(WebViewActivity.class, quiz).setup().get().isFinishing());
		assertEquals(app.getString(R.string.you_logout_the_system_already), ShadowToast.getTextOfLatestToast());

		Intent intent = logIn("s1003", "student789", false);

		// false logs in a student who is not registered, so the app sends a register page instead
		// of the menu.
		assertTrue(intent.getBooleanExtra("is_register", false));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(UrlBuilder.buildPageUrl("register", "CLIP", "s1003"), shadowOf(webView(page)).getLastLoadedUrl());
		assertTrue(browse(intent.getStringExtra("url")).contains("The user s1003 has not registered yet"));
	}

	@Test
	public void backGoesWhereThePageTypeSays() {
		loggedIn("P1001", "Alice Tan");
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", server.url());

		WebViewActivity quiz = Robolectric.buildActivity(WebViewActivity.class, new Intent(intent).putExtra("type", "Quiz")).setup().get();
		quiz.onBackPressed();
		// Back from a Quiz page always starts the menu.
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());

		WebViewActivity assignment = Robolectric.buildActivity(WebViewActivity.class, new Intent(intent).putExtra("type", "Assignment")).setup().get();
		shadowOf(webView(assignment)).pushEntryToHistory(server.url() + "/first");
		shadowOf(webView(assignment)).pushEntryToHistory(server.url() + "/second");
		// The page must hold focus for back to step through its history instead of closing the
		// screen.
		focus(webView(assignment));
		assignment.onBackPressed();
		assertFalse(assignment.isFinishing());
		// With two history entries, back goes to /first and the screen stays open.
		assertEquals(server.url() + "/first", webView(assignment).getUrl());

		WebViewActivity confirmation = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(intent).putExtra("type", "Attendance Confirmation").putExtra("qrcode_title", "QR Attendance")).setup().get();
		confirmation.onBackPressed();
		Intent scanner = nextStarted();
		assertEquals(QRCodeReader.class.getName(), scanner.getComponent().getClassName());
		// Back from an attendance confirmation opens the QR reader and passes qrcode_title on as
		// headerTitle.
		assertEquals("QR Attendance", scanner.getStringExtra("headerTitle"));
	}

	@Test
	public void aDownloadedFileOpensByItsTypeAndANewOneGoesToTheDownloadManager() throws Exception {
		loggedIn("P1001", "Alice Tan");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", server.url()).putExtra("type", "Assignment")).setup().get();
		DownloadListener listener = shadowOf(webView(page)).getDownloadListener();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		List<Intent> opened = new ArrayList<Intent>();
		// Each file is written to the downloads folder before its download starts, so the listener
		// opens the existing copy instead of downloading.
		for (String name : new String[] { "clip.mp4", "map.png", "notes.txt", "form.pdf" }) {
			Files.write(new File(downloads, name).toPath(), name.getBytes());
			listener.onDownloadStart(server.url() + "/files/" + name, "agent", null, null, 8);
			opened.add(nextStarted());
		}
		// A video opens in the video viewer with urltype 19, a picture in the zoom viewer, and
		// text in the text reader.
		assertEquals(downloads + "/clip.mp4 19", opened.get(0).getStringExtra("url") + " " + opened.get(0).getStringExtra("urltype"));
		assertEquals(downloads + "/map.png", opened.get(1).getStringExtra("image_uri"));
		assertEquals(downloads + "/notes.txt", opened.get(2).getStringExtra("path"));
		Intent viewer = opened.get(3);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// A pdf goes out as ACTION_VIEW with a content uri from the app's provider and the
		// application/pdf type.
		assertEquals("content://com.telvivan.clip.provider/downloads/form.pdf application/pdf", viewer.getDataString() + " " + viewer.getType());
		// With activity checking on, startActivity throws when no app resolves the intent, so the
		// same pdf now ends with the App_missing toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		listener.onDownloadStart(server.url() + "/files/form.pdf", "agent", null, null, 8);
		assertEquals(app.getString(R.string.App_missing), ShadowToast.getTextOfLatestToast());

		String url = server.url() + "/CLIP/attachments/101/programme.txt";
		CookieManager.getInstance().setCookie(server.url(), "anllms=session1");
		// programme.txt is not in the downloads folder yet, so this download goes to
		// DownloadManager.
		listener.onDownloadStart(url, "agent", null, "text/plain", 65);
		assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
		// The cookie set for the portal must travel as a header on the request, so the download
		// stays in the logged-in session.
		assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "anllms=session1")));
		// The test writes the file to the request's destination itself, standing in for the
		// system's download.
		Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), browse(url).getBytes());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The completion broadcast makes the page open the finished file in the text reader.
		assertEquals(downloads + "/programme.txt", nextStarted().getStringExtra("path"));
	}

	@Test
	public void aDownloadedPictureStaysWhenItsViewerIsLeftAndEachCompletionOpensOneFile() throws Exception {
		loggedIn("P1001", "Alice Tan");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", server.url()).putExtra("type", "Assignment")).setup().get();
		DownloadListener listener = shadowOf(webView(page)).getDownloadListener();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		String picture = server.url() + "/CLIP/attachments/101/field-map.png";
		listener.onDownloadStart(picture, "agent", null, "image/png", 8);
		Files.write(new File(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath()).toPath(), browse(picture).getBytes("ISO-8859-1"));
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Intent viewer = nextStarted();
		// The viewer runs its whole lifecycle to destroy, after which the downloaded picture must
		// still be on disk.
		Robolectric.buildActivity(ZoomImageActivity.class, viewer).setup().pause().stop().destroy();
		assertTrue(new File(viewer.getStringExtra("image_uri")).exists());
		listener.onDownloadStart(picture, "agent", null, "image/png", 8);
		assertEquals(viewer.getStringExtra("image_uri"), nextStarted().getStringExtra("image_uri"));
		// Downloading the same picture again opens the existing file, so the request count stays
		// at 1.
		assertEquals(1, shadowOf(manager).getRequestCount());

		String text = server.url() + "/CLIP/attachments/101/programme.txt";
		listener.onDownloadStart(text, "agent", null, "text/plain", 65);
		Files.write(new File(shadowOf(shadowOf(manager).getRequest(1)).getDestination().getPath()).toPath(), browse(text).getBytes());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// One completion broadcast must open the text file it belongs to.
		assertEquals(TextReadActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper idles nothing else is started, so the earlier picture is not reopened
		// by this completion.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFileInputGetsThePickedFile() {
		loggedIn("P1001", "Alice Tan");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", server.url()).putExtra("type", "Assignment")).setup().get();
		List<Uri> picked = new ArrayList<Uri>();
		// The callback keeps the first uri it is given, which is what the page's file input would
		// receive.
		shadowOf(webView(page)).getWebChromeClient().onShowFileChooser(webView(page), uris -> picked.add(uris[0]), ShadowFileChooserParams.anyFile());

		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		// The file picker is started for a result with request code 100.
		assertEquals(100, request.requestCode);
		Uri file = Uri.parse("file:///sdcard/homework.pdf");
		// Returning RESULT_OK with the file's uri must reach the page's callback.
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked.get(0));
	}

	@Test
	public void anAnnouncementPageListsItsAttachmentsAndOpensItsComments() throws Exception {
		loggedIn("P1001", "Alice Tan");
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("type", "Announcement")
				.putExtra("url", UrlBuilder.buildDetailUrl(app, "Announcement", 101, false)).putExtra("announce", announcement(101, true))
				.putExtra("ann_HasAttachment", "true").putExtra("ann_Comment", "true");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		assertTrue(browse(shadowOf(webView(page)).getLastLoadedUrl()).contains("Sports Day is on Friday 12 December"));
		// A PopupMenu is used only to get a real Menu object to fill.
		Menu menu = new PopupMenu(page, webView(page)).getMenu();
		page.onCreateOptionsMenu(menu);
		page.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.ann_attachment).isVisible() && menu.findItem(R.id.ann_comment).isVisible());
		// The attachment and comment items show, while the attendance-history item stays hidden on
		// an announcement.
		assertFalse(menu.findItem(R.id.att_history_btn).isVisible());
		// The attachment list is loaded asynchronously into a private field, so the menu is
		// clicked only once that field is set.
		waitFor(() -> field(page, "attachments") != null);
		shadowOf(page).clickMenuItem(R.id.ann_attachment);
		Intent attachments = nextStarted();
		List<String> names = new ArrayList<String>();
		for (MSGAttachmentMobile attachment : attachments.<MSGAttachmentMobile>getParcelableArrayListExtra("attachments")) {
			names.add(attachment.getFileName());
		}
		// The names must arrive in this order, as the portal lists them for announcement 101.
		assertEquals(List.of("field-map.png", "programme.txt", "highlights.mp4", "school-song.mp3", "consent-form.pdf"), names);

		View comment = page.findViewById(R.id.comment_btn);
		assertEquals(View.VISIBLE, comment.getVisibility());
		comment.performClick();
		Intent comments = nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(101, comments.<Announcement>getParcelableExtra("announce").getId());
	}

	@Test
	public void aPushedAnnouncementWithoutCommentsChecksTheSessionAndReloadsThePage() {
		loggedIn("P1001", "Alice Tan");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", server.url()).putExtra("announce", announcement(101, false)).putExtra("from_pn", true)).setup().get();

		// A pushed announcement checks the session and then reloads the page exactly once.
		waitFor(() -> shadowOf(webView(page)).getReloadInvocations() == 1);
		assertTrue(WebViewActivity.session.isValid());
		// Comments are disabled on this announcement, so the comment button stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.comment_btn).getVisibility());
	}

	/** The page takes the focus, as a touch gives it; Robolectric's WebView refuses requestFocus. */
	private static void focus(View view) {
		try {
			// handleFocusGainInternal is a hidden View method, so it is reached by reflection with
			// FOCUS_DOWN and no rectangle.
			java.lang.reflect.Method gainFocus = View.class.getDeclaredMethod("handleFocusGainInternal", int.class, android.graphics.Rect.class);
			gainFocus.setAccessible(true);
			gainFocus.invoke(view, View.FOCUS_DOWN, null);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown as AssertionError, so callers fail the test without
			// having to declare exceptions.
			throw new AssertionError(e);
		}
	}

	/** A private field of the app's object, which the screen keeps to itself. */
	static Object field(Object object, String name) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones.
			java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			// A missing field becomes an AssertionError; inside waitFor this fails rather than
			// being polled again.
			throw new AssertionError(e);
		}
	}
}
