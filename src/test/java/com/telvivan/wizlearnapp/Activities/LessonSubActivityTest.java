/*
 * Tests of the lesson detail screen LessonSubActivity, reached by tapping a row of the lesson list
 * or of a project tab through LessonActivityTest's helpers, or started directly with a lesson_id
 * extra. They check that resource statuses and availability arrive from the server and that each
 * resource type opens its own screen or a browser intent. They also check that a locked resource
 * explains itself in a dialog, that downloads are kept only encrypted and that time spent is
 * written to the database. Further cases cover the lesson information screen and a project's page
 * of scannable codes.
 */
package com.telvivan.wizlearnapp.Activities;

import static com.telvivan.wizlearnapp.Activities.LessonActivityTest.student;
import static com.telvivan.wizlearnapp.Activities.LessonActivityTest.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LessonSubActivityTest extends PortalHarness {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void newStore() throws Exception {
		// Reuses the reflection reset of LessonActivityTest, so every test starts without a stored
		// ProgressStore.
		new LessonActivityTest().newStore();
	}

	/** LessonSubActivity as a tap on a row of the lessons (or of a tab of the mobile projects) starts it, with the statuses in. */
	private static ActivityController<LessonSubActivity> lesson(boolean mp, int tab, int row) {
		// tab only matters when mp is true. The wait on the first resource's availability ends
		// once the server's per-resource data has been applied to the lesson.
		student("P1001");
		LessonActivity list = LessonActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class).putExtra("is_mp", mp));
		Intent intent = tap(mp ? list.projectFragments.get(tab).listView : (ListView) list.findViewById(R.id.lesson_listview), row);
		ActivityController<LessonSubActivity> activity = Robolectric.buildActivity(LessonSubActivity.class, intent).setup();
		waitFor(() -> activity.get().lesson.getResources().get(0).getAvailability() != null);
		return activity;
	}

	private static Intent open(LessonSubActivity activity, int row) {
		// Unlike the lesson list, row numbers here match resource indices: row 0 is the first
		// resource, as the res_id 20101 check below shows.
		return tap(activity.listView, row);
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when no dialog exists or the latest one was dismissed, so callers can assert
		// that none is showing.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	private static String snackbar(Activity activity) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.coordinatorLayout);
		// The most recently added child of the coordinator layout is read as the snackbar's
		// message.
		return ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void aLessonShowsItsResourcesWithTheirStatusesOpensThemAndKeepsTheTimeSpent() throws Exception {
		ActivityController<LessonSubActivity> controller = lesson(false, 0, 3);
		LessonSubActivity activity = controller.get();
		assertEquals("Fractions and Decimals", activity.getActionBar().getSubtitle());
		List<Resource> resources = activity.lesson.getResources();
		assertEquals(asList("Completed", "Incomplete", "Not attempted"), asList(resources.get(0).getStatus(), resources.get(1).getStatus(),
				resources.get(2).getStatus()));
		ImageView status = (ImageView) activity.adapter.getView(0, null, activity.listView).findViewById(R.id.resource_status_imageview);
		// getCreatedFromResId tells which drawable resource was set on the status icon of row 0,
		// which is the completed one.
		assertEquals(R.drawable.ic_prog_complete_24dp, shadowOf(status.getDrawable()).getCreatedFromResId());

		Intent page = open(activity, 0);
		// A page resource opens in WebViewActivity with its URL under the server, its lesson and
		// resource ids, and is_lesson set.
		assertEquals(asList(WebViewActivity.class.getName(), server.url() + "/CLIP/pages/fractions.html", "201", "20101", true),
				asList(page.getComponent().getClassName(), page.getStringExtra("url"), page.getStringExtra("les_id"), page.getStringExtra("res_id"),
						page.getBooleanExtra("is_lesson", false)));

		// a picture: the first tap downloads it, which is kept encrypted; the next one opens it
		activity.listView.performItemClick(activity.adapter.getView(3, null, activity.listView), 3, 3);
		// The file must exist only under its "_en" name, so the download is never left in plain
		// form in app storage.
		waitFor(() -> AppUtils.existsInAppStorage("number-line.png_en") && !AppUtils.existsInAppStorage("number-line.png"));
		Intent picture = open(activity, 3);
		assertEquals(asList(ZoomImageActivity.class.getName(), "201", "20104", true), asList(picture.getComponent().getClassName(),
				picture.getStringExtra("les_id"), picture.getStringExtra("res_id"), picture.getBooleanExtra("is_lesson", false)));
		File plain = new File(picture.getStringExtra("image_uri"));
		// image_uri points to a readable copy whose bytes match what the server serves at the
		// resource's URL.
		assertEquals(browse(resources.get(3).getUrl()), new String(Files.readAllBytes(plain.toPath()), "UTF-8"));
		// The server keeps one access count per resource: 20101 was opened once, and 20104 was
		// tapped twice (download, then open), which gives "20101:1,20104:2".
		waitFor(() -> "20101:1,20104:2".equals(server.data.getProperty("lesson.access.P1001")));

		// Ending the visit through pause, stop and destroy records its time: exactly one
		// lesson_track row for lesson 201.
		controller.pause().stop().destroy();
		SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			assertEquals(1, DatabaseUtils.queryNumEntries(database, "lesson_track", "lesson_id = 201"));
		} finally {
			database.close();
		}
	}

	@Test
	public void aTapOpensTheResourceAsItsIconSays() throws Exception {
		LessonSubActivity activity = lesson(false, 0, 3).get();
		List<String> inApp = asList(UrlBuilder.getPageUrl(context, "QuizTake", "503"),
				UrlBuilder.getDocViewerUrl(context, "Lesson_Viewer_Flashdoc", "20103", "201", "lesson"), UrlBuilder.getPageUrl(context, "Homework", "704"),
				server.url() + "/CLIP/pages/fractions.html");
		// The four URLs in inApp pair in order with rows 1, 2, 6 and 10: quiz, document viewer,
		// homework and page.
		int[] inAppRows = { 1, 2, 6, 10 };
		for (int i = 0; i < inAppRows.length; i++) {
			Intent page = open(activity, inAppRows[i]);
			assertEquals(asList(WebViewActivity.class.getName(), inApp.get(i)), asList(page.getComponent().getClassName(), page.getStringExtra("url")));
		}
		// forum, SCORM and link folders in the browser
		List<String> outside = asList(UrlBuilder.getPageUrl(context, "Forum", "804"), UrlBuilder.getScormUrl(context, "201", "20109"),
				UrlBuilder.getLessonPageUrl(context, "lessonLinkFolders", "201", "20110"));
		for (int i = 0; i < outside.size(); i++) {
			// Rows 7, 8 and 9 (forum, SCORM, link folders) leave the app as ACTION_VIEW intents
			// carrying the URL as data.
			Intent view = open(activity, 7 + i);
			assertEquals(asList(Intent.ACTION_VIEW, outside.get(i)), asList(view.getAction(), view.getDataString()));
		}
		assertTrue(browse(outside.get(2)).contains("<a href=\"/CLIP/pages/fractions.html\">Class Wiki: Fractions</a>"));

		// a mobile project's upload task, and its page of codes to scan
		LessonSubActivity project = lesson(true, 0, 1).get();
		// In the first assigned project, row 0 is the upload task, which gets the Resource, its
		// "Not attempted" status and isPreview false. Row 1 is the page of codes.
		Intent upload = open(project, 0);
		assertEquals(asList(MPMediaUploadActivity.class.getName(), "20601", "Not attempted", false), asList(upload.getComponent().getClassName(),
				((Resource) upload.getParcelableExtra("resource")).getId(), upload.getStringExtra("uploaded"), upload.getBooleanExtra("isPreview", true)));
		Intent qr = open(project, 1);
		assertEquals(asList(QRWebViewActivity.class.getName(), server.url() + "/CLIP/pages/stations.html"),
				asList(qr.getComponent().getClassName(), qr.getStringExtra("web_url")));
		// The same row of a project from the preview tab passes isPreview true.
		assertTrue(open(lesson(true, 1, 1).get(), 0).getBooleanExtra("isPreview", false));
	}

	@Test
	public void aResourceNotYetAvailableTellsWhyAndOpensOnceItIs() {
		ActivityController<LessonSubActivity> controller = lesson(false, 0, 3);
		LessonSubActivity activity = controller.get();
		// the system's permission requests are no screens of the app
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// Row 5 stays locked until resource 20102, "Fractions Quiz", is completed: the tap only
		// shows the dialog and starts nothing.
		activity.listView.performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Complete \"Fractions Quiz\" first.", dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Once the server reports 20102 as completed, pausing and resuming the screen refetches
		// availability, which arrives as the string "true".
		server.data.setProperty("lesson.status.P1001", "20102:Completed");
		ShadowDialog.getLatestDialog().dismiss();
		controller.pause().resume();
		waitFor(() -> "true".equals(activity.lesson.getResources().get(5).getAvailability()));
		assertEquals(UrlBuilder.getPageUrl(context, "SurveyTake", "604"), open(activity, 5).getStringExtra("url"));
	}

	@Test
	public void aLessonOpenedByItsIdIsShownOnlyInItsDateWindow() {
		student("P1001");
		ProgressStore.getInstance(context).clearTables();
		// push is reused, and each putExtra replaces lesson_id. Lesson 202 has not started yet, so
		// it only toasts and gets no adapter.
		Intent push = new Intent(context, LessonSubActivity.class).putExtra("header_title", "Lesson");
		LessonSubActivity early = Robolectric.buildActivity(LessonSubActivity.class, push.putExtra("lesson_id", 202)).setup().get();
		waitFor(() -> early.lesson != null && ShadowToast.shownToastCount() > 0);
		assertEquals(context.getString(R.string.the_lesson_have_not_start), ShadowToast.getTextOfLatestToast());
		assertNull(early.listView.getAdapter());

		LessonSubActivity open = Robolectric.buildActivity(LessonSubActivity.class, push.putExtra("lesson_id", 201)).setup().get();
		waitFor(() -> open.listView.getAdapter() != null && open.lesson.getResources().get(0).getStatus() != null);
		// Lesson 201 is within its window and shows all 13 resources; the next wait confirms it
		// was saved to the store.
		assertEquals(13, open.listView.getCount());
		waitFor(() -> ProgressStore.getInstance(context).getLesson("201") != null);

		// none of the user's
		LessonSubActivity unknown = Robolectric.buildActivity(LessonSubActivity.class, push.putExtra("lesson_id", 999)).setup().get();
		// Lesson 999 is none of the user's, so the preview-mode toast shows and the loading bar is
		// no longer shown.
		waitFor(() -> context.getString(R.string.the_lesson_is_in_preview_mode_and_you_cannot_not_see_it).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.loadingBar.isShown());
	}

	@Test
	public void aLessonWithoutResourcesOpenedByItsIdSaysSoFromTheServerAndFromTheSavedCopy() {
		student("P1001");
		ProgressStore.getInstance(context).clearTables();
		String none = context.getString(R.string.no_resources_for_this_lesson);
		Intent push = new Intent(context, LessonSubActivity.class).putExtra("lesson_id", 203);
		LessonSubActivity fetched = Robolectric.buildActivity(LessonSubActivity.class, push).setup().get();
		// Lesson 203 has no resources. With the store cleared, the answer comes from the server
		// and no adapter is set.
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(fetched.listView.getAdapter());

		// Resetting the toasts keeps the first message from satisfying the second check. Opening
		// the lesson list saves lesson 203, and the same intent then toasts at once, with no wait,
		// from the saved copy.
		ShadowToast.reset();
		LessonActivityTest.open(new Intent(context, LessonActivity.class));
		LessonSubActivity saved = Robolectric.buildActivity(LessonSubActivity.class, push).setup().get();
		assertEquals(none, ShadowToast.getTextOfLatestToast());
		assertNull(saved.listView.getAdapter());
	}

	@Test
	public void downloadAllIsRefusedForCertisAndOtherwiseFetchesEveryFile() {
		LessonSubActivity activity = lesson(false, 0, 3).get();
		Intent intent = activity.getIntent();
		// Changing the school id only affects the screen built afterwards: that one answers the
		// download-all icon with the snackbar and writes nothing to app storage (absent or empty).
		prefs().edit().putString("school_id", AppUtils.encrypt("certis")).commit();
		LessonSubActivity certis = Robolectric.buildActivity(LessonSubActivity.class, intent).setup().get();
		shadowOf(certis).clickMenuItem(R.id.lesson_downloadAll_icon);
		assertEquals("Your Organization do not allow downloads", snackbar(certis));
		String[] none = new File(AppUtils.getAppStoragePath()).list();
		assertTrue(none == null || none.length == 0);

		// The first screen, built before the change, still downloads. The sorted listing must
		// equal the four media files, each kept under its "_en" name.
		shadowOf(activity).clickMenuItem(R.id.lesson_downloadAll_icon);
		waitFor(() -> asList("counting-song.mp3_en", "decimals.mp4_en", "number-line.png_en", "practice-sheet.docx_en")
				.equals(asList(new File(AppUtils.getAppStoragePath()).list()).stream().sorted().collect(java.util.stream.Collectors.toList())));
	}

	@Test
	public void theLessonsInformationAndAProjectsPageOfCodes() {
		LessonSubActivity activity = lesson(false, 0, 3).get();
		// The info icon starts LessonInfoActivity, which shows title, subtitle, trainer name and
		// duration, and loads synopsis and objective as HTML data.
		shadowOf(activity).clickMenuItem(R.id.lesson_info_icon);
		LessonInfoActivity info = Robolectric.buildActivity(LessonInfoActivity.class, nextStarted()).setup().get();
		assertEquals(asList("Lesson Information", "Fractions and Decimals", "Brian Lee", "Duration: 40 minutes"), asList(info.getTitle(),
				info.getActionBar().getSubtitle(), ((TextView) info.findViewById(R.id.info_trainer_name)).getText().toString(),
				((TextView) info.findViewById(R.id.lesinfo_dura_tv)).getText().toString()));
		assertEquals(asList("<p>Write a fraction as a decimal and back.</p>", "<p>Convert fractions and decimals.</p>"),
				asList(shadowOf((WebView) info.findViewById(R.id.wv_lesson_Sysnopsis)).getLastLoadData().data,
						shadowOf((WebView) info.findViewById(R.id.wv_lesson_Objective)).getLastLoadData().data));
		ImageView photo = (ImageView) info.findViewById(R.id.info_trainer_avatar);
		// The avatar counts as loaded once its drawable is no longer the portrait placeholder.
		waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.portrait);
		// Built without an intent, the info screen has no lesson and toasts no_lesson_data.
		Robolectric.buildActivity(LessonInfoActivity.class).setup();
		assertEquals(context.getString(R.string.no_lesson_data), ShadowToast.getTextOfLatestToast());

		// a scanned code opens when it is a web address
		installScannerApp();
		QRWebViewActivity codes = Robolectric.buildActivity(QRWebViewActivity.class, open(lesson(true, 0, 1).get(), 1)).setup().get();
		WebView page = (WebView) codes.findViewById(R.id.qr_wv);
		assertEquals(server.url() + "/CLIP/pages/stations.html", shadowOf(page).getLastLoadedUrl());
		for (String scanned : asList("a station", server.url() + "/CLIP/pages/station-1.html")) {
			codes.findViewById(R.id.qrweb_qr_btn).performClick();
			ShadowActivity.IntentForResult scan = shadowOf(codes).getNextStartedActivityForResult();
			assertEquals(SCAN, scan.intent.getAction());
			shadowOf(codes).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(SCAN_RESULT, scanned));
		}
		assertEquals(codes.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
		assertEquals(server.url() + "/CLIP/pages/station-1.html", shadowOf(page).getLastLoadedUrl());
	}
}
