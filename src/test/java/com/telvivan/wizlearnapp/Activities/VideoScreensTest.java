/*
 * Checks the two video screens by driving them through Robolectric's activity lifecycle and
 * reading private playback state by reflection. The first test starts VideoPlayerEXO with a url
 * and its mode extras, checks that its player plays that url, and checks that stopping releases
 * the player and clears the field. It then checks that coming back builds a new player that plays
 * again. The second test checks that LoadingVideoActivity loads the raw intro clip and that its
 * completion listener starts playback again.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.telvivan.clip.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Nothing in the app starts these two screens: they are started with the extras that they read, as the system would. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

	/** The player stand-in's state is private, as the player's is. */
	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses; a wrong
		// name throws NoSuchFieldException and fails the test.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void thePlayerPlaysTheUrlAndIsReleasedOnStop() throws Exception {
		String url = "https://clip.example/CLIP/videos/welcome.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXO.class).putExtra("url", url)
				.putExtra("playMode", "online").putExtra("CourseID", "12").putExtra("ResID", "34");
		// setup runs create, start, resume and visible, so the player field is already filled when
		// it is read.
		ActivityController<VideoPlayerEXO> screen = Robolectric.buildActivity(VideoPlayerEXO.class, intent).setup();

		SimpleExoPlayer player = (SimpleExoPlayer) field(screen.get(), "player");
		assertTrue(player.getPlayWhenReady());
		// Uri equality compares the full string form, so the parsed url has to match character for
		// character.
		assertEquals(Uri.parse(url), field(field(player, "source"), "uri"));

		// Pause comes before stop, the order Android uses; after stop the screen must have dropped
		// its player and the old one must be marked released.
		screen.pause().stop();
		assertNull(field(screen.get(), "player"));
		assertTrue((Boolean) field(player, "released"));

		// back on screen: a new player, which plays as the released one did
		screen.start().resume();
		SimpleExoPlayer next = (SimpleExoPlayer) field(screen.get(), "player");
		// This is an identity check, so handing back the released object would fail it.
		assertNotSame(player, next);
		assertTrue(next.getPlayWhenReady());
		assertNotNull(field(next, "source"));
	}

	@Test
	public void theIntroPlaysAndStartsAgainWhenItEnds() throws Exception {
		LoadingVideoActivity screen = Robolectric.buildActivity(LoadingVideoActivity.class).setup().get();
		VideoView video = screen.findViewById(R.id.videoIntro);
		// The expected URI is built from the package name and the raw resource's integer id, not
		// from its file name.
		assertEquals("android.resource://com.telvivan.clip/" + R.raw.cropped_intro_video, shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// the video view's player at the end of the intro
		Uri intro = Uri.parse(shadowOf(video).getVideoURIString());
		// ShadowMediaPlayer needs media info registered for a data source before prepare: here a
		// 3000 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, intro), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(screen, intro);
		player.prepare();
		// Forcing PLAYBACK_COMPLETED stands for the clip having reached its end.
		shadowOf(player).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		// This is true only if the screen's completion listener called start on the player it was
		// given.
		assertTrue(player.isPlaying());
	}
}
