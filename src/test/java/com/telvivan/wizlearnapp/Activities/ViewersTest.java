/*
 * Tests the viewers of downloaded files against the portal server from PortalHarness. Each test
 * logs in through the shared prefs and copies a portal attachment into app storage with plainCopy.
 * It then starts a viewer with intent extras and waits until the server's request log or its data
 * properties show the study time and content tracking. Other tests check the analytics hit from
 * TrackingHelper, the action bar timing in landscape, and the toast shown for a video with no
 * link.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.Tracker;
import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.FileCipher;
import com.telvivan.wizlearnapp.util.TrackingHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The viewers of downloaded files and what they report: study time, and the usage tracking of content. */
public class ViewersTest extends PortalHarness {

	/** A decrypted copy in the download folder, beside its encrypted one, as a viewer gets it. */
	private static String plainCopy(String name) throws Exception {
		File file = new File(AppUtils.getAppStoragePath() + name);
		// Creates the download folder first, because Files.write fails when a parent directory is
		// missing.
		file.getParentFile().mkdirs();
		// ISO-8859-1 turns each char from 0 to 255 back into a single byte, so a binary file such
		// as a png or mp4 keeps its bytes.
		Files.write(file.toPath(), browse(System.getProperty("portal.base.url") + "/CLIP/attachments/101/" + name).getBytes("ISO-8859-1"));
		FileCipher.encrypt(file.getPath(), RuntimeEnvironment.getApplication());
		// The plain path is returned, and this is what the viewers receive in their extras.
		return file.getPath();
	}

	private boolean logged(String request) {
		// The match uses startsWith on each logged line, so the request name and its leading
		// parameters must match exactly, while later parameters can be anything.
		return server.log.stream().anyMatch(line -> line.startsWith(request));
	}

	@Test
	public void aLessonVideoPlaysIsTrackedDeletesItsCopyOnPauseAndSendsItsStudyTime() throws Exception {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		String path = plainCopy("highlights.mp4");
		ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class, new Intent()
				.putExtra("url", path).putExtra("urltype", "19").putExtra("les_id", "7").putExtra("res_id", "70").putExtra("is_lesson", true)
				.putExtra("has_track_content", true).putExtra("topic_id", "T1").putExtra("content_type", "type=Video")).setup();
		VideoView view = (VideoView) video.get().findViewById(R.id.content_videoview);
		assertEquals(path, shadowOf(view).getVideoURIString());
		// The completion listener is called with a null player, so it must not touch its argument.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		waitFor(() -> logged("CDT_Tracking_SetStatusByDeviceType puid=P1001_P1001"));

		// Pause alone must delete the decrypted copy and finish the screen, before stop and
		// destroy are run.
		video.pause();
		assertFalse(new File(path).exists());
		assertTrue(video.get().isFinishing());
		video.stop().destroy();
		// With is_lesson true the record starts with lesson, followed by les_id 7 and res_id 70
		// from the extras.
		waitFor(() -> "lesson,7,70,0".equals(server.data.getProperty("studytime.P1001")));
		waitFor(() -> server.data.getProperty("tracking.P1001", "").contains("session:{firstAccess="));
		// The topic and content type come from the topic_id and content_type extras.
		assertTrue(server.data.getProperty("tracking.P1001").contains("topicId=T1, type=Video}"));
	}

	@Test
	public void aCourseImageShowsMovesUnderAFingerAndSendsItsStudyTime() throws Exception {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// There is no is_lesson extra here, so the study time at the end is filed as course, 5,
		// 50.
		ActivityController<ZoomImageActivity> zoom = Robolectric.buildActivity(ZoomImageActivity.class, new Intent()
				.putExtra("image_uri", plainCopy("field-map.png")).putExtra("les_id", "5").putExtra("res_id", "50")).setup();
		ImageView image = (ImageView) zoom.get().findViewById(R.id.zoom_image);
		assertNotNull(image.getDrawable());

		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A finger going down at (10,10) and moving to (40,30) drags the image by 40−10=30 across
		// and 30−10=20 down, which is the translation the matrix must hold.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
		Matrix moved = new Matrix();
		moved.setTranslate(30, 20);
		assertEquals(moved, image.getImageMatrix());

		zoom.pause().stop().destroy();
		// Destroy is what sends the study time, so the whole lifecycle is run before waiting.
		waitFor(() -> "course,5,50,0".equals(server.data.getProperty("studytime.P1001")));
	}

	@Test
	public void aTextFileShowsAndALessonPageSendsItsReadingTimeAndContentSession() throws Exception {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		String path = plainCopy("programme.txt");
		TextReadActivity text = Robolectric.buildActivity(TextReadActivity.class, new Intent().putExtra("path", path)).setup().get();
		// The text is loaded off the main thread, so the test polls until the view starts with the
		// file's first words.
		waitFor(() -> ((TextView) text.findViewById(R.id.read_text_tv)).getText().toString().startsWith("Sports Day programme"));

		// A WebViewActivity with is_lesson also reports study time, as lesson,8,80, and a session
		// carrying topic T2.
		Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", server.url()).putExtra("type", "Quiz")
				.putExtra("les_id", "8").putExtra("res_id", "80").putExtra("is_lesson", true).putExtra("has_track_content", true)
				.putExtra("topic_id", "T2").putExtra("content_type", "type=Web")).setup().pause().stop().destroy();
		waitFor(() -> "lesson,8,80,0".equals(server.data.getProperty("studytime.P1001")));
		waitFor(() -> server.data.getProperty("tracking.P1001", "").contains("topicId=T2, type=Web"));
	}

	@Test
	public void trackingSendsAccessAndGivesEventsToAnalytics() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		TrackingHelper.getInstance().trackAccess("CLIP", "P1001", "T3", "type=Audio");
		// The access record lists its fields in name order: paramType, puid, topicId, type.
		waitFor(() -> server.data.getProperty("tracking.P1001", "").startsWith("access:{paramType=android, puid=P1001, topicId=T3, type=Audio}"));

		Bundle event = new Bundle();
		event.putString("cate_id", "Native View");
		TrackingHelper.getInstance().logEvent(RuntimeEnvironment.getApplication(), "Announcement", event);
		Tracker tracker = ((WizlearnMainApp) RuntimeEnvironment.getApplication()).getTracker(WizlearnMainApp.AppTracker.APP_TRACKER);
		// The last hit in the tracker's list is the one logEvent just added.
		Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
		// In the Analytics hit, &t is the hit type, &ec is the event category taken from cate_id,
		// and &cd is the screen name taken from the event name.
		assertEquals("event Native View Announcement", hit.get("&t") + " " + hit.get("&ec") + " " + hit.get("&cd"));
	}

	@Test
	public void aTapOnAVideoInLandscapeShowsTheBarForThreeSeconds() throws Exception {
		ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class, new Intent()
				.putExtra("url", plainCopy("highlights.mp4")).putExtra("urltype", "19")).setup();
		// The qualifiers change after setup, and configurationChange then hands the new landscape
		// configuration to the screen.
		RuntimeEnvironment.setQualifiers("+land");
		video.configurationChange();
		ActionBar bar = video.get().getActionBar();
		assertFalse(bar.isShowing());

		video.get().findViewById(R.id.content_videoview).performClick();
		// the bar slides in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(bar.isShowing());
		// Three more seconds must hide it again, so the delay is about three seconds after the
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(bar.isShowing());
	}

	@Test
	public void aVideoWithoutItsLinkSaysSoAndClosesOnPause() {
		// The intent has no url extra, which is what triggers the empty-link toast.
		ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("urltype", "19"))
				.setup();
		assertEquals(video.get().getString(R.string.the_link_for_this_video_is_empty), ShadowToast.getTextOfLatestToast());

		// A screen with no link closes on pause rather than at once.
		video.pause();
		assertTrue(video.get().isFinishing());
	}
}
