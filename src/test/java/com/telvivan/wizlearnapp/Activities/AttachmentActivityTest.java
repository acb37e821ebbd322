/*
 * Opens the attachments of announcement 101 from its page and checks the download flow. A first
 * tap on a row downloads the file, which is kept on disk only under its name plus _en, with
 * contents unlike the plain text. A later tap starts the viewer for the file's type with the plain
 * path. Other tests check that a tap during a download starts nothing but permission requests,
 * that an audio file plays in a dialog, and that XmlParser reads a list reply and rejects broken
 * XML.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class AttachmentActivityTest extends PortalHarness {

	/** The attachments of announcement 101, opened from its page's Attachments item. */
	private static AttachmentActivity open() throws Exception {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// The page is built with the same extras a tapped inbox row passes, the attachment flag
		// included.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("type", "Announcement").putExtra("url", UrlBuilder.buildDetailUrl(RuntimeEnvironment.getApplication(), "Announcement", 101, false))
				.putExtra("announce", WebViewActivityTest.announcement(101, true)).putExtra("ann_HasAttachment", "true")).setup().get();
		// The menu item is clicked only once the page's attachments field, read through
		// WebViewActivityTest.field, has been filled.
		waitFor(() -> WebViewActivityTest.field(page, "attachments") != null);
		shadowOf(page).clickMenuItem(R.id.ann_attachment);
		return Robolectric.buildActivity(AttachmentActivity.class, nextStarted()).setup().get();
	}

	/** Taps a row; the first tap of a file downloads it, the next opens it. */
	private static void tap(AttachmentActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.attch_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void download(AttachmentActivity activity, int position, String name) {
		tap(activity, position);
		// Done only when the encrypted copy, name plus _en, exists and no plain copy is left
		// beside it.
		waitFor(() -> new File(AppUtils.getAppStoragePath() + name + "_en").exists() && !new File(AppUtils.getAppStoragePath() + name).exists());
	}

	@Test
	public void aFileIsDownloadedKeptOnlyEncryptedAndOpenedDecryptedByItsType() throws Exception {
		AttachmentActivity activity = open();
		// The plain text is fetched from the server first, to compare with what the reader shows.
		String text = browse(server.url() + "/CLIP/attachments/101/programme.txt");
		download(activity, 1, "programme.txt");
		// The kept file must not contain a word of the plain text.
		assertFalse(new String(Files.readAllBytes(new File(AppUtils.getAppStoragePath() + "programme.txt_en").toPath())).contains("Relay"));
		waitFor(() -> activity.getString(R.string.download_completed).equals(ShadowToast.getTextOfLatestToast()));

		// The second tap opens the file: the reader gets the plain path, without _en.
		tap(activity, 1);
		Intent reader = nextStarted();
		assertEquals(AppUtils.getAppStoragePath() + "programme.txt", reader.getStringExtra("path"));
		TextReadActivity textRead = Robolectric.buildActivity(TextReadActivity.class, reader).setup().get();
		waitFor(() -> ((TextView) textRead.findViewById(R.id.read_text_tv)).getText().toString().equals(text));

		download(activity, 2, "highlights.mp4");
		tap(activity, 2);
		// Rows 0 to 4 hold the picture, text, video, audio and PDF; each type goes to its own
		// screen and extra.
		assertEquals(AppUtils.getAppStoragePath() + "highlights.mp4", nextStarted().getStringExtra("url"));
		download(activity, 0, "field-map.png");
		tap(activity, 0);
		assertEquals(AppUtils.getAppStoragePath() + "field-map.png", nextStarted().getStringExtra("image_uri"));
		download(activity, 4, "consent-form.pdf");
		tap(activity, 4);
		Intent viewer = nextStarted();
		// A PDF goes out as a content URI of the app's provider with its MIME type, not as a file
		// path.
		assertEquals("content://com.telvivan.clip.provider/external/.asknlearn/consent-form.pdf application/pdf",
				viewer.getDataString() + " " + viewer.getType());
	}

	/** A second tap while the row's file is downloading opens nothing; the kept file then opens. */
	@Test
	public void aTapDuringTheDownloadOpensNothing() throws Exception {
		AttachmentActivity activity = open();
		tap(activity, 0);
		// download taps the row a second time while the first tap's download runs, then waits for
		// it to finish.
		download(activity, 0, "field-map.png");
		// Drains every started activity: only permission requests may have started, so neither tap
		// opened a viewer.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
		}
		// Once the file is downloaded, a tap opens the picture.
		tap(activity, 0);
		assertEquals(AppUtils.getAppStoragePath() + "field-map.png", nextStarted().getStringExtra("image_uri"));
	}

	@Test
	public void anAudioFilePlaysInTheDialogWithItsTimer() throws Exception {
		// Every media source reports a length of 60000 ms to the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AttachmentActivity activity = open();
		download(activity, 3, "school-song.mp3");
		tap(activity, 3);
		TextView timer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_timer_textview);

		// The buttons are pressed with a raw touch release rather than a click.
		activity.playButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(activity.playButton.isEnabled());
		assertTrue(activity.stopButton.isEnabled());
		// The timer counts from zero, so within the first ten seconds it reads Playing: 00:00:0
		// followed by one more digit.
		waitFor(() -> timer.getText().toString().startsWith("Playing: 00:00:0"));

		activity.stopButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(activity.playButton.isEnabled());
		assertFalse(activity.stopButton.isEnabled());
	}

	@Test
	public void theXmlParserReadsAListReplyAndRefusesBrokenXml() {
		// The Other child has no matching field and is skipped; the second item has no Id.
		List<MSGAttachmentMobile> list = XmlParser.getInstance().parseList(MSGAttachmentMobile.class, "<ArrayOfMSGAttachmentMobile>"
				+ "<MSGAttachmentMobile><Id>1</Id><FileName>a.txt</FileName><Other>x</Other></MSGAttachmentMobile>"
				+ "<MSGAttachmentMobile><FileName>b.png</FileName><DownloadLink>CLIP/b.png</DownloadLink></MSGAttachmentMobile></ArrayOfMSGAttachmentMobile>");
		assertTrue(list instanceof ArrayList);
		// The first item has no DownloadLink, so getUrl gives null.
		assertEquals("1 a.txt null", list.get(0).getId() + " " + list.get(0).getFileName() + " " + list.get(0).getUrl());
		assertEquals("b.png CLIP/b.png", list.get(1).getFileName() + " " + list.get(1).getUrl());
		// The end tag does not match the open Id element, so the pull parser throws and
		// parseXmlList returns null.
		assertNull(XmlParser.getInstance().parseXmlList(MSGAttachmentMobile.class, "<MSGAttachmentMobile><Id>1</MSGAttachmentMobile>"));
	}
}
