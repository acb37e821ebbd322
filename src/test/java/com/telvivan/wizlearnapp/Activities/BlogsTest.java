/*
 * Robolectric tests for the blog list, the entry chooser and the new-entry screen, run against the
 * harness's portal server. Most tests log in through WebViewActivityTest.loggedIn, start an
 * activity and act on its views, menus or dialogs. They then check either the next started intent
 * or what the server kept in server.data and serves through browse. A posting test calls write,
 * tag, fill, pickPhoto and send in that order. write waits for the tag reply so the tag dialog has
 * rows, and send waits for the screen to finish so the kept entry exists before entry reads it.
 */
package com.telvivan.wizlearnapp.Activities;

import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.menu;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.open;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.openRow;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.rows;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.tap;
import static com.telvivan.wizlearnapp.Activities.StaffDirectoryTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.ShadowMicrophone;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.analytics.Tracker;
import de.hdodenhof.circleimageview.CircleImageView;
import luminous.pick.CustomGalleryActivity;

/**
 * The microphone shadow lets the audio test supply a prepared file as the recording, through
 * ShadowMicrophone.hear.
 */
@Config(shadows = ShadowMicrophone.class)
public class BlogsTest extends PortalHarness {

	/**
	 * Builds the intents, resolves the expected strings, and is cast to WizlearnMainApp to reach
	 * the analytics tracker.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Picks row n of the dialog that shows a list. */
	private static void choose(int n) {
		// Acts on the most recently shown dialog, so it must follow the tap that opened it; n is
		// passed as both position and id, with no row view.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, n, n);
	}

	@Test
	public void aStudentListsTheBlogsThenViewsOneOrWritesInIt() throws IOException {
		// Opens the main menu's "Blog" row; the list loads three blogs.
		BlogActivity blogs = openRow(menu(), "Blog", BlogActivity.class);
		// the blog of type 1 comes first, the others keep the portal's order
		assertEquals(asList("Class 3B Journal | Brian Lee", "Stargazing | Brian Lee", "School News | Brian Lee"), rows(blogs, R.id.blog_listview));
		ListView list = (ListView) blogs.findViewById(R.id.blog_listview);
		// Builds row 1's view afresh from the adapter (null convertView) to reach its owner image.
		ImageView owner = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.blog_type_image);
		assertTrue(owner instanceof CircleImageView);
		// Waits until the image holds a bitmap that was not created from a resource id, which
		// shows the owner's picture has arrived in place of the layout's drawable.
		waitFor(() -> owner.getDrawable() instanceof BitmapDrawable && shadowOf(owner.getDrawable()).getCreatedFromResId() <= 0);

		// Tapping a blog row shows a list dialog; item 1 views the blog, as the URL built for blog
		// 12 confirms.
		tap(blogs, R.id.blog_listview, 1);
		choose(1);
		WebViewActivity page = open(WebViewActivity.class, nextStarted());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(UrlBuilder.buildBlogViewUrl(app, 12), url);
		assertEquals("View the blog - Stargazing", page.getTitle() + " - " + page.getActionBar().getSubtitle());
		// Before any posting, blog 12's page counts two entries.
		assertTrue(browse(url).contains("2 entries</p><article><h2>Mars in the east</h2>"));

		tap(blogs, R.id.blog_listview, 1);
		// Item 0 of the same dialog starts the new-entry screen instead of a page.
		choose(0);
		Intent entry = nextStarted();
		assertEquals(BlogPostActivity.class.getName(), entry.getComponent().getClassName());
		// The blog list passes the category, blog id 12 and title as extras "cate", "bid" and
		// "blogTitle".
		assertEquals("Photo entry 12 Stargazing", entry.getStringExtra("cate") + " " + entry.getIntExtra("bid", 0) + " " + entry.getStringExtra("blogTitle"));
	}

	@Test
	public void aFailedBlogListShowsTheReplyAndCloses() {
		// An unknown user makes the list request fail.
		WebViewActivityTest.loggedIn("P9999", "Nobody");
		BlogActivity blogs = open(BlogActivity.class);
		// The screen finishes itself on failure, so the test waits for that before reading the
		// toast.
		waitFor(blogs::isFinishing);
		// The toast carries the exception's own text as the reply.
		assertEquals("java.lang.IllegalArgumentException: Unknown user P9999", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEntryChooserOpensAPhotoEntryAtOnceAndFromItsRow() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// The chooser is given only a blog id, here 14.
		BlogPostListActivity chooser = open(BlogPostListActivity.class, new Intent(app, BlogPostListActivity.class).putExtra("bid", 14));
		// The chooser starts a photo entry as soon as it opens, before any tap.
		Intent first = nextStarted();
		((ViewGroup) chooser.findViewById(R.id.post_list_item_container)).getChildAt(0).performClick();
		// Both the automatic start and the one from tapping the first row must name blog 14 and
		// the photo category.
		for (Intent entry : asList(first, nextStarted())) {
			assertEquals(BlogPostActivity.class.getName(), entry.getComponent().getClassName());
			assertEquals("Photo entry 14", entry.getStringExtra("cate") + " " + entry.getIntExtra("bid", 0));
		}
	}

	/** The new-entry screen of a blog, as the blog list starts it, or with another category as the chooser's rows do. */
	private BlogPostActivity write(String category, int blogId) {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// The intent carries the same three extras the blog list sends, so any category can be
		// tried.
		Intent intent = new Intent(app, BlogPostActivity.class).putExtra("cate", category).putExtra("bid", blogId).putExtra("blogTitle", "A blog");
		BlogPostActivity screen = Robolectric.buildActivity(BlogPostActivity.class, intent).setup().get();
		// Waits until the screen has asked for the blog's tags, so the tag dialog can list them.
		waitFor(() -> server.log.stream().anyMatch(request -> request.startsWith("BL_GetBlogTags")));
		// Runs 200 ms of the main looper's virtual time so the reply's main-thread handling
		// completes before the test acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return screen;
	}

	/** Opens the tag dialog, taps the rows of these listed tags, types the other tags and presses OK. */
	private static void tag(BlogPostActivity screen, String typed, int... rows) {
		// The add-tag menu item shows a dialog holding the tag list and a text box.
		shadowOf(screen).clickMenuItem(R.id.blog_add_tag);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.tag_listView);
		for (int row : rows) {
			// Unlike choose, this passes the row's view, built by the adapter, with the click.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		((EditText) dialog.findViewById(R.id.tag_dia_et)).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the OK handling reaches the screen's tag group before the test reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(BlogPostActivity screen, String title, String text) {
		((EditText) screen.findViewById(R.id.blog_title)).setText(title);
		((EditText) screen.findViewById(R.id.blog_description)).setText(text);
	}

	/** Picks a photo of the device's pictures in the gallery that the photo item offers. */
	private static void pickPhoto(BlogPostActivity screen) throws IOException {
		// Puts one picture in the device's public pictures folder so the gallery has exactly one
		// item to show.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// Files.copy without options throws if saturn.png already exists, so this helper runs once
		// per test.
		Files.copy(new File("stubs/portal/files/CLIP/courses/files/mars.png").toPath(), new File(pictures, "saturn.png").toPath());
		shadowOf(screen).clickMenuItem(R.id.blog_add_Photo);
		// Option 0 of the photo item's dialog starts the gallery.
		choose(0);
		Intent request = nextStarted();
		// Robolectric does not launch started activities, so the gallery is built by hand from the
		// request intent.
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, request).setup().get();
		((ListView) gallery.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Button1 confirms the single ticked item and sets the gallery's result.
		gallery.findViewById(android.R.id.button1).performClick();
		// Hands that result back to the entry screen for the same request, as a returning gallery
		// would.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
	}

	private static void send(BlogPostActivity screen) {
		// The screen finishes after sending whether or not the server accepted it (the
		// refused-entry test relies on this), so send can always wait for finishing.
		shadowOf(screen).clickMenuItem(R.id.blog_send);
		waitFor(screen::isFinishing);
	}

	/** A kept entry: author, title, text, tags, file type and file name. */
	private String entry(int blogId, int n) {
		// Records are kept under "blog.<id>.entry.<n>"; the limit of -1 keeps trailing empty
		// fields, so an entry with no tags or file still has fields up to index 6.
		String[] entry = server.data.getProperty("blog." + blogId + ".entry." + n).split("\\|", -1);
		// Field 1 is left out of the compared string.
		return String.join("|", entry[0], entry[2], entry[3], entry[4], entry[5], entry[6]);
	}

	@Test
	public void aPhotoEntryWithTwoTagsIsPostedAndTheBlogsPageListsIt() throws IOException {
		BlogPostActivity screen = write("Photo entry", 12);
		// Rows 1 and 2 of blog 12's tags are ticked, and nothing is typed.
		tag(screen, "", 1, 2);
		assertEquals("Stars | Moon", texts(screen.findViewById(R.id.tag_gp)));
		fill(screen, "Saturn tonight", "The rings were clear.");
		pickPhoto(screen);
		// Picking a photo shows the preview container with the chosen image.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.blog_post_pre_view_container).getVisibility());
		assertNotNull(((ImageView) screen.findViewById(R.id.post_item_imageview)).getDrawable());
		send(screen);

		assertEquals(app.getString(R.string.uploaded_successfully), ShadowToast.getTextOfLatestToast());
		// Blog 12 already had two entries, so the new one is entry 3, with both tags comma-joined
		// and the picked file's name.
		assertEquals("s1001|Saturn tonight|The rings were clear.|Stars,Moon|Image|saturn.png", entry(12, 3));
		String photo = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("stubs/portal/files/CLIP/courses/files/mars.png").toPath()));
		assertTrue(browse(UrlBuilder.buildBlogViewUrl(app, 12)).contains("3 entries</p><article><h2>Saturn tonight</h2>"));
		// The page embeds the same bytes as a base64 data URL, so the file reached the server
		// intact.
		assertTrue(browse(UrlBuilder.buildBlogViewUrl(app, 12)).contains("<p>Tags: Stars,Moon</p><img alt=\"saturn.png\" src=\"data:image/png;base64," + photo));
		// Posting leaves a notification behind.
		assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		Tracker tracker = ((WizlearnMainApp) app).getTracker(WizlearnMainApp.AppTracker.APP_TRACKER);
		// The newest hit is read; &cd, &ec, &ea and &el are the Measurement Protocol's
		// screen-name, category, action and label parameters.
		Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
		assertEquals("Blog Native View Post Blog post", hit.get("&cd") + " " + hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el"));
	}

	@Test
	public void typedTagsAreSplitAtCommasAndAddedToTheTickedOnes() {
		BlogPostActivity screen = write("Photo entry", 12);
		// Row 0 gives Planets; the typed text is split at commas but not trimmed.
		tag(screen, "Comets, Meteors", 0);
		// So " Meteors" keeps its leading space, which shows as the double space after the
		// separator.
		assertEquals("Planets | Comets |  Meteors", texts(screen.findViewById(R.id.tag_gp)));

		// The clear-tag menu item empties the tag group.
		shadowOf(screen).clickMenuItem(R.id.blog_clear_tag);
		assertEquals("", texts(screen.findViewById(R.id.tag_gp)));
	}

	@Test
	public void aFailedTagRequestLeavesTheDialogForTypedTags() {
		// Blog 99's tag request fails.
		BlogPostActivity screen = write("Photo entry", 99);
		tag(screen, "Comets");
		// The dialog still opens, with an empty list.
		assertEquals(0, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tag_listView)).getAdapter().getCount());
		// A typed tag is still added without any listed tags.
		assertEquals("Comets", texts(screen.findViewById(R.id.tag_gp)));
	}

	@Test
	public void aFailedTagRequestEndsItsLoadingAndSaysSo() {
		BlogPostActivity screen = write("Photo entry", 99);
		// Failure hides the tags progress bar.
		waitFor(() -> screen.findViewById(R.id.blog_tags_pb).getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.loading_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheEntryScreenOffersNoMenuForTheViewsItLeftOut() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// Without an active network the screen is built offline, and here without a blog title.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BlogPostActivity screen = Robolectric.buildActivity(BlogPostActivity.class,
				new Intent(app, BlogPostActivity.class).putExtra("cate", "Photo entry").putExtra("bid", 12)).setup().get();
		// A PopupMenu only supplies an empty Menu to inflate into, since the test calls
		// onCreateOptionsMenu itself.
		Menu menu = new PopupMenu(screen, screen.findViewById(R.id.blog_title)).getMenu();
		screen.onCreateOptionsMenu(menu);
		// Offline, the menu has no add-tag item.
		assertNull(menu.findItem(R.id.blog_add_tag));
	}

	private static void touch(BlogPostActivity screen, int button) {
		// The audio buttons are driven by a touch-up event at 0,0 with no matching down, not by
		// performClick.
		screen.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aTextEntrySendsNoFileAndAnAudioEntrySendsItsRecording() throws IOException {
		BlogPostActivity text = write("Text entry", 14);
		fill(text, "Museum trip", "We saw <dinosaurs> & fossils.");
		send(text);
		// Angle brackets and the ampersand are kept HTML-escaped; the tag, type and file fields
		// stay empty.
		assertEquals("s1001|Museum trip|We saw &lt;dinosaurs&gt; &amp; fossils.|||", entry(14, 1));

		// Storage is marked mounted, and every clip reports a 3000 ms duration.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		File clip = File.createTempFile("clip", ".3gp");
		// The temp file's bytes become what the microphone shadow hands over as the recording.
		ShadowMicrophone.hear(Files.write(clip.toPath(), "our class song".getBytes(StandardCharsets.UTF_8)).toFile());
		BlogPostActivity audio = write("Audio entry", 14);
		touch(audio, R.id.audio_record_btn);
		// While recording, both play and record are disabled.
		assertFalse(audio.findViewById(R.id.audio_play_btn).isEnabled() || audio.findViewById(R.id.audio_record_btn).isEnabled());
		touch(audio, R.id.audio_stop_btn);
		touch(audio, R.id.audio_play_btn);
		// During playback, stop is enabled.
		assertTrue(audio.findViewById(R.id.audio_stop_btn).isEnabled());
		// the clip ends and the buttons are back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// After 4 s of looper time, longer than the 3000 ms clip, play is enabled again and stop
		// disabled.
		assertTrue(audio.findViewById(R.id.audio_play_btn).isEnabled() && !audio.findViewById(R.id.audio_stop_btn).isEnabled());
		fill(audio, "Our song", "");
		send(audio);

		// The text entry above was blog 14's entry 1, so the audio entry is entry 2.
		String[] entry = server.data.getProperty("blog.14.entry.2").split("\\|", -1);
		// Field 5 is the type and field 6 the recorder's own file name.
		assertEquals("Audio|" + audio.audioRecorder.getAudioFile().getName(), entry[5] + "|" + entry[6]);
		// Field 7 holds the recorded bytes as an octet-stream data URL.
		assertEquals("data:application/octet-stream;base64," + Base64.getEncoder().encodeToString("our class song".getBytes(StandardCharsets.UTF_8)), entry[7]);
	}

	@Test
	public void theClearButtonDropsThePickedPhoto() throws IOException {
		// A video entry can still pick a photo through the same gallery path.
		BlogPostActivity screen = write("Video entry", 14);
		pickPhoto(screen);
		screen.findViewById(R.id.image_clear_btn).performClick();
		// The clear button hides the container holding the picked file.
		assertEquals(View.GONE, screen.findViewById(R.id.add_n_show).getVisibility());
		fill(screen, "No photo after all", "");
		send(screen);
		// The entry is sent as entry 1 of blog 14 with no tags, type or file.
		assertEquals("s1001|No photo after all||||", entry(14, 1));
	}

	@Test
	public void aRefusedEntryShowsUploadFailed() {
		// Blog 13 refuses new entries.
		BlogPostActivity screen = write("Text entry", 13);
		fill(screen, "News", "May I?");
		send(screen);
		assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
		// Blog 13 keeps no entry 2.
		assertNull(server.data.getProperty("blog.13.entry.2"));
	}
}
