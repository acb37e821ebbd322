/*
 * Drives the app's push handling in two ways and reads the results from the NotificationManager.
 * push() hands a Firebase RemoteMessage straight to a fresh FCMIntentService. gcm() sends an
 * ordered GCM broadcast to the app's package and idles the main looper. latest() picks the
 * notification with the highest id, and screens() turns its PendingIntent's saved intents into a
 * string such as "A[x=1] > B". Each test logs in first through logIn() so that the preferences
 * hold a user. Titles carry System.nanoTime() because a repeat of the last message is skipped.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class PushNotificationsTest extends PortalHarness {

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification posted last: the services number them upwards. */
	private static Notification latest() {
		// Keeps the posted notification with the highest id; with nothing posted the result is
		// null, not an exception.
		StatusBarNotification latest = null;
		for (StatusBarNotification posted : manager().getActiveNotifications()) {
			latest = latest == null || posted.getId() > latest.getId() ? posted : latest;
		}
		return latest == null ? null : latest.getNotification();
	}

	/** Firebase hands a message to the app's service, as the sender sent it. */
	private static void push(int type, int id, int subtype, String title) {
		// The keys and their spelling, including "submoduletypeid", are what the service reads; a
		// test below shows that a message without "submoduletypeid" is not shown.
		Map<String, String> data = new HashMap<String, String>();
		data.put("moduleTypeId", String.valueOf(type));
		data.put("moduleId", String.valueOf(id));
		data.put("submoduletypeid", String.valueOf(subtype));
		data.put("title", title);
		data.put("moduleTypeName", "Module");
		data.put("createdByName", "Brian Lee");
		// Each message gets its own service instance, which is destroyed once the message is
		// handled.
		ServiceController<FCMIntentService> service = Robolectric.buildService(FCMIntentService.class).create();
		service.get().onMessageReceived(new RemoteMessage(data, title, "Module"));
		service.destroy();
	}

	/** GCM's broadcast with these extras (pairs of name and value). */
	private static void gcm(String action, String... extras) {
		// The action is the GCM prefix plus the given suffix, so "RECEIVE" becomes
		// com.google.android.c2dm.intent.RECEIVE; setPackage keeps the broadcast within the app.
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage("com.telvivan.clip");
		// Extras come as name then value, so an odd count throws on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		// Idling runs the receiver before returning, but the tests still wait, because
		// notifications and toasts can appear later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void gcmMessage(String type, String subtype, String portal, String title) {
		// Every GCM message carries module id 201, which is why the lesson opened below has
		// lesson_id=201.
		gcm("RECEIVE", "moduletypeid", type, "moduleid", "201", "subtypeid", subtype, "portaltype", portal, "title", title, "moduletypename", "Module",
				"author", "Brian Lee");
	}

	/** The screens that a tap on the notification opens, from the bottom, each with its extras (the URL aside). */
	private static String screens(Notification notification) {
		// Each saved intent is one screen of the task stack, from the bottom up.
		List<String> screens = new ArrayList<String>();
		for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
			Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			List<String> values = new ArrayList<String>();
			// Keys are sorted through the TreeSet, so the text does not depend on Bundle order:
			// for example "LessonActivity[is_from_pn=true, is_mp=false]".
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				// The url extra becomes null and is dropped just below, because the cases compare
				// URLs on their own; an Announcement is shown by its id, for example "#12".
				values.add(key.equals("url") ? null : key + "=" + (value instanceof Announcement ? "#" + ((Announcement) value).getId() : value));
			}
			// The only null that can be in the list is the one put there for the url key, so
			// removing a single null removes it.
			values.remove(null);
			// The regex strips everything up to the last dot, so only the bare class name is left;
			// a screen without extras gets no brackets.
			screens.add(intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + (values.isEmpty() ? "" : values.toString()));
		}
		return String.join(" > ", screens);
	}

	@Test
	public void aPushedAnnouncementOpensItsPageWhenTapped() throws Exception {
		logIn("s1001", "student123", false);
		push(5, 101, 501, "Sports Day " + System.nanoTime());

		// The notification's title is "New Module", not the title that was pushed.
		assertEquals("New Module", latest().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Firing the PendingIntent starts the announcement's page, which nextStarted() then picks
		// up.
		latest().contentIntent.send();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		assertEquals(UrlBuilder.buildMessageLogonUrl(page, "Announcement", "101", false),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void eachModuleTypeOpensItsScreenOverItsParent() throws Exception {
		logIn("s1001", "student123", false);
		Context app = RuntimeEnvironment.getApplication();
		// Each row holds the module type, the sub-type, the expected screens, and the url extra of
		// the top screen, or null when it has none. Sub-type 98980001 turns a lesson into a mobile
		// project (is_mp=true). Type 77, which has no screen of its own here, opens only
		// MenuActivity.
		Object[][] cases = {
				{ 0, 0, "LessonActivity[is_from_pn=true, is_mp=false] > LessonSubActivity[header_title=Lesson, is_mp=false, lesson_id=12]", null },
				{ 0, 98980001, "LessonActivity[is_from_pn=true, is_mp=true] > LessonSubActivity[header_title=Mobile project, is_mp=true, lesson_id=12]", null },
				{ 1, 0, "WebViewActivity[type=Quiz]", UrlBuilder.buildLogonUrl(app, "Quiz", false) },
				{ 3, 0, "WebViewActivity[type=Survey]", UrlBuilder.buildLogonUrl(app, "Survey", false) },
				{ 5, 503, "AnnouncementActivity > WebViewActivity[ann_Comment=true, ann_HasAttachment=true, announce=#12, from_pn=true, type=Announcement]",
						UrlBuilder.buildMessageLogonUrl(app, "Announcement", "12", false) },
				{ 5, 50001, "AnnouncementActivity > CommentActivity[announce=#12]", null },
				{ 9, 0, "WebViewActivity", UrlBuilder.buildBlogViewUrl(app, 12) },
				{ 31, 0, "CourseActivity[course_AutoRefresh_List=true, header_title=Course]", null },
				{ 50, 0, "WebViewActivity[type=ispace]", UrlBuilder.buildLogonUrl(app, "ISpace", false) },
				{ 62, 0, "WebViewActivity[type=Attendance Report]", UrlBuilder.buildLogonUrl(app, "attendanceReport", true) },
				{ 101, 0, "WebViewActivity[type=Admin Stats Report]", UrlBuilder.buildLogonUrl(app, "adminLMSStats", true) },
				{ 133, 0, "WebViewActivity[type=messenger]", UrlBuilder.buildLogonUrl(app, "ParentPortalMessaging", false) },
				{ 77, 0, "MenuActivity", null } };
		for (Object[] each : cases) {
			// Every case pushes module id 12, so the ids in the expected screens are 12.
			push((Integer) each[0], 12, (Integer) each[1], "Message " + each[0] + "." + each[1] + " " + System.nanoTime());
			assertEquals(each[2], screens(latest()));
			Intent[] stack = shadowOf(latest().contentIntent).getSavedIntents();
			// The url is checked on the last saved intent, the screen on top that the tap shows.
			assertEquals(each[3], stack[stack.length - 1].getStringExtra("url"));
		}

		// a teacher's announcements open over the teacher's groups; a parent's pages are the parent portal's
		prefs().edit().putString("role", "2").commit();
		push(5, 12, 0, "Teacher " + System.nanoTime());
		// Only the bottom screen's name is compared, the text before the first space.
		assertEquals("TeacherAnnTypeActivity", screens(latest()).split(" ")[0]);
		prefs().edit().putString("role", "3").putBoolean("is_parent", true).commit();
		push(5, 12, 0, "Parent " + System.nanoTime());
		Intent[] stack = shadowOf(latest().contentIntent).getSavedIntents();
		// For a parent the announcement's page, the second screen, gets the parent portal's URL
		// (the last argument true).
		assertEquals(UrlBuilder.buildMessageLogonUrl(app, "Announcement", "12", true), stack[1].getStringExtra("url"));
		push(133, 12, 0, "Parent " + System.nanoTime());
		// The parent's messenger page is a single screen, so its URL is on the first saved intent.
		assertEquals(UrlBuilder.buildLogonUrl(app, "ParentPortalMessaging", true), shadowOf(latest().contentIntent).getSavedIntents()[0].getStringExtra("url"));
	}

	@Test
	public void aRepeatOfTheLastMessageIsSkipped() {
		logIn("s1001", "student123", false);
		String title = "Sports Day " + System.nanoTime();
		// The second push repeats type, id and title, so it is skipped. The third keeps the title
		// but has another module type, so it is shown: two notifications in all.
		push(5, 101, 0, title);
		push(5, 101, 0, title);
		push(31, 301, 0, title);

		assertEquals(2, manager().getActiveNotifications().length);
	}

	@Test
	public void aMessageWithoutATitleOrASubtypeStopsNoLaterOne() {
		logIn("s1001", "student123", false);
		// A message without a title is still shown, and it does not stop the titled one after it,
		// so two notifications are posted.
		push(31, 301, 0, null);
		push(31, 301, 0, "Our Solar System " + System.nanoTime());
		assertEquals(2, manager().getActiveNotifications().length);

		// without its sub-type the message is not shown
		Map<String, String> data = new HashMap<String, String>();
		data.put("moduleTypeId", "31");
		data.put("moduleId", "301");
		// This service instance is not destroyed after the message, unlike in push().
		Robolectric.buildService(FCMIntentService.class).create().get().onMessageReceived(new RemoteMessage(data, "Course", "Module"));
		assertEquals(2, manager().getActiveNotifications().length);
	}

	@Test
	public void aGcmMessageIsShownAndOpensItsScreen() {
		logIn("s1001", "student123", false);
		gcmMessage("0", "0", "", "Fractions " + System.nanoTime());

		// GCM handling ends after the broadcast returns, so the test waits for the notification.
		waitFor(() -> latest() != null);
		assertEquals("LessonActivity[is_from_pn=true, is_mp=false] > LessonSubActivity[header_title=Lesson, is_mp=false, lesson_id=201]", screens(latest()));
	}

	@Test
	public void gcmShowsOnlyTheMessagesOfTheUsersPortalAndNeedsALogin() {
		logIn("p3001", "parent123", true);
		// For a parent, a learning-portal message (empty portaltype) is not shown, while the
		// parents-portal quiz is, which leaves exactly one notification.
		gcmMessage("31", "0", "", "Learning portal " + System.nanoTime());
		gcmMessage("1", "0", "parents", "Parent portal " + System.nanoTime());
		waitFor(() -> manager().getActiveNotifications().length == 1);
		assertEquals("WebViewActivity[type=Quiz]", screens(latest()));
		// a portal announcement reaches a parent whichever portal sent it
		gcmMessage("5", "50001", "", "Portal announcement " + System.nanoTime());
		waitFor(() -> manager().getActiveNotifications().length == 2);

		// Once the user is no longer a parent, a parents-portal message shows nothing.
		prefs().edit().putBoolean("is_parent", false).commit();
		gcmMessage("1", "0", "parents", "Parent portal " + System.nanoTime());
		// With the puid removed, a message gives the "haven't login" toast and no notification, so
		// the count stays at 2.
		prefs().edit().remove("puid").commit();
		gcmMessage("1", "0", "", "Logged out " + System.nanoTime());
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("You haven't login or incorrect parameters !", ShadowToast.getTextOfLatestToast());
		assertEquals(2, manager().getActiveNotifications().length);
	}

	@Test
	public void theGcmRegistrationIdIsSavedAndSent() {
		logIn("s1001", "student123", false);
		gcm("REGISTRATION", "registration_id", "APA91-device-7");

		// The id is sent to the server, which stores it under the user's key, and it is also kept
		// in the preferences together with appVersion 1.
		waitFor(() -> "APA91-device-7".equals(server.data.getProperty("device.gcm.P1001")));
		assertEquals("APA91-device-7", prefs().getString("gcm_registration_id", null));
		assertEquals(1, prefs().getInt("appVersion", 0));
	}
}
