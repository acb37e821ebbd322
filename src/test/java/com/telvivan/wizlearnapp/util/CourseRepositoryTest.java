/*
 * Tests CourseRepository against the seeded server: how it parses the course list, how it mirrors
 * that list into the SQLite tables, and how it applies the user's resource statuses. The @Before
 * step writes an encrypted puid and school id into the preferences, as a login would, so the URL
 * builders address user P1001 of school CLIP. fetch() makes a real GET through the app's
 * HttpClient. loadCourses() waits for the sync listener, so the tables are written before any
 * query. rows() flattens query results into strings joined by "|".
 */
package com.telvivan.wizlearnapp.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivan.wizlearnapp.Objects.CourseSection;
import com.telvivan.wizlearnapp.Objects.ResourceItem;
import com.telvivan.wizlearnapp.Objects.Task;
import com.telvivan.wizlearnapp.PortalHarness;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class CourseRepositoryTest extends PortalHarness {

	private final Context context = RuntimeEnvironment.getApplication();
	private CourseRepository repository;

	@Before
	public void logInAsStudent() {
		// The values are encrypted because the app reads them back through AppUtils' decryption.
		prefs().edit().putString("puid", AppUtils.encrypt("P1001")).putString("school_id", AppUtils.encrypt("CLIP")).commit();
		repository = CourseRepository.getInstance(context);
	}

	/** The body of a GET, as the course screens receive it. */
	static String fetch(String url) {
		// The list carries the reply out of the anonymous handler. Only success is handled, so a
		// failed request ends in waitFor's "timed out" after 10 seconds.
		List<String> body = new ArrayList<String>();
		new HttpClient().get(url, new ResponseHandler() {
			@Override
			protected void handleSuccessMessage(String reply) {
				body.add(reply);
			}
		});
		waitFor(() -> !body.isEmpty());
		return body.get(0);
	}

	/** Parses the user's courses as CourseActivity does, and waits until SaveCoursesTask has mirrored them. */
	private ArrayList<Task> loadCourses() {
		// A one-element array, because the lambda can only change a variable's content, not the
		// variable itself.
		boolean[] saved = { false };
		// The listener is set before parsing, so the signal that the mirroring is done cannot come
		// before anything listens for it.
		repository.setSyncListener(() -> saved[0] = true);
		ArrayList<Task> courses = repository.parseCourses(fetch(UrlBuilder.buildCoursesAssignedUrl(context)));
		waitFor(() -> saved[0]);
		return courses;
	}

	@Test
	public void theCoursesComeNewestFirstEachWithItsOwnFields() {
		ArrayList<Task> courses = loadCourses();

		// Newest first: course 302 comes before 301.
		assertEquals(2, courses.size());
		Task solar = courses.get(1);
		assertEquals("302", courses.get(0).getId());
		assertTrue(courses.get(0).isCompleted());
		// the course's own ID, Title and Description, not those of the sections and resources inside it
		assertEquals(asList("301", "Our Solar System", "<p>Planets, moons and the Sun in six weeks.</p>", "P2001", "Brian Lee",
				"CLIP/photos/P2001.png", "40"), asList(solar.getId(), solar.getTitle(), solar.getDescription(), solar.getCreatorPuid(),
				solar.getCreatorName(), solar.getCreatorAvatar(), solar.getProgress()));
		assertEquals(AppUtils.parseDate("2024-03-04T09:00:00"), solar.getCreateDate());
		assertFalse(solar.isCompleted());
		assertEquals("2030-06-30T23:59:59", solar.getPermissions().get(0).getEndDate());

		CourseSection inner = solar.getItems().get(0);
		// Section fields are compared as strings; the order of the first section is "1".
		assertEquals(asList("3101", "301", "The Inner Planets", "1"), asList(inner.getSectionId(), inner.getCourseId(), inner.getName(),
				inner.getOrder()));
		// The first section holds 13 of the 19 resources that are counted in the table below.
		assertEquals(13, inner.getResources().size());
		ResourceItem quiz = inner.getResources().get(1);
		assertEquals(asList("31002", "3101", "18", "Quiz", "501"), asList(quiz.getResourceId(), quiz.getSectionId(), quiz.getTypeId(),
				quiz.getTypeName(), quiz.getUrl()));
		assertEquals("Beyond the Planets", solar.getItems().get(1).getTitle());
	}

	@Test
	public void theCoursesAreMirroredIntoTheTablesAndARefreshReplacesThem() throws Exception {
		// the picture of Mars was downloaded before
		File mars = new File(AppUtils.getFilePath("mars.png"));
		mars.getParentFile().mkdirs();
		assertTrue(mars.createNewFile());

		// The list is loaded twice, so the counts below show that a refresh replaces the rows
		// instead of adding to them.
		loadCourses();
		loadCourses();

		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		try {
			// is_preview is 1 for course 302, the completed one, and 0 for course 301.
			assertEquals(asList("301|Our Solar System|Brian Lee|P2001|0|40", "302|Healthy Living|Brian Lee|P2001|1|100"),
					rows(db, "select id, title, creator_name, creator_puid, is_preview, Progress from course order by id"));
			assertEquals(asList("3101|301|The Inner Planets|1|0", "3102|301|Beyond the Planets|2|0", "3201|302|Eating Well|1|0"),
					rows(db, "select id, course_id, title, section_order, is_hidden from section order by id"));
			assertEquals(19, rows(db, "select id from section_res").size());
			// A NULL description is read as null and written as "null". Resource 31008, the Mars
			// picture created above, is marked as downloaded (1).
			assertEquals(asList("31001|An overview page|0", "31008|null|1", "31011|null|0"),
					rows(db, "select id, description, is_downloaded_file from section_res where id in (31001, 31008, 31011) order by id"));
			// one row per permission, however often the list is refreshed
			assertEquals(asList("3011|301|1|2030-06-30T23:59:59", "3021|302|1|2024-06-30T23:59:59"),
					rows(db, "select id, course_id, permission, end_date from permission_course order by id"));
		} finally {
			db.close();
		}
	}

	@Test
	public void theUsersStatusesMarkTheSectionsResourcesAndGateOneNotYetOpen() {
		// Index 1 is course 301, since the newest comes first, and its first section is 3101.
		CourseSection inner = loadCourses().get(1).getItems().get(0);

		repository.applyResourceStatus(fetch(UrlBuilder.getResourceStatusUrl(context, "301", "3101")), inner);

		List<String> marks = new ArrayList<String>();
		for (ResourceItem item : inner.getResources()) {
			// The access status is "true" when the resource is open, or else a message that names
			// the prerequisite.
			marks.add(item.getStatus() + "|" + item.getAccessStatus());
		}
		assertEquals("Completed|true", marks.get(0));
		assertEquals("Incomplete|true", marks.get(1));
		assertEquals("Submitted|true", marks.get(3));
		assertEquals("Pass|true", marks.get(5));
		assertEquals("Not attempted|true", marks.get(7));
		// Resource 12 stays closed until the quiz it names is completed.
		assertEquals("Not attempted|Complete \"Inner Planets Quiz\" first.", marks.get(12));
		assertTrue(inner.getResources().get(7).isDownloadable());
		assertFalse(inner.getResources().get(6).isDownloadable());

		// CourseResActivity's stand-in reply when the request fails names no resource: nothing changes
		repository.applyResourceStatus("<ArrayOfObjCRResourceStatus><ObjCRResourceStatus><PUID>0</PUID><CourseID>0</CourseID>"
				+ "<ResourceID>0</ResourceID><ResourceTypeID>0</ResourceTypeID><Status></Status><PrerquisitiesStatus></PrerquisitiesStatus>"
				+ "</ObjCRResourceStatus></ArrayOfObjCRResourceStatus>", inner);
		// The first resource keeps the status it got from the real reply.
		assertEquals("Completed|true", inner.getResources().get(0).getStatus() + "|" + inner.getResources().get(0).getAccessStatus());
	}

	@Test
	public void aStatusReplyThatIsNoXmlLeavesTheStatusesAsTheyWere() {
		// The section is built by hand, so this test needs no course list from the server.
		ResourceItem page = new ResourceItem();
		page.setId("31001");
		page.setStatus("Completed");
		CourseSection section = new CourseSection();
		section.setResources(new ArrayList<ResourceItem>(asList(page)));

		// A reply that is not XML must not clear or change any status.
		repository.applyResourceStatus("Service Unavailable", section);

		assertEquals("Completed", page.getStatus());
	}

	/**
	 * Runs the query and joins each row's columns with "|", so that "id|title" compares as a
	 * single string; a NULL column shows as "null".
	 */
	static List<String> rows(SQLiteDatabase db, String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.append(i == 0 ? "" : "|").append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}
}
