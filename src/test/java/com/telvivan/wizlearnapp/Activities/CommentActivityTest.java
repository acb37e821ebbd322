/*
 * Tests the comment screen of an announcement against the portal server: the first five comments,
 * loading older ones by a pull, copying, posting, polling, subscribing and failures. open builds
 * the activity through a controller kept in the static field opened, and the @After method
 * destroys it through that field to end the screen's polling. Several tests make announcement
 * 101's requests fail by rewriting its stored record in server.data, then restore it to see the
 * screen recover. Checks read activity.comments, adapter rows, toasts, the clipboard and the
 * latest snackbar.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.MSGComment;
import com.telvivan.wizlearnapp.PortalHarness;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentActivityTest extends PortalHarness {

	/**
	 * Set by open and used by leave; every test here calls open, which leave needs.
	 */
	private static ActivityController<CommentActivity> opened;

	/** Alice opens the comments of announcement 101, as its page's comment button does, and gets the latest five. */
	private static CommentActivity open() {
		WebViewActivityTest.loggedIn("P1001", "Alice Tan");
		// A phone's user touches the screen, so the list scrolls to a new comment and binds its row, which posts it.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		opened = Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentActivity.class).putExtra("announce", WebViewActivityTest.announcement(101, true))).setup();
		CommentActivity activity = opened.get();
		// The screen loads the latest five comments; the test waits for all of them before acting.
		waitFor(() -> activity.comments.size() == 5);
		return activity;
	}

	/** The screen is left, so its poll ends and reaches no later test's server. */
	@After
	public void leave() {
		opened.pause().stop().destroy();
	}

	private static List<String> texts(CommentActivity activity) {
		// The comment texts, in the list's order.
		List<String> texts = new ArrayList<String>();
		for (MSGComment comment : activity.comments) {
			texts.add(comment.getComments());
		}
		return texts;
	}

	@Test
	public void theLatestCommentsShowOlderOnesLoadOnPullAndOneIsCopied() {
		CommentActivity activity = open();
		// The list runs oldest to newest, and the user's own comment is last.
		assertEquals(List.of("Yes, at 11:30.", "May parents watch?", "Parents are welcome from 9:00.", "Good luck to all!", "Thank you."), texts(activity));
		// Position 4 is the user's comment, so its row shows the own-comment layout.
		View own = activity.adapter.getView(4, null, activity.listView);
		assertEquals(View.VISIBLE, own.findViewById(R.id.mine_wrap).getVisibility());
		assertEquals("Brian Lee", ((TextView) activity.adapter.getView(0, null, activity.listView).findViewById(R.id.other_comment_autor_text)).getText());

		// A click at position 0 lands on the list header and acts as a pull for older comments.
		activity.listView.performItemClick(null, 0, 0);
		// Two older comments arrive and go in front, so the oldest is now at index 0.
		waitFor(() -> activity.comments.size() == 7);
		assertEquals("The programme is attached.", activity.comments.get(0).getComments());
		activity.listView.performItemClick(null, 0, 0);
		// A pull with nothing older left shows the no-comment toast.
		waitFor(() -> activity.getString(R.string.no_comment).equals(ShadowToast.getTextOfLatestToast()));

		own.findViewById(R.id.mine_comment_msg_text).performLongClick();
		// Item 0 of the long-press dialog copies the message text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Thank you.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aCommentIsPostedNewOnesArriveByThePollAndARefusedPostStaysUnsent() {
		CommentActivity activity = open();
		EditText edit = (EditText) activity.findViewById(R.id.comment_edit);
		// Whitespace-only text is not posted, so the count stays at 5.
		edit.setText("   ");
		activity.findViewById(R.id.comment_send_btn).performClick();
		assertEquals(5, activity.comments.size());

		edit.setText("Relay & lunch?");
		activity.findViewById(R.id.comment_send_btn).performClick();
		// A posted comment counts as visible once the server accepts it.
		waitFor(() -> activity.comments.lastElement().isVisible());
		// Stored records read announcement|author|time|text; "101|" plus "s1001|" gives the 10
		// characters checked.
		assertEquals("101|s1001|", server.data.getProperty("comment.9008").substring(0, 10));
		assertTrue(server.data.getProperty("comment.9008").endsWith("|Relay & lunch?"));
		// The comment takes the id the server gave it, 9008.
		assertEquals(9008, activity.comments.lastElement().getId());
		assertEquals("", edit.getText().toString());

		// A comment added on the server shows up through the screen's poll.
		server.data.setProperty("comment.9100", "101|t2001|2026-12-05T08:00:00|See you there.");
		try { waitFor(() -> texts(activity).contains("See you there.")); } catch (AssertionError e) { System.out.println("DBG " + server.log + texts(activity)); throw e; }

		// Rewriting the record's leading field makes the next post fail, as the checks after it
		// expect.
		server.data.setProperty("announcement.101", server.data.getProperty("announcement.101").replace("CLIP|", "WESTHILL|"));
		edit.setText("One more");
		activity.findViewById(R.id.comment_send_btn).performClick();
		// The box is cleared even though the post fails.
		waitFor(() -> edit.getText().length() == 0);
		assertFalse(activity.comments.lastElement().isVisible());
		// The refused comment stays in the list, not visible and with id 0.
		assertEquals(0, activity.comments.lastElement().getId());
	}

	@Test
	public void openingSubscribesAndTheMenuUnsubscribes() {
		CommentActivity activity = open();
		// Opening the screen subscribes the user, and a snackbar says so.
		waitFor(() -> "true".equals(server.data.getProperty("subscription.101.P1001")));
		waitFor(() -> snackbar(activity).equals(activity.getString(R.string.comment_subscribe_message)));
		Menu menu = new PopupMenu(activity, activity.listView).getMenu();
		// The menu is built and prepared by hand so its visibility can be read.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.comment_unsubscribe).isVisible());

		shadowOf(activity).clickMenuItem(R.id.comment_unsubscribe);
		// Unsubscribing stores false, and after preparing again the item is hidden.
		waitFor(() -> "false".equals(server.data.getProperty("subscription.101.P1001")));
		waitFor(() -> snackbar(activity).equals(activity.getString(R.string.comment_unsubscribe_message)));
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.comment_unsubscribe).isVisible());
	}

	/** The text of the list's header: a pull shows loading in it until the screen stops the refresh. */
	private static String header(CommentActivity activity) {
		// Position 0 of the list's adapter is the header, a TextView showing the pull state.
		return ((TextView) activity.listView.getAdapter().getView(0, null, activity.listView)).getText().toString();
	}

	@Test
	public void aCommentLeftUnsentIsSentAgainWithItsOwnText() {
		CommentActivity activity = open();
		EditText edit = (EditText) activity.findViewById(R.id.comment_edit);
		String announcement = server.data.getProperty("announcement.101");
		// Posting "One more" fails, leaving it unsent.
		server.data.setProperty("announcement.101", announcement.replace("CLIP|", "WESTHILL|"));
		edit.setText("One more");
		activity.findViewById(R.id.comment_send_btn).performClick();
		waitFor(() -> edit.getText().length() == 0);

		// After the record is restored, new text is typed but not sent.
		server.data.setProperty("announcement.101", announcement);
		edit.setText("Not sent yet");
		// binding the row posts it again once no post is in flight
		waitFor(() -> activity.adapter.getView(5, null, activity.listView) != null && activity.comments.lastElement().isVisible());
		// The resent comment is stored with its own text, "One more", not the box's.
		assertTrue(server.data.getProperty("comment." + activity.comments.lastElement().getId()).endsWith("|One more"));
	}

	@Test
	public void aPullOfflineEndsAtOnce() {
		CommentActivity activity = open();
		// Removing the network before the pull makes it end at once.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.listView.performItemClick(null, 0, 0);
		// The header is back to its normal hint with no wait.
		assertEquals(activity.getString(R.string.xlistview_header_hint_normal), header(activity));
	}

	@Test
	public void aFailedPullForOlderCommentsEndsTheRefresh() {
		CommentActivity activity = open();
		server.data.setProperty("announcement.101", server.data.getProperty("announcement.101").replace("CLIP|", "WESTHILL|"));
		activity.listView.performItemClick(null, 0, 0);
		// The older-comments request is made and fails, and the header still returns to normal.
		waitFor(() -> server.log.stream().anyMatch(request -> request.startsWith("MSG_GetCommentEarlyFew"))
				&& header(activity).equals(activity.getString(R.string.xlistview_header_hint_normal)));
	}

	@Test
	public void aFailedPollSaysSoAndPollingGoesOn() {
		CommentActivity activity = open();
		String announcement = server.data.getProperty("announcement.101");
		server.data.setProperty("announcement.101", announcement.replace("CLIP|", "WESTHILL|"));
		// A failed poll shows a network error toast.
		waitFor(() -> activity.getString(R.string.network_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		server.data.setProperty("announcement.101", announcement);
		server.data.setProperty("comment.9100", "101|t2001|2026-12-05T08:00:00|See you there.");
		// Once the record is restored, a new comment still arrives, so polling continued.
		waitFor(() -> texts(activity).contains("See you there."));
	}

	/** The text of the latest snackbar on the screen. */
	private static String snackbar(CommentActivity activity) {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.coordinatorLayout);
		// The last child added to the coordinator layout; anything but a TextView counts as no
		// text.
		View last = layout.getChildAt(layout.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : "";
	}
}
