/*
 * Tests how ProgressStore turns the server's lesson list into Lesson and Resource objects and
 * stores them in SQLite. Before each test the student and school are stored encrypted, and the raw
 * list is fetched once over HttpClient so each test can parse the same reply. Parsing filters and
 * orders the lessons. When asked to sync, it sets the dirty flag and writes in the background,
 * calling a listener when it finishes. Later reads come from the database, split into mobile
 * projects and other lessons.
 */
package com.telvivan.wizlearnapp.Objects;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class ProgressStoreTest extends PortalHarness {

	private final Context context = RuntimeEnvironment.getApplication();
	private ProgressStore store;
	private String reply;

	@Before
	public void fetchTheStudentsLessons() {
		prefs().edit().putString("puid", AppUtils.encrypt("P1001")).putString("school_id", AppUtils.encrypt("CLIP")).commit();
		// The URL built next reads the puid and school id from preferences, so they must be
		// committed before this.
		store = ProgressStore.getInstance(context);
		List<String> body = new ArrayList<String>();
		new HttpClient().get(UrlBuilder.buildLessonListUrl(context), new ResponseHandler() {
			@Override
			protected void handleSuccessMessage(String lessons) {
				body.add(lessons);
			}
		});
		// The response handler runs asynchronously; the reply is taken only once the list has been
		// filled.
		waitFor(() -> !body.isEmpty());
		reply = body.get(0);
	}

	private static List<String> ids(List<Lesson> lessons) {
		List<String> ids = new ArrayList<String>();
		for (Lesson lesson : lessons) {
			ids.add(lesson.getLessonId());
		}
		return ids;
	}

	@Test
	public void mobileProjectsAndPermittedLessonsAreKeptNewestFirst() {
		// Passing false parses without saving, so dirty stays false.
		ArrayList<Lesson> lessons = store.parseLessons(reply, false);

		// 204 is not permitted and 205 is a desktop project; 207 is a mobile project in preview, kept all the same
		assertEquals(asList("206", "207", "202", "203", "201"), ids(lessons));
		assertFalse(store.dirty);
		// Index 4 is lesson 201, the last of the expected order.
		Lesson fractions = lessons.get(4);
		assertEquals(asList("Fractions and Decimals", "<p>Write a fraction as a decimal and back.</p>", "Brian Lee", "P2001", "lesson",
				"<p>Convert fractions and decimals.</p>", "40"), asList(fractions.getTitle(), fractions.getDescription(), fractions.getCreatorName(),
				fractions.getCreatorPuid(), fractions.getMode(), fractions.getObjective(), "" + fractions.getDuration()));
		assertEquals("mobileproject", lessons.get(0).getMode());
		assertEquals(7, lessons.get(1).getPrerequisites().get(0).getType());
		assertEquals("2098-01-01T00:00:00", lessons.get(2).getPrerequisites().get(0).getStartDate());
		// A lesson with no resources gives null, not an empty list.
		assertNull(lessons.get(3).getResources());

		List<String> resources = new ArrayList<String>();
		for (Resource resource : fractions.getResources()) {
			resources.add(resource.getId() + " " + resource.getType() + " " + resource.isDownloadable());
		}
		// Only some file resources are downloadable: 20104, 20105, 20112 and 20113, but not 20103.
		assertEquals(asList("20101 web false", "20102 quiz false", "20103 file false", "20104 file true", "20105 file true",
				"20106 survey false", "20107 homework false", "20108 forum false", "20109 scorm false", "20110 link folder false",
				"20111 wiki false", "20112 file true", "20113 file true"), resources);
		// File URLs are the server address, then the school id, then the lesson file path.
		assertEquals(server.url() + "/CLIP/lessons/files/number-line.png", fractions.getResources().get(3).getUrl());

		// An empty reply gives null rather than an empty list.
		assertNull(store.parseLessons("", false));
	}

	@Test
	public void lessonsParsedToSyncAreSavedForUseWithoutNetwork() {
		// An array lets the listener lambda record a result the test can poll.
		boolean[] synced = { false };
		// The listener counts the sync as done only once dirty has been cleared.
		store.setListener(() -> synced[0] = !store.dirty);

		store.parseLessons(reply, true);
		// Parsing with sync true marks the store dirty at once, while the write runs in the
		// background.
		assertTrue(store.dirty);
		waitFor(() -> synced[0]);

		// Loading with false returns only the non-mobile lessons, in the same newest-first order.
		ArrayList<Lesson> lessons = store.loadLessons(false);
		assertEquals(asList("202", "203", "201"), ids(lessons));
		Lesson fractions = lessons.get(2);
		assertEquals(asList("Fractions and Decimals", "Brian Lee", "P2001"), asList(fractions.getTitle(), fractions.getCreatorName(),
				fractions.getCreatorPuid()));
		List<String> resources = new ArrayList<String>();
		for (Resource resource : fractions.getResources()) {
			resources.add(resource.getId() + " " + resource.getTypeId() + " " + resource.isDownloadable());
		}
		// After the round trip, each resource carries a numeric type id instead of a type name;
		// for example every file maps to 1 and quiz to 18.
		assertEquals(asList("20101 10 false", "20102 18 false", "20103 1 false", "20104 1 true", "20105 1 true", "20106 21 false",
				"20107 22 false", "20108 20 false", "20109 15 false", "20110 210 false", "20111 40 false", "20112 1 true", "20113 1 true"), resources);
		assertEquals(1, fractions.getPrerequisites().get(0).getPermission());

		assertEquals(asList("206", "207"), ids(store.loadLessons(true)));
		// a lesson read for a push leaves the list as it was
		assertEquals("Map Reading", store.getLesson("203").getTitle());
		assertEquals(asList("206", "207"), ids(store.getLessons()));
	}

	@Test
	public void aLessonWithoutAnEstimatedDurationIsListedWithNone() {
		// The regex turns every duration element into an empty one; the lessons are still listed,
		// each with duration 0.
		ArrayList<Lesson> lessons = store.parseLessons(reply.replaceAll("<Estimated_Duration>[^<]*</Estimated_Duration>",
				"<Estimated_Duration />"), false);

		assertEquals(asList("206", "207", "202", "203", "201"), ids(lessons));
		assertEquals(0, lessons.get(4).getDuration());
	}

	@Test
	public void twoLessonsSavedAtOnceAreBothKept() {
		// A separate instance is used, and its tables are cleared so the row counts below start at
		// zero.
		ProgressStore saving = new ProgressStore(context);
		saving.clearTables();
		List<Lesson> opened = new ArrayList<Lesson>();
		for (int id = 901; id <= 902; id++) {
			Lesson lesson = new Lesson();
			lesson.setId("" + id);
			lesson.setStartDate(new Date());
			lesson.setResources(new ArrayList<Resource>());
			lesson.setPrerequisites(new ArrayList<Permission>());
			// Ids are id * 1000 + i, for example 901000 to 901099 for lesson 901, so no resource
			// or permission id is shared between the two lessons.
			for (int i = 0; i < 100; i++) {
				Resource resource = new Resource();
				resource.setId("" + (id * 1000 + i));
				resource.setLessonId("" + id);
				lesson.getResources().add(resource);
				Permission permission = new Permission();
				permission.setId("" + (id * 1000 + i));
				permission.setLessonId("" + id);
				lesson.getPrerequisites().add(permission);
			}
			opened.add(lesson);
		}
		// The two saves run back to back without waiting, so their background writes overlap.
		saving.saveLesson(opened.get(0));
		saving.saveLesson(opened.get(1));

		// Both lessons must be fully stored: 2 lessons, 100 resources and 100 permissions each.
		waitFor(() -> countRows("lesson") == 2 && countRows("resource") == 200 && countRows("permission") == 200);
	}
}
