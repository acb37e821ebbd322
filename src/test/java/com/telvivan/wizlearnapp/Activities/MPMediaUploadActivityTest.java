/*
 * Tests of the project upload screen MPMediaUploadActivity and the pieces it drives: the audio
 * recorder screen with a shadowed microphone, the multi-picture picker, camera capture, Stopwatch,
 * the image viewer and HomeworkSettingsParser. open() finds a resource in the lesson list fetched
 * from the server and starts the screen with the extras the lesson screen passes. The helpers then
 * press the photo or audio button, work through the dialog and child activity, and hand the
 * child's result back with receiveResult. Assertions read the answers the server stored under
 * "answer." properties, the toasts, and the rows the app writes to its database.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.ShadowMicrophone;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.HomeworkSettingsParser;
import com.telvivan.wizlearnapp.util.Stopwatch;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import luminous.pick.CustomGalleryActivity;

@Config(shadows = ShadowMicrophone.class)
public class MPMediaUploadActivityTest extends PortalHarness {

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MPMediaUploadActivity> controller;

	@Before
	public void logInAsAStudent() throws ReflectiveOperationException {
		prefs().edit().putString("puid", AppUtils.encrypt("P1001")).putString("school_id", AppUtils.encrypt("CLIP")).commit();
		// Mounted external storage lets the picture folder and app storage be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the lesson store keeps the context it was first made with: an earlier test's, whose database is gone
		Field store = ProgressStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
	}

	/** The upload screen of a lesson resource, started as the lesson screen starts it. */
	private MPMediaUploadActivity open(String resourceId, String uploaded, boolean preview) throws IOException {
		// A fresh ProgressStore, not the shared instance, parses the fetched lesson list. The
		// first resource with a matching id is used, and an AssertionError follows if none
		// matches.
		for (Lesson lesson : new ProgressStore(context).parseLessons(browse(UrlBuilder.buildLessonListUrl(context)), false)) {
			for (Resource resource : lesson.getResources()) {
				if (resource.getId().equals(resourceId)) {
					Intent intent = new Intent(context, MPMediaUploadActivity.class).putExtra("resource", resource)
							.putExtra("type_id", resource.getTypeId()).putExtra("uploaded", uploaded).putExtra("isPreview", preview);
					controller = Robolectric.buildActivity(MPMediaUploadActivity.class, intent).setup();
					final MPMediaUploadActivity screen = controller.get();
					// The screen is only returned once its upload loading bar is GONE, so it has
					// finished loading.
					waitFor(() -> screen.findViewById(R.id.loading_mp_uploading_bar).getVisibility() == View.GONE);
					return screen;
				}
			}
		}
		throw new AssertionError("no resource " + resourceId);
	}

	private static void submit(MPMediaUploadActivity screen) {
		shadowOf(screen).clickMenuItem(R.id.uploadmedia_submit_btn);
	}

	@Test
	public void aTextAnswerGoesToTheHomeworkHandler() throws IOException {
		// Resource 20603 takes a text answer. The text mixes ">", "&" and an accented letter, so
		// the server must store it unchanged under homework 713.
		MPMediaUploadActivity screen = open("20603", null, false);
		assertEquals("How Your Model Works", ((TextView) screen.findViewById(R.id.mp_upload_title)).getText().toString());
		assertEquals("<p>Write how your model works, in a few sentences.</p>",
				shadowOf((WebView) screen.findViewById(R.id.mp_upload_desc)).getLastLoadData().data);

		((EditText) screen.findViewById(R.id.mp_entry_desc_ed)).setText("It floats: 5 > 3 & café");
		submit(screen);
		waitFor(screen::isFinishing);

		assertEquals("It floats: 5 > 3 & café", server.data.getProperty("answer.713.P1001.text"));
		// Both sides are trimmed because the toast may differ from the string resource in
		// surrounding whitespace.
		assertEquals(screen.getString(R.string.uploaded_successfully).trim(), ShadowToast.getTextOfLatestToast().trim());
	}

	/** A picture in the device's picture folder. */
	private static File picture(String name, String content) throws IOException {
		// mkdirs() creates the folder if needed; the file's content is just the given text.
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		return Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/** Picks the pictures in the multi-picture picker that the photo button offers. */
	private static void pickFromGallery(MPMediaUploadActivity screen, int... rows) {
		screen.findViewById(R.id.photo_media_btn).performClick();
		// Row 0 of the photo button's dialog is the gallery, and row 1 is the camera, as takePhoto
		// uses. button1 confirms the picks, and the gallery's result intent goes back with the
		// original request.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent request = nextStarted();
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, request).setup().get();
		ListView pictures = gallery.findViewById(android.R.id.list);
		for (int row : rows) {
			pictures.performItemClick(null, row, row);
		}
		gallery.findViewById(android.R.id.button1).performClick();
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
	}

	/** Takes a photo with the camera app that the photo button offers. */
	private void takePhoto(MPMediaUploadActivity screen, String photo) throws IOException {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// Registering an activity for ACTION_IMAGE_CAPTURE gives the camera choice an app to
		// start.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		screen.findViewById(R.id.photo_media_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent capture = nextStarted();
		// The bytes are written to the EXTRA_OUTPUT uri as a camera app would, and the result
		// carries no data intent because the photo is already at that uri.
		OutputStream out = context.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(photo.getBytes(StandardCharsets.UTF_8));
		try {
			out.close();
		} catch (RuntimeException e) {
			// Robolectric on Java 17 cannot reach the descriptor it closes; the bytes are written
		}
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Records a clip on the audio screen that the audio button opens; the microphone hears the file. */
	private static void record(MPMediaUploadActivity screen, File heard) {
		screen.findViewById(R.id.audio_media_btn).performClick();
		Intent request = nextStarted();
		AudioActivity recorder = Robolectric.buildActivity(AudioActivity.class, request).setup().get();
		// The microphone shadow records whatever file it hears. Record, stop and tick (done) are
		// pressed in that order, and the recorder's result goes back to the upload screen.
		ShadowMicrophone.hear(heard);
		for (int button : new int[] { R.id.au_record_btn, R.id.au_stop_btn, R.id.au_tick_btn }) {
			recorder.findViewById(button).performClick();
		}
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
	}

	/** The audio screen that the upload screen's audio button opens. */
	private ActivityController<AudioActivity> audioScreen() throws IOException {
		// Resource 20601 is the upload task whose screen shows the audio button.
		open("20601", null, false).findViewById(R.id.audio_media_btn).performClick();
		return Robolectric.buildActivity(AudioActivity.class, nextStarted()).setup();
	}

	@Test
	public void resetBeforeARecordingKeepsTheRecordButton() throws IOException {
		AudioActivity recorder = audioScreen().get();
		// Reset pressed before any recording must leave the record button visible.
		recorder.findViewById(R.id.au_reload_btn).performClick();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.au_record_btn).getVisibility());
	}

	@Test
	public void doneBeforeARecordingReturnsNoClip() throws IOException {
		AudioActivity recorder = audioScreen().get();
		// Done with nothing recorded still returns RESULT_OK, but with no audio_path.
		recorder.findViewById(R.id.au_tick_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		assertNull(shadowOf(recorder).getResultIntent().getSerializableExtra("audio_path"));
	}

	/** Leaving the screen while recording ends the recording: the clip holds what the microphone heard. */
	@Test
	public void leavingWhileRecordingStopsTheMicrophone() throws IOException {
		File clip = File.createTempFile("clip", ".3gp");
		Files.write(clip.toPath(), "a hum".getBytes(StandardCharsets.UTF_8));
		ShadowMicrophone.hear(clip);
		ActivityController<AudioActivity> recorder = audioScreen();
		recorder.get().findViewById(R.id.au_record_btn).performClick();
		// Destroying the screen mid-recording must finish the file: it holds the heard "a hum".
		recorder.pause().stop().destroy();
		assertEquals("a hum", new String(Files.readAllBytes(AudioRecorder.getInstance(context).getAudioFile().toPath()), StandardCharsets.UTF_8));
	}

	/** A recording that cannot be prepared is reported, and Stop then stops nothing. */
	@Test
	public void aRecordingThatCannotStartLetsStopShowPlay() throws IOException {
		AudioActivity recorder = audioScreen().get();
		// refuseNext makes the next recording fail to prepare, which shows the sdcard toast; Stop
		// afterwards still shows the play button.
		ShadowMicrophone.refuseNext();
		recorder.findViewById(R.id.au_record_btn).performClick();
		assertEquals("Please check your sdcard !", ShadowToast.getTextOfLatestToast());
		recorder.findViewById(R.id.au_stop_btn).performClick();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.au_play_btn).getVisibility());
	}

	/** After a clip of the list is played and stopped, Stop ends the next recording: it holds what was heard. */
	@Test
	public void stopEndsARecordingMadeAfterAClipWasPlayed() throws IOException {
		// Every source reports a 60-second duration, so the player has something to play. Tapping
		// list row 0 opens the play and stop dialog.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		File clip = File.createTempFile("clip", ".3gp");
		Files.write(clip.toPath(), "one".getBytes(StandardCharsets.UTF_8));
		MPMediaUploadActivity screen = open("20601", null, false);
		record(screen, clip);
		((ListView) screen.findViewById(R.id.mp_media_listview)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.mp_audio_play_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mp_audio_stop_btn).performClick();

		// The heard file now says "two". The new recording must contain it, which shows Stop ended
		// this recording after the earlier playback.
		Files.write(clip.toPath(), "two".getBytes(StandardCharsets.UTF_8));
		screen.findViewById(R.id.audio_media_btn).performClick();
		AudioActivity recorder = Robolectric.buildActivity(AudioActivity.class, nextStarted()).setup().get();
		recorder.findViewById(R.id.au_record_btn).performClick();
		recorder.findViewById(R.id.au_stop_btn).performClick();
		assertEquals("two", new String(Files.readAllBytes(AudioRecorder.getInstance(context).getAudioFile().toPath()), StandardCharsets.UTF_8));
	}

	/** A stopwatch stopped and started again within a second has one worker: its ticks come from one thread. */
	@Test
	public void aRestartedStopwatchTicksFromOneThread() throws InterruptedException {
		// A CopyOnWriteArrayList is used because ticks arrive from the stopwatch's worker while
		// the test thread reads the size.
		List<Thread> tickers = new CopyOnWriteArrayList<Thread>();
		class Listener extends ContextWrapper implements Stopwatch.TimerListener {
			Listener() {
				super(context);
			}

			public void onTimerStarted() {
			}

			public void onTick(String time) {
				tickers.add(Thread.currentThread());
			}

			public void onTimerStopped() {
			}
		}
		Stopwatch stopwatch = new Stopwatch(new Listener());
		stopwatch.start();
		stopwatch.stop();
		stopwatch.start();
		// The loop polls every 50 ms for up to 10 seconds until two ticks arrive. A single
		// distinct thread then shows the quick restart left one worker.
		for (long end = System.currentTimeMillis() + 10000; tickers.size() < 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		stopwatch.stop();
		assertEquals(2, tickers.size());
		assertEquals(1, tickers.stream().distinct().count());
	}

	/** A picture that the decoder cannot read opens the viewer without one. */
	@Test
	public void anUnreadablePictureOpensAnEmptyViewer() throws IOException {
		// With invalid image data disallowed, the shadow decoder cannot read the text file, so the
		// viewer sets no background.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File broken = picture("broken.png", "not a picture");
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, new Intent()
				.putExtra("image_uri", broken.getPath()).putExtra("position", 0)).setup().get();
		assertNull(viewer.findViewById(R.id.mp_imageview).getBackground());
	}

	/** The files of the user's answer to a homework, as the server keeps them: type|category|name|bytes. */
	private List<String> answerFiles(String homework) {
		List<String> files = new ArrayList<String>();
		for (String name : server.data.stringPropertyNames()) {
			// Keys look like answer.<homework>.P1001.<n>. Each value splits on "|", and its fourth
			// field is Base64-decoded. Sorting makes the result independent of upload order.
			if (name.matches("answer\\." + homework + "\\.P1001\\.\\d+")) {
				String[] file = server.data.getProperty(name).split("\\|");
				files.add(file[0] + "|" + file[1] + "|" + file[2] + "|" + new String(Base64.getDecoder().decode(file[3]), StandardCharsets.UTF_8));
			}
		}
		Collections.sort(files);
		return files;
	}

	@Test
	public void aPictureAndARecordingReplaceAnEarlierSubmission() throws IOException {
		// A file from an earlier submission is placed on the server first, and the screen opens
		// with status "submitted".
		server.data.setProperty("answer.711.P1001.0", "Picture|MobileAttach|old.png|b2xk");
		picture("model.png", "the model's photo");
		File clip = File.createTempFile("clip", ".3gp");
		Files.write(clip.toPath(), "the model hums".getBytes(StandardCharsets.UTF_8));
		MPMediaUploadActivity screen = open("20601", "submitted", false);

		pickFromGallery(screen, 0);
		record(screen, clip);
		ListView items = screen.findViewById(R.id.mp_media_listview);
		assertEquals(2, items.getAdapter().getCount());
		submit(screen);
		// Because an answer already exists, submitting asks for confirmation, and only its
		// positive button sends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);

		// The recording's file name is set by the recorder, so it is read from the second media
		// item. Only the two new files remain for homework 711, and a notification was posted.
		String recording = screen.mediaItems.get(1).getFile().getName();
		assertEquals(Arrays.asList("Audio|MobileAttach|" + recording + "|the model hums", "Picture|MobileAttach|model.png|the model's photo"),
				answerFiles("711"));
		assertFalse(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void theItemsAndTheTimeSpentAreKeptForTheNextVisit() throws IOException {
		MPMediaUploadActivity screen = open("20601", null, false);
		takePhoto(screen, "a photo");
		String name = screen.mediaItems.get(0).getName();
		// Destroying the screen saves its state. The photo is kept in resource_taken with status
		// 0, and the visit in resource_track.
		controller.pause().stop().destroy();

		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		assertEquals(name + "|Picture|0", rows(db, "select name, type, status from resource_taken where lesson_id = 206 and resource_id = 20601"));
		assertEquals("206|20601|0", rows(db, "select lesson_id, resource_id, duration from resource_track"));
		// Reopening the same resource restores the saved item as the list's only row.
		screen = open("20601", null, false);
		assertEquals(name, screen.mediaItems.get(0).getName());
		assertEquals(1, ((ListView) screen.findViewById(R.id.mp_media_listview)).getAdapter().getCount());
	}

	private static String rows(SQLiteDatabase db, String query) {
		List<String> rows = new ArrayList<String>();
		// Columns are joined with "|" and rows with ";", for example "206|20601|0".
		// try-with-resources closes the cursor.
		try (Cursor cursor = db.rawQuery(query, null)) {
			while (cursor.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.add(cursor.getString(i));
				}
				rows.add(String.join("|", row));
			}
		}
		return String.join(";", rows);
	}

	@Test
	public void theSettingsShowTheAllowedMediaAndTheLimitStopsThePicker() throws IOException {
		// The parser returns {media types, upload limit}; text that is not the expected XML gives
		// two nulls.
		assertArrayEquals(new String[] { "Picture,Audio", "2" },
				new HomeworkSettingsParser().parseSettings("<ObjHomework><MediaType>Picture,Audio</MediaType><UploadLimit>2</UploadLimit></ObjHomework>"));
		assertArrayEquals(new String[2], new HomeworkSettingsParser().parseSettings("Error: no such homework"));
		// The server's homework record allows only pictures with a limit of 1, so the screen shows
		// just the photo button.
		server.data.setProperty("homework.711", "Photo of Your Model|Picture|1");
		picture("model.png", "the model's photo");
		MPMediaUploadActivity screen = open("20601", null, false);
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.GONE), visibilities(screen));

		pickFromGallery(screen, 0);
		// With one picture already picked, a second press of the photo button is refused with the
		// limit toast and adds nothing.
		screen.findViewById(R.id.photo_media_btn).performClick();
		assertEquals("Cannot exceed 1 files", ShadowToast.getTextOfLatestToast());
		assertEquals(1, screen.mediaItems.size());

		// A response with empty media types, handed straight to the callback, hides all three
		// buttons and shows the empty-type text once the main looper runs.
		new UploadResultCallback(screen).onResponse("<ObjHomework><MediaType></MediaType><UploadLimit>1</UploadLimit></ObjHomework>", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.VISIBLE), visibilities(screen));
	}

	private static List<Integer> visibilities(MPMediaUploadActivity screen) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int view : new int[] { R.id.photo_media_btn, R.id.video_media_btn, R.id.audio_media_btn, R.id.mp_media_type_empty_tv }) {
			shown.add(screen.findViewById(view).getVisibility());
		}
		return shown;
	}

	@Test
	public void inPreviewNothingIsSubmitted() throws IOException {
		// Resource 20701 opened in preview only toasts on submit: the screen stays open and no
		// request reaches hw_publicfilehandler.ashx.
		MPMediaUploadActivity screen = open("20701", null, true);
		((EditText) screen.findViewById(R.id.mp_entry_desc_ed)).setText("Beans and peas");
		submit(screen);

		assertEquals(screen.getString(R.string.you_are_in_preview_mode_cannot_submit), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(server.log.stream().noneMatch(request -> request.startsWith("hw_publicfilehandler.ashx")));
	}

	@Test
	public void aRefusedOrLostUploadIsReportedAndNotMarkedAsSent() throws IOException {
		MPMediaUploadActivity screen = open("20603", null, false);
		// Submitting 20603 with no text entered ends in the failure toast, and the server stores
		// no answer.
		submit(screen);
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.data.getProperty("answer.713.P1001.text"));

		picture("model.png", "the model's photo");
		screen = open("20601", null, false);
		pickFromGallery(screen, 0);
		// With the server stopped, the upload is lost. The toast names the file ("model"), and its
		// resource_taken row keeps status 0.
		server.stop();
		submit(screen);
		waitFor(screen::isFinishing);
		assertEquals("model" + screen.getString(R.string.uploading_with_error), ShadowToast.getTextOfLatestToast());
		assertEquals("model|0", rows(new DatabaseHelper(context).getReadableDatabase(), "select name, status from resource_taken"));
	}

	@Test
	public void swipedRowsGoHighestFirst() throws IOException {
		for (String name : new String[] { "a.png", "b.png", "c.png" }) {
			picture(name, name);
		}
		MPMediaUploadActivity screen = open("20601", null, false);
		pickFromGallery(screen, 0, 1, 2);
		ListView list = screen.findViewById(R.id.mp_media_listview);
		// The wait needs at least two row views laid out, since swipe() reads rows from the list's
		// children.
		waitFor(() -> list.getChildCount() > 1);

		// the two rows on the screen go before either has slid out
		swipe(list, 1);
		swipe(list, 0);
		// One second lets both slides finish. Only the item named after "c.png" remains, so each
		// swipe removed the row it hit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, screen.mediaItems.size());
		assertEquals("c", screen.mediaItems.get(0).getName());
	}

	/** A finger drags the row rightwards across most of the list. */
	private static void swipe(ListView list, int row) {
		View child = list.getChildAt(row);
		// The gesture runs at the row's vertical middle, with events 10 ms apart. It goes down at
		// x 5, moves to 40 and then to 80% of the width, and the up event reuses the last x: with
		// a 1000-pixel list it lifts at 800.
		float y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		float[] xs = { 5, 40, list.getWidth() * 0.8f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, actions[i], xs[Math.min(i, 2)], y, 0));
		}
	}
}
