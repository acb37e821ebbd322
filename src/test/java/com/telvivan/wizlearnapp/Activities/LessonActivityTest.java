/*
 * Robolectric tests of the lesson list screen, run against the harness's server, whose data
 * properties shape its answers and whose log records each request. Each test first drops the
 * shared ProgressStore and stores an encrypted user id and school in the preferences. It then
 * builds LessonActivity with open(), which waits until the list or both project tabs are filled.
 * names() reads the lesson titles from a list and tap() captures the intent a row tap starts.
 * Together they cover the plain lesson list, the assigned and preview tabs of mobile projects, and
 * the fallback to saved lessons with no network.
 */
package com.telvivan.wizlearnapp.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LessonActivityTest extends PortalHarness {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The store is the app's one instance, which would outlive this test's application. */
	@Before
	public void newStore() throws Exception {
		// Nulling the private static field by reflection drops any store kept from an earlier
		// test, so saved lessons and its dirty flag do not carry over.
		Field store = ProgressStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
	}

	/**
	 * Both values go in encrypted with AppUtils.encrypt, as the app reads them, and commit()
	 * writes them before the activity under test is built.
	 */
	static void student(String puid) {
		prefs().edit().putString("puid", AppUtils.encrypt(puid)).putString("school_id", AppUtils.encrypt("CLIP")).commit();
	}

	/** LessonActivity once its list is shown. */
	static LessonActivity open(Intent intent) {
		LessonActivity activity = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
		// In list mode a count above 1 means at least one lesson beside row 0, and a toast covers
		// the paths that show no lessons. In project mode both tab fragments must exist and the
		// second must have its adapter.
		waitFor(() -> !activity.isMp ? ((AdapterView<?>) activity.findViewById(R.id.lesson_listview)).getCount() > 1
				|| ShadowToast.shownToastCount() > 0 : activity.projectFragments.size() == 2 && activity.projectFragments.get(1).adapter != null);
		return activity;
	}

	/**
	 * Position 0 is skipped because it is no Lesson row; a tap on it refreshes the list, as the
	 * project test shows.
	 */
	static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < list.getCount(); i++) {
			names.add(((Lesson) list.getItemAtPosition(i)).getTitle());
		}
		return names;
	}

	/** The intent of a tap on a row. */
	static Intent tap(AdapterView<?> list, int position) {
		// getView builds a real row view for the click even if the list has not been laid out, and
		// nextStarted() gives the intent that the tap started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted();
	}

	static Intent mobileProjects() {
		// The is_mp extra makes open() wait on the two project tabs instead of the plain list.
		return new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class).putExtra("is_from_pn", true).putExtra("is_mp", true);
	}

	@Test
	public void theLessonsRowListsThePermittedLessonsAndATapOpensOne() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, logIn("s1001", "student123", false)).setup().get();
		// Row 1 of the menu is only tapped once permissions and the lesson-rename check have
		// loaded.
		waitFor(() -> menu.permissionLoaded && menu.lessonRenameChecked);
		ListView rows = (ListView) menu.findViewById(R.id.menu_listview);
		rows.performItemClick(null, 1, 1);
		LessonActivity lessons = open(nextStarted());

		AdapterView<?> list = (AdapterView<?>) lessons.findViewById(R.id.lesson_listview);
		assertEquals(asList("Poetry Workshop", "Map Reading", "Fractions and Decimals"), names(list));
		// Row 3 is the third title, "Fractions and Decimals"; its 13 resources travel inside the
		// parcelable Lesson extra.
		Intent lesson = tap(list, 3);
		assertEquals(LessonSubActivity.class.getName(), lesson.getComponent().getClassName());
		assertFalse(lesson.getBooleanExtra("is_mp", true));
		assertEquals(13, ((Lesson) lesson.getParcelableExtra("lesson")).getResources().size());

		shadowOf(lessons).clickMenuItem(R.id.lesson_mp_icon);
		assertTrue(nextStarted().getBooleanExtra("is_mp", false));
	}

	@Test
	public void mobileProjectsAreAssignedOrInPreviewAndARefreshListsThemOnce() {
		student("P1001");
		LessonActivity projects = open(mobileProjects());
		// Tab 0 holds the assigned projects and tab 1 those in preview.
		AdapterView<?> assigned = projects.projectFragments.get(0).listView;
		AdapterView<?> preview = projects.projectFragments.get(1).listView;
		assertEquals(asList(asList("Science Fair Project"), asList("Community Garden Journal")), asList(names(assigned), names(preview)));
		Intent project = tap(assigned, 1);
		assertTrue(project.getBooleanExtra("is_mp", false));
		// isOptional() is what tells the two apart: false from the assigned tab, true from the
		// preview tab.
		assertFalse(((Lesson) project.getParcelableExtra("lesson")).isOptional());
		assertTrue(((Lesson) tap(preview, 1).getParcelableExtra("lesson")).isOptional());

		// pulled down, the tabs are filled anew
		assigned.performItemClick(null, 0, 0);
		// A new ListView in tab 0 shows the fragment was rebuilt, and the single title asserted
		// next shows the refresh did not append a second copy.
		waitFor(() -> projects.projectFragments.get(0).listView != assigned && projects.projectFragments.get(1).adapter != null);
		assertEquals(asList("Science Fair Project"), names(projects.projectFragments.get(0).listView));

		// the projects a teacher made are previews
		server.data.setProperty("lesson.assigned.P2001", "206,207");
		student("P2001");
		LessonActivity teacher = open(mobileProjects());
		assertEquals(asList(asList(), asList("Science Fair Project", "Community Garden Journal")),
				asList(names(teacher.projectFragments.get(0).listView), names(teacher.projectFragments.get(1).listView)));
	}

	@Test
	public void withoutNetworkTheSavedLessonsAreShown() {
		student("P1001");
		open(new Intent(context, LessonActivity.class));
		// The network is only cut once the store's dirty flag is clear, that is, once the first
		// visit's lessons have been saved.
		waitFor(() -> !ProgressStore.getInstance(context).dirty);
		// A null active network makes the device offline, and the cleared log lets any later
		// request show up.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.log.clear();

		LessonActivity offline = open(new Intent(context, LessonActivity.class));
		AdapterView<?> list = (AdapterView<?>) offline.findViewById(R.id.lesson_listview);
		assertEquals(asList("Poetry Workshop", "Map Reading", "Fractions and Decimals"), names(list));
		// A refresh tap on row 0 while offline must not reach the server: the log stays empty
		// after the main looper runs.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.log.isEmpty());

		// with nothing saved
		ProgressStore.getInstance(context).clearTables();
		open(new Intent(context, LessonActivity.class));
		assertEquals(context.getString(R.string.sorry_no_lesson_resources), ShadowToast.getTextOfLatestToast());
	}
}
