/*
 * Robolectric tests that drive the course screens against the harness's server. They follow the
 * app's own path: the course list in CourseActivity, then the sections in CourseSectionActivity,
 * then the resources in CourseResActivity, then whatever screen, browser or dialog a resource
 * opens. Each test checks the intents that are started, the properties written into server.data,
 * and the lesson_track rows in the app's database. Shared helpers do three jobs: store the
 * student's encrypted login in prefs before any activity is built, flatten a row's visible texts
 * for comparison, and tap a row and return the intent it started.
 */
package com.telvivan.wizlearnapp.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CourseSection;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.ResourceItem;
import com.telvivan.wizlearnapp.Objects.Task;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class CourseScreensTest extends PortalHarness {

	/**
	 * The Robolectric application, used to build expected URLs with UrlBuilder, read strings and
	 * open the app's database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes puid P1001, school CLIP and the password, each through AppUtils.encrypt. commit()
	 * writes synchronously, so an activity built on the next line already reads them. Every course
	 * test calls this before building its first screen.
	 */
	private static void student() {
		prefs().edit().putString("puid", AppUtils.encrypt("P1001")).putString("school_id", AppUtils.encrypt("CLIP"))
				.putString("password", AppUtils.encrypt("student123")).commit();
	}

	/** The visible texts of a row, joined by " | ". */
	private static String row(AdapterView<?> list, int position) {
		// Asking the adapter for a view with a null convertView inflates a fresh row, so the texts
		// reflect the adapter's data rather than a recycled view.
		List<String> texts = new ArrayList<String>();
		collect(list.getAdapter().getView(position, null, list), texts);
		return String.join(" | ", texts);
	}

	/**
	 * Depth-first walk, so texts come out in layout order, as in "Healthy Living | Brian Lee |
	 * Completed". A view that is not VISIBLE is skipped together with its whole subtree. A
	 * TextView with empty text adds nothing.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof test sits in the loop condition, so a view that is not a group leaves the
		// loop at once without a cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/**
	 * The row is passed as the clicked view, and its position serves as both position and id.
	 * Idling the main looper runs the work the click posted, so a started activity, toast or
	 * dialog exists before the caller checks it.
	 */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the intent the tap started, taken from the harness's nextStarted.
	 */
	private static Intent open(AdapterView<?> list, int position) {
		tap(list, position);
		return nextStarted();
	}

	/** CourseActivity as the menu starts it, once its list has come; returns the intent of a tap on a row. */
	private static Intent openCourse(int row) {
		// The login must be in prefs before setup(), because the course request is made while the
		// activity is being set up.
		student();
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class, new Intent().putExtra("header_title", "Courses")
				.putExtra("course_AutoRefresh_List", true)).setup().get();
		NiuListView list = (NiuListView) courses.findViewById(R.id.course_listview);
		// The list is filled asynchronously, and three rows are what the server lists for P1001.
		// Waiting guarantees that the tapped position holds a course: 2 is Our Solar System
		// (course 301), 1 is Healthy Living (course 302).
		waitFor(() -> list.getAdapter().getCount() == 3);
		return open(list, row);
	}

	private static CourseResActivity resources(Intent intent) {
		CourseResActivity activity = Robolectric.buildActivity(CourseResActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.sec_res_listview);
		// The adapter is attached only after the section's resources have loaded, so the caller
		// gets a list that is ready to read.
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	private static ListView list(CourseResActivity activity) {
		return (ListView) activity.findViewById(R.id.sec_res_listview);
	}

	/**
	 * Gives the drawable resource id the status icon was created from, or 0 when the row has no
	 * icon, so it can be compared directly with R.drawable constants.
	 */
	private static int statusIcon(ListView list, int position) {
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.resource_status_imageview);
		return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns null when no dialog was shown or the latest one has been dismissed.
	 */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	@Test
	public void theCoursesRowListsTheCoursesNewestFirstAndATapOpensOne() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, logIn("s1001", "student123", false)).setup().get();
		// The menu's rows are only final once both flags are set, so tapping earlier could hit a
		// different row than position 2 (Courses).
		waitFor(() -> menu.permissionLoaded && menu.lessonRenameChecked);
		Intent start = open((ListView) menu.findViewById(R.id.menu_listview), 2);
		assertEquals("Courses", start.getStringExtra("header_title"));

		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class, start).setup().get();
		NiuListView list = (NiuListView) courses.findViewById(R.id.course_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Healthy Living | Brian Lee | Completed", row(list, 1));
		assertEquals("Our Solar System | Brian Lee | Ending on June 30, 2030", row(list, 2));
		// once the courses are saved, the list may be pulled to refresh again
		waitFor(() -> list.getAdapter().getView(0, null, list).getVisibility() == View.VISIBLE);

		Intent course = open(list, 2);
		assertEquals(CourseSectionActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("Our Solar System", ((Task) course.getParcelableExtra("course")).getTitle());
		// Opening the course reports access to course 301 to the server in the background, so the
		// property is polled rather than read once.
		waitFor(() -> "301:1".equals(server.data.getProperty("course.access.P1001")));
	}

	@Test
	public void aCourseShowsItsSectionsAndItsInformationAndKeepsTheTimeSpent() throws Exception {
		// the store is the app's one instance, which would outlive this test's application
		Field store = ProgressStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		// After the store reset, the section screen is built from the Our Solar System course that
		// a tap on course row 2 opens.
		ActivityController<CourseSectionActivity> sections = Robolectric.buildActivity(CourseSectionActivity.class, openCourse(2)).setup();
		ListView list = (ListView) sections.get().findViewById(R.id.coursec_listview);
		assertEquals(asList("The Inner Planets | (13) resources", "Beyond the Planets | (4) resources"), asList(row(list, 0), row(list, 1)));
		assertEquals("Our Solar System", sections.get().getTitle());

		shadowOf(sections.get()).clickMenuItem(R.id.course_info_icon);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();
		assertEquals("Course Information", info.getTitle());
		assertEquals("Brian Lee", ((TextView) info.findViewById(R.id.info_trainer_name)).getText().toString());
		assertEquals("<p>Planets, moons and the Sun in six weeks.</p>",
				shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadData().data);

		// Tearing the screen down is what writes the time spent. Exactly one lesson_track row for
		// course 301 is expected, not one per lifecycle step.
		sections.pause().stop().destroy();
		SQLiteDatabase database = new DatabaseHelper(context).getReadableDatabase();
		try {
			assertEquals(1, DatabaseUtils.queryNumEntries(database, "lesson_track", "lesson_id = 301"));
		} finally {
			database.close();
		}
	}

	@Test
	public void aSectionsResourcesShowTheirStatusesAndOpenAsTheirTypeSays() throws Exception {
		// Row 0 of the section screen is "The Inner Planets", whose resources are loaded here.
		CourseResActivity activity = resources(open((ListView) Robolectric.buildActivity(CourseSectionActivity.class, openCourse(2)).setup()
				.get().findViewById(R.id.coursec_listview), 0));
		ListView list = list(activity);
		// Expected statuses: row 0 complete, row 1 incomplete, and row 2 without any icon, so
		// statusIcon gives 0.
		assertEquals(asList(R.drawable.ic_prog_complete_24dp, R.drawable.ic_prog_incomplete_24dp, 0),
				asList(statusIcon(list, 0), statusIcon(list, 1), statusIcon(list, 2)));

		Intent page = open(list, 0);
		// The page opens with lesson id 301 and resource id 31001. is_lesson is asked with a
		// default of true, so false proves the extra was set.
		assertEquals(asList(server.url() + "/CLIP/pages/planets.html", "301", "31001", false, "View Resource"), asList(page.getStringExtra("url"),
				page.getStringExtra("les_id"), page.getStringExtra("res_id"), page.getBooleanExtra("is_lesson", true), page.getStringExtra("type")));
		// Row 1 is a quiz; its URL is built the same way as UrlBuilder's QuizTake URL for activity
		// 501.
		assertEquals(UrlBuilder.getActivityUrl(context, "QuizTake", "501"), open(list, 1).getStringExtra("url"));

		// a picture is downloaded, kept encrypted too, and opened; its study time goes to the course's resource
		Intent picture = open(list, 7);
		assertEquals(ZoomImageActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(AppUtils.getAppStoragePath() + "mars.png", picture.getStringExtra("image_uri"));
		// The encrypted copy is written after the intent is started, so it is polled for.
		waitFor(() -> AppUtils.existsInAppStorage("mars.png_en"));
		Robolectric.buildActivity(ZoomImageActivity.class, picture).setup().pause().stop().destroy();
		waitFor(() -> "course,301,31008,0".equals(server.data.getProperty("studytime.P1001")));
		// The server keeps every viewed resource of the course in one comma-separated property.
		// After the page (31001), the quiz (31002) and the picture (31008), it holds all three.
		waitFor(() -> "31001:1,31002:1,31008:1".equals(server.data.getProperty("course.viewed.P1001")));

		// the final challenge opens once the quiz is done
		tap(list, 12);
		// Row 12 is not opened. A dialog names the quiz that has to be completed first.
		assertEquals("Complete \"Inner Planets Quiz\" first.", dialogMessage());
	}

	/**
	 * Builds a resource with title "Resource <id>" and type name "Type <typeId>". Its prerequisite
	 * status is "true", so no row is locked behind another.
	 */
	private static ResourceItem resource(String id, String typeId, String url) {
		ResourceItem item = new ResourceItem();
		item.setId(id);
		item.setResType(typeId);
		item.setResTypeName("Type " + typeId);
		item.setTitle("Resource " + id);
		item.setUrl(url);
		item.setPrerequisiteStatus("true");
		return item;
	}

	/** Section 3199 of course 301 (the server has no statuses for it) with these resources, as CourseSectionActivity passes it. */
	private static Intent section(ResourceItem... items) {
		student();
		CourseSection section = new CourseSection();
		section.setId("3199");
		section.setCourseId("301");
		section.setTitle("Every Kind");
		// The rows follow the order of the arguments, so row i of the list is items[i].
		section.setResources(new ArrayList<ResourceItem>(asList(items)));
		return new Intent(RuntimeEnvironment.getApplication(), CourseResActivity.class).putExtra("section", section);
	}

	@Test
	public void eachKindOfLinkOpensItsPageAndAllButForumAndScormAreTracked() throws Exception {
		String site = "https://wiki.example/Mars";
		String blog = server.url() + "/CLIP/aablogs/bl_viewblog.aspx?bid=12";
		// Resource 4 carries the site URL-encoded, yet it is expected to open the plain site.
		// Resource 10 is an .exe file, and resource 11 is the seminar.
		CourseResActivity activity = resources(section(resource("1", "21", "601"), resource("2", "22", "701"), resource("3", "40", site),
				resource("4", "16", URLEncoder.encode(site, "UTF-8")), resource("5", "11", site), resource("6", "1", "/CLIP/f/sheet.pdf"),
				resource("7", "20", "801"), resource("8", "15", "901"), resource("9", "10", blog), resource("10", "1", "/x/setup.exe"),
				resource("11", "294", "1101")));
		ListView list = list(activity);
		List<String> inApp = asList(UrlBuilder.getActivityUrl(context, "SurveyTake", "601"), UrlBuilder.getActivityUrl(context, "Homework", "701"),
				site, site, UrlBuilder.getWebPageUrl(context, "Lesson_Viewer_WebPage", site),
				UrlBuilder.getFlashdocUrl(context, "Lesson_Viewer_Flashdoc", "6", "301", "course"));
		// Rows 0 to 5 each open inside WebViewActivity, with the URL at the same index of inApp.
		for (int i = 0; i < inApp.size(); i++) {
			Intent page = open(list, i);
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(inApp.get(i), page.getStringExtra("url"));
		}

		// forum and SCORM in the browser, the blog view in a Custom Tab, the seminar's store page (the app is not installed)
		List<String> outside = asList(UrlBuilder.getGatewayUrl(context, "Forum", "801", "301", "3199", "7"), UrlBuilder.getScormUrl(context, "301", "8", "3199"),
				UrlBuilder.getWebPageUrl(context, "Lesson_Viewer_WebPage", blog));
		for (int i = 0; i < outside.size(); i++) {
			// Rows 6, 7 and 8 leave the app as ACTION_VIEW intents whose data is the URL at index
			// i of outside.
			Intent view = open(list, 6 + i);
			assertEquals(asList(Intent.ACTION_VIEW, outside.get(i)), asList(view.getAction(), view.getDataString()));
		}
		assertTrue(outside.get(2).startsWith(server.url()));
		// Row 9, the .exe file, starts nothing; it only shows the unsupported-file toast.
		tap(list, 9);
		assertEquals(activity.getString(R.string.this_file_is_not_supported_on_mobile_app), ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=air.jp.co.vcube.mobile.Seminar", open(list, 10).getDataString());
		// Sending the user to the store finishes the resource screen.
		assertTrue(activity.isFinishing());
		// The ids come out sorted as strings, so "10" and "11" sort before "2". Forum (7) and
		// SCORM (8) are the only ids missing.
		waitFor(() -> "1:1,10:1,11:1,2:1,3:1,4:1,5:1,6:1,9:1".equals(server.data.getProperty("course.viewed.P1001")));
	}

	@Test
	public void aDownloadedFileOpensByItsNameAndATapLaterDecryptsTheKeptCopy() throws Exception {
		// Every media source reports a duration of 60000 ms and no preparation delay, so the audio
		// dialog can play without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		String files = server.url() + "/CLIP/courses/files/";
		CourseResActivity activity = resources(section(resource("1", "1", files + "reading-list.txt"), resource("2", "1", files + "project-brief.docx"),
				resource("3", "1", files + "launch.mp4"), resource("4", "2", files + "moon-pack/moon.png"), resource("5", "1", files + "space-sounds.mp3")));
		ListView list = list(activity);
		Intent text = open(list, 0);
		assertEquals(asList(AppUtils.getAppStoragePath() + "reading-list.txt", "301", "1"),
				asList(text.getStringExtra("path"), text.getStringExtra("les_id"), text.getStringExtra("res_id")));
		Intent document = open(list, 1);
		// A .docx file is handed out through the app's content provider with the type
		// application/msword, not as a file path.
		assertEquals("content://com.telvivan.clip.provider/external/.asknlearn/project-brief.docx application/msword",
				document.getDataString() + " " + document.getType());
		Intent video = open(list, 2);
		assertEquals(asList(AppUtils.getAppStoragePath() + "launch.mp4", "19"), asList(video.getStringExtra("url"), video.getStringExtra("urltype")));

		// a packaged picture: downloaded, then decrypted from its kept copy
		assertEquals(AppUtils.getAppStoragePath() + "moon.png", open(list, 3).getStringExtra("image_uri"));
		waitFor(() -> AppUtils.existsInAppStorage("moon.png_en"));
		assertTrue(new File(AppUtils.getAppStoragePath() + "moon.png").delete());
		assertEquals(AppUtils.getAppStoragePath() + "moon.png", open(list, 3).getStringExtra("image_uri"));
		assertTrue(AppUtils.existsInAppStorage("moon.png"));

		// a sound plays in the dialog from the download folder
		tap(list, 4);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mp_audio_play_btn) != null);
		// The play button reacts to an ACTION_UP touch event. While it plays, the recorder's file
		// is the downloaded mp3 and the button is disabled.
		activity.audioPlayButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(AppUtils.getAppStoragePath() + "space-sounds.mp3", AudioRecorder.getInstance(activity).getAudioFile().getPath());
		assertFalse(activity.audioPlayButton.isEnabled());
		TextView timer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_timer_textview);
		// The prefix matches any time from 00:00:00 to 00:00:09, so the check only needs playback
		// to have begun.
		waitFor(() -> timer.getText().toString().startsWith("Playing: 00:00:0"));
	}

	@Test
	public void theCourseListToastsWhenThereIsNoCourseAndClosesWhenTheRequestFails() {
		// P2001 has no courses on the server. The request succeeds, so the screen shows a toast
		// and stays open.
		prefs().edit().putString("puid", AppUtils.encrypt("P2001")).putString("school_id", AppUtils.encrypt("CLIP")).commit();
		Intent start = new Intent().putExtra("header_title", "Courses").putExtra("course_AutoRefresh_List", true);
		CourseActivity teacher = Robolectric.buildActivity(CourseActivity.class, start).setup().get();
		waitFor(() -> teacher.getString(R.string.there_is_no_course_data).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(teacher.isFinishing());

		// An unknown school makes the request fail. The same start intent is reused, and this time
		// the screen closes.
		prefs().edit().putString("school_id", AppUtils.encrypt("NOSUCHSCHOOL")).commit();
		CourseActivity failed = Robolectric.buildActivity(CourseActivity.class, start).setup().get();
		waitFor(failed::isFinishing);
		assertEquals(failed.getString(R.string.failed_to_get_lesson_data_from_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReloadThatFindsNoCourseEmptiesTheList() throws Exception {
		student();
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class, new Intent().putExtra("header_title", "Courses")
				.putExtra("course_AutoRefresh_List", true)).setup().get();
		NiuListView list = (NiuListView) courses.findViewById(R.id.course_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The puid is switched only after the first load, so the refresh below asks for P2001, who
		// has no courses.
		prefs().edit().putString("puid", AppUtils.encrypt("P2001")).commit();

		// the list is swiped down
		Field refresh = SwipeRefreshLayout.class.getDeclaredField("listener");
		refresh.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) refresh.get(courses.findViewById(R.id.swiperefresh))).onRefresh();
		waitFor(() -> courses.getString(R.string.there_is_no_course_data).equals(ShadowToast.getTextOfLatestToast()));
		// the list lays its rows out again
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		assertEquals(1, list.getCount());
	}

	@Test
	public void theSectionsOrResourcesOfNoCourseSayThereAreNone() {
		student();
		// Built without extras, the section screen has no course, so it shows the no_data_found
		// toast.
		Robolectric.buildActivity(CourseSectionActivity.class).setup();
		assertEquals(context.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());

		CourseResActivity resources = Robolectric.buildActivity(CourseResActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		// The empty-section message is looked for anywhere in the window, and the screen stays
		// open.
		collect(resources.getWindow().getDecorView(), texts);
		assertTrue(texts.contains(context.getString(R.string.sorry_there_is_no_resource_for_this_section)));
		assertFalse(resources.isFinishing());
	}

	@Test
	public void anHourAndAQuarterOnACourseIsKeptAsSeventyFiveMinutes() throws Exception {
		Field store = ProgressStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		ActivityController<CourseSectionActivity> sections = Robolectric.buildActivity(CourseSectionActivity.class, openCourse(2)).setup();
		Field start = CourseSectionActivity.class.getDeclaredField("startTime");
		start.setAccessible(true);
		// startTime is moved 75 × 60 × 1000 = 4,500,000 ms into the past. The duration saved on
		// destroy is expected to be 75, so it is kept in minutes.
		start.setLong(sections.get(), System.currentTimeMillis() - 75 * 60 * 1000);

		sections.pause().stop().destroy();
		SQLiteDatabase database = new DatabaseHelper(context).getReadableDatabase();
		try {
			assertEquals(75, DatabaseUtils.longForQuery(database, "select duration from lesson_track where lesson_id = 301", null));
		} finally {
			database.close();
		}
	}

	@Test
	public void aSectionWithoutResourcesIsListedAndOpensEmpty() {
		// Removing both resource entries of course 302's first section leaves it with none. The
		// label then reads "(0) resource" in the singular.
		server.data.remove("course.302.section.1.1");
		server.data.remove("course.302.section.1.2");
		ListView sections = (ListView) Robolectric.buildActivity(CourseSectionActivity.class, openCourse(1)).setup().get()
				.findViewById(R.id.coursec_listview);

		assertEquals("Eating Well | (0) resource", row(sections, 0));
		assertEquals(0, list(resources(open(sections, 0))).getAdapter().getCount());
	}

	@Test
	public void aSeminarLogsOnWithAPasswordThatHoldsAnAmpersand() throws Exception {
		PackageInfo seminarApp = new PackageInfo();
		seminarApp.packageName = "air.jp.co.vcube.mobile.Seminar";
		// With the seminar app installed, the row opens a logon URL rather than the store page.
		shadowOf(context.getPackageManager()).installPackage(seminarApp);
		server.data.setProperty("user.s1001", "CLIP|sun&moon|P1001|1|Alice Tan");
		CourseResActivity activity = resources(section(resource("11", "294", "1101")));
		// The password containing an ampersand is stored after the resources have loaded, so it is
		// the password used when the row is tapped. The page text proves the logon got through
		// with it.
		prefs().edit().putString("password", AppUtils.encrypt("sun&moon")).commit();

		String url = open(list(activity), 0).getDataString();
		assertTrue(browse(url).contains("Alice Tan joins the live seminar of Our Solar System, Beyond the Planets."));
	}
}
