/*
 * Tests the four levels of the content library (levels, subjects, topics, resources) and what a
 * resource opens. The first test walks down from the main menu, opening each next screen from the
 * intent the tap started. The others start one level directly with an item built by item, as the
 * level above would pass it. Resource tests check row icons, the extras of web-link and video
 * intents, the tracking requests in server.log, and filtering by the search box.
 */
package com.telvivan.wizlearnapp.Activities;

import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.menu;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.open;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.openRow;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.rows;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ContentLibraryTest extends PortalHarness {

	/** An item as the level above passes it on. */
	private static CDT_Content_Android item(String id, String title, String param) {
		CDT_Content_Android item = new CDT_Content_Android();
		item.setID(id);
		item.setTitle(title);
		// The param's contenttype part is what a level forwards when no nearer item sets one.
		item.setParam(param);
		return item;
	}

	/** The drawables of a resource row: its type icon and its tick, or 0 when the tick is hidden. */
	private static String icons(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		ImageView tick = (ImageView) row.findViewById(R.id.res_tick_ico);
		// A hidden tick counts as 0, so a row reads as just its type icon's resource id.
		int tickId = tick.getVisibility() == View.VISIBLE ? shadowOf(tick.getDrawable()).getCreatedFromResId() : 0;
		// Gives "typeId tickId", e.g. R.drawable.mp_vid followed by " 0" for a video with no tick.
		return shadowOf(((ImageView) row.findViewById(R.id.res_type_ico)).getDrawable()).getCreatedFromResId() + " " + tickId;
	}

	@Test
	public void aStudentGoesDownTheLibraryToAWebLinkAndAVideo() throws Exception {
		ContentLevelActivity levels = openRow(menu(), "Content", ContentLevelActivity.class);
		assertEquals(asList("Lower Secondary", "Upper Secondary"), rows(levels, R.id.content_listview));
		tap(levels, R.id.content_listview, 0);
		// Each tap starts the next level's intent, which is opened by hand.
		ContentSubjectActivity subjects = open(ContentSubjectActivity.class, nextStarted());
		assertEquals(asList("Science", "Mathematics"), rows(subjects, R.id.content_listview));
		tap(subjects, R.id.content_listview, 0);
		ContentInfoActivity topics = open(ContentInfoActivity.class, nextStarted());
		assertEquals(asList("Cells", "Forces"), rows(topics, R.id.content_listview));
		tap(topics, R.id.content_listview, 0);
		ContentResourceActivity resources = open(ContentResourceActivity.class, nextStarted());
		assertEquals(asList("Parts of a Cell", "Under the Microscope", "Cell Division"), rows(resources, R.id.conres_listview));

		tap(resources, R.id.conres_listview, 0);
		WebViewActivity page = open(WebViewActivity.class, nextStarted());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The web link's page, fetched straight from the server, shows the signed-in user.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Parts of a Cell</h1><p>Signed in as Alice Tan."));
		}
		tap(resources, R.id.conres_listview, 1);
		Intent video = nextStarted();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		try (InputStream in = new URL(video.getStringExtra("url")).openStream()) {
			// The video URL serves a body of exactly 140 bytes.
			assertEquals(140, in.readAllBytes().length);
		}
	}

	@Test
	public void theResourcesGetTheContentTypeOfTheLevel3ItemsParam() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// Topic T112's stored record is rewritten so its fifth field reads 5, while its subject's
		// param says contenttype=1.
		server.data.setProperty("cdt.T112", "S11|2|0|Forces|5|false|");
		Intent fromSubjects = new Intent(RuntimeEnvironment.getApplication(), ContentInfoActivity.class)
				.putExtra("subject", item("S11", "Science", "node=S11&contenttype=1"));
		ContentInfoActivity topics = open(ContentInfoActivity.class, fromSubjects);
		// The rows are read first, and their value ignored, before the tap.
		rows(topics, R.id.content_listview);

		tap(topics, R.id.content_listview, 1);
		Intent intent = nextStarted();
		// The topic passes on its own content type, 5, not the subject's 1.
		assertEquals("contenttype=5", intent.getStringExtra("content_type"));
		ContentResourceActivity resources = open(ContentResourceActivity.class, intent);
		assertEquals(asList("Pushes and Pulls"), rows(resources, R.id.conres_listview));
		tap(resources, R.id.conres_listview, 0);
		assertEquals("contenttype=5", nextStarted().getStringExtra("content_type"));
		// Opening the resource logs tracking for R1121 with contenttype=5.
		waitFor(() -> server.log.contains("CDT_Tracking_SetAccessByDeviceType puid=P1001_P1001&topicId=R1121&contenttype=5"));
	}

	@Test
	public void resourcesOpenByTypeAndShowTheirState() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		Intent fromTopics = new Intent(RuntimeEnvironment.getApplication(), ContentResourceActivity.class)
				.putExtra("resource", item("T111", "Cells", "node=T111&contenttype=2")).putExtra("content_type", "contenttype=2");
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<ContentResourceActivity> screen = Robolectric.buildActivity(ContentResourceActivity.class, fromTopics).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.conres_listview);
		rows(screen.get(), R.id.conres_listview);
		// The link has no tick; the first video is completed and the second has none.
		assertEquals(R.drawable.link_ico + " 0", icons(list, 0));
		assertEquals(R.drawable.mp_vid + " " + R.drawable.ico_completed, icons(list, 1));
		assertEquals(R.drawable.mp_vid + " 0", icons(list, 2));

		tap(screen.get(), R.id.conres_listview, 0);
		Intent link = nextStarted();
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("Parts of a Cell", link.getStringExtra("type"));
		// The link URL joins the base URL, the content page with the resource id, and the token
		// parameters.
		assertEquals(UrlBuilder.getBaseUrl() + "/CLIP/content/ContentPage.aspx?id=R1111" + UrlBuilder.buildTokenParamUrl(screen.get()),
				link.getStringExtra("url"));
		// Both links and videos ask to be tracked with the level's content type and their resource
		// id.
		assertEquals("true contenttype=2 R1111",
				link.getBooleanExtra("has_track_content", false) + " " + link.getStringExtra("content_type") + " " + link.getStringExtra("topic_id"));

		// The video goes as it is; once it has been opened, the list shown on return marks it in progress.
		tap(screen.get(), R.id.conres_listview, 2);
		Intent video = nextStarted();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("18 Cell Division " + UrlBuilder.getBaseUrl() + "/CLIP/content/microscope.mp4",
				video.getStringExtra("urltype") + " " + video.getStringExtra("resTitle") + " " + video.getStringExtra("url"));
		assertEquals("true contenttype=2 R1113",
				video.getBooleanExtra("has_track_content", false) + " " + video.getStringExtra("content_type") + " " + video.getStringExtra("topic_id"));
		// Two tracking requests have been made, one for the link and one for the video.
		waitFor(() -> server.log.stream().filter(request -> request.startsWith("CDT_Tracking_SetAccess")).count() == 2);
		screen.pause().resume();
		// Resuming reloads the list, and the opened video now shows the in-progress tick.
		waitFor(() -> icons(list, 2).equals(R.drawable.mp_vid + " " + R.drawable.ico_completing));
	}

	@Test
	public void aSearchTypedBeforeTheListComesAndATapOnReturnOpenTheRowsShown() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		Intent fromTopics = new Intent(RuntimeEnvironment.getApplication(), ContentResourceActivity.class)
				.putExtra("resource", item("T111", "Cells", "node=T111&contenttype=2")).putExtra("content_type", "contenttype=2");
		ActivityController<ContentResourceActivity> screen = Robolectric.buildActivity(ContentResourceActivity.class, fromTopics).setup();
		EditText search = (EditText) screen.get().findViewById(R.id.conres_search_edittext);
		// "c" is typed before the list arrives; all three titles contain a c (ignoring case), so
		// all stay.
		search.setText("c");
		assertEquals(asList("Parts of a Cell", "Under the Microscope", "Cell Division"), rows(screen.get(), R.id.conres_listview));

		search.setText("cell");
		// "cell" keeps "Parts of a Cell" and "Cell Division", so row 1 is Cell Division.
		tap(screen.get(), R.id.conres_listview, 1);
		assertEquals("Cell Division", nextStarted().getStringExtra("resTitle"));
		// back from the video, the whole list is shown again
		screen.pause().resume();
		// After resuming, all three rows are back, so row 1 is Under the Microscope.
		waitFor(() -> ((ListView) screen.get().findViewById(R.id.conres_listview)).getAdapter().getCount() == 3);
		tap(screen.get(), R.id.conres_listview, 1);
		assertEquals("Under the Microscope", nextStarted().getStringExtra("resTitle"));
	}
}
