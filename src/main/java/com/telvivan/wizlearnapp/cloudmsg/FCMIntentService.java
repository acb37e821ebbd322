/*
 * Handles Firebase Cloud Messaging callbacks and turns each received message into a system
 * notification whose tap opens a screen chosen by the message's module type. onMessageReceived
 * reads the parent flag from shared preferences into a field, then calls showNotification.
 * showNotification drops a repeat of the previous title and type, builds a back stack with
 * TaskStackBuilder, and posts on the "ASKnLearn" channel. The last title and type are static, so
 * the repeat check spans every instance in the process, while the send, delete and error callbacks
 * only log.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Activities.AnnouncementActivity;
import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.CourseActivity;
import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TeacherAnnTypeActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FCMIntentService extends FirebaseMessagingService{

	/**
	 * Fixed label written into the log lines of the send, delete and error callbacks; nothing
	 * assigns it.
	 */
	String tokenLabel = "Testing";
	/**
	 * Static, so the duplicate check compares against the last posted message across instances;
	 * with the initial "" and 0, a first message with an empty title and module type 0 is dropped.
	 */
	private static String lastTitle = "";
	private static int lastMessageType = 0;
	boolean isParent,isSilent;

	/**
	 * Taken from GcmIntentService, so both messaging services log under the same tag.
	 */
	public static String logTag = GcmIntentService.class.getSimpleName();


	private NotificationManager notificationManager;
	/**
	 * incrementAndGet yields 1, 2, 3 and so on, so each posted notification gets its own id
	 * instead of replacing the previous one; the count restarts with the process.
	 */
	private static final AtomicInteger notificationCounter = new AtomicInteger(0);

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// The payload's notification title and body are only logged; the text shown comes from the
		// data map's "title" entry.
		String title = message.getNotification().getTitle();
		String msg = message.getNotification().getBody();
		Map<String, String> data = message.getData();
		// deviceId and currentId are only logged below.
		String deviceId = data.get("deviceId");
		String moduleId = data.get("moduleId");
		String moduleTypeId = data.get("moduleTypeId");
		String submoduleTypeId = data.get("submoduletypeid");
		String currentId = data.get("currentId");
		String moduleTypeName = data.get("moduleTypeName");
		String titleData = data.get("title");
		String createdByName = data.get("createdByName");

		Log.d(logTag, "onMessageReceived: Message Received: \nTitle: " + title + "\nMessage: " + msg);
		Log.d(logTag, "onMessageReceived: Data Received: \ndeviceId: " + deviceId + "\nmoduleId: " + moduleId + "\nmoduleTypeId: " + moduleTypeId + "\nsubmoduletypeid: " + submoduleTypeId + "\ncurrentId: " + currentId + "\n");

		// Refreshed on every message before showNotification, whose announcement branch passes it
		// to UrlBuilder.buildMessageLogonUrl.
		isParent = getSharedPreferences("wizlearn_preference", MODE_PRIVATE).getBoolean("is_parent", false);
		try {
			// A missing, empty or non-numeric moduleId, moduleTypeId or submoduletypeid makes
			// Integer.parseInt throw NumberFormatException (null does too), so that message posts
			// no notification.
			showNotification(titleData, Integer.parseInt(moduleId), Integer.parseInt(moduleTypeId), moduleTypeName, createdByName, Integer.parseInt(submoduleTypeId));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// Ignored
		}
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		Log.e("newToken", "New token received");
	}

	/**
	 * Creates and shows a notification for the received message.
	 */
	private void showNotification(String title,int moduleId, int moduleTypeId,String moduleTypeName,String createdByName ,int subtypeid) throws UnsupportedEncodingException {
		// Sound
		notificationManager = (NotificationManager) this
				.getSystemService(this.NOTIFICATION_SERVICE);
		// Default notification sound, cleared later when this app's activity is on top.
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		//Prevent Duplicate message===================
		if(TextUtils.equals(lastTitle, title) && lastMessageType==moduleTypeId){
			return;
		}
		//============================================

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		Intent intent;

		Intent intent0;
		Intent intent31;
		Intent intent5ann;
		Intent intent5comm;

		String url = "";

		// Unknown module types fall to the default, which opens MenuActivity with no parent stack.
		switch (moduleTypeId)
		{
			case 0:
				stackBuilder.addParentStack(LessonSubActivity.class);

				Intent lessonListIntent = new Intent(this, LessonActivity.class);
				lessonListIntent.putExtra("is_from_pn", true);

				intent0 = new Intent(this, LessonSubActivity.class);
				intent0.putExtra("lesson_id", moduleId);
				// Subtype 98980001 marks a mobile project: it changes the header and sets is_mp on
				// the lesson list.
				if(subtypeid == 98980001){
					intent0.putExtra("header_title", "Mobile project");
					lessonListIntent.putExtra("is_mp", true);
				} else {
					intent0.putExtra("header_title", "Lesson");
					lessonListIntent.putExtra("is_mp", false);
				}
				// Copies the flag just set, so the list and the detail screen agree on is_mp.
				intent0.putExtra("is_mp", lessonListIntent.getBooleanExtra("is_mp", false));

				stackBuilder.addNextIntent(lessonListIntent);

				intent = intent0;
				break;

			case 1:

				stackBuilder.addParentStack(WebViewActivity.class);

				intent = new Intent(this, WebViewActivity.class);
				url = UrlBuilder.buildLogonUrl(this, "Quiz",false);
				// When UrlBuilder returns null the WebView intent is still used, but carries
				// neither url nor type.
				if (url != null){
					intent.putExtra("url", url);
					intent.putExtra("type","Quiz");
				}
				break;

			case 3:
				stackBuilder.addParentStack(WebViewActivity.class);

				intent = new Intent(this, WebViewActivity.class);
				url = UrlBuilder.buildLogonUrl(this, "Survey",false);
				if (url != null){
					intent.putExtra("url", url);
					intent.putExtra("type","Survey");
				}
				break;

			case 5:

				Announcement announce = new Announcement();
				announce.setId(moduleId+"");
				// Subtype 50001 opens the comment screen above the announcement list; every other
				// subtype opens the announcement in a WebView.
				if(subtypeid == 50001) {
					stackBuilder.addParentStack(CommentActivity.class);
					Intent listIntent = new Intent(this, AnnouncementActivity.class);
					stackBuilder.addNextIntent(listIntent);
					intent5comm = new Intent(this, CommentActivity.class);
					intent5comm.putExtra("announce", announce);
					intent = intent5comm;
				} else {
					String roleCode = AppUtils.getDecryptedRole(this);
					// A role code that is not a number throws NumberFormatException, which
					// onMessageReceived catches, so no notification is posted.
					int role = Integer.parseInt(roleCode);
					Intent listIntent = null;

					stackBuilder
							.addParentStack(WebViewActivity.class);

					// Roles 2, 9 and 15 go back to TeacherAnnTypeActivity; any other role goes
					// back to AnnouncementActivity.
					if (role == 2
							|| role == 9
							|| role == 15) {
						listIntent = new Intent(this,TeacherAnnTypeActivity.class);
					} else {
						listIntent = new Intent(this,AnnouncementActivity.class);
					}

					// 501 enables comments, 502 sets one attachment, 503 does both; any other
					// subtype leaves both off.
					if(subtypeid == 501){

						announce.setCommentEnabled(true);

					}

					if(subtypeid == 502){
						announce.setAttachmentCount(1);
					}

					if(subtypeid == 503){
						announce.setCommentEnabled(true);
						announce.setAttachmentCount(1);
					}

					stackBuilder.addNextIntent(listIntent);
					intent5ann = new Intent(this, WebViewActivity.class);
					String typeId = moduleId + "";
					intent5ann.putExtra("url", UrlBuilder.buildMessageLogonUrl(this, "Announcement", typeId, isParent));
					intent5ann.putExtra("announce", announce);
					intent5ann.putExtra("from_pn", true);
					intent5ann.putExtra("type","Announcement");
					// The flags travel as the strings "true" and "false", not as boolean extras.
					if (announce.isCommentEnabled()){
						intent5ann.putExtra("ann_Comment", "true");
					}else{
						intent5ann.putExtra("ann_Comment", "false");
					}
					if (announce.getAttachmentCount()>0){
						intent5ann.putExtra("ann_HasAttachment", "true");
					}else{
						intent5ann.putExtra("ann_HasAttachment", "false");
					}
					intent = intent5ann;
				}
				break;
			case 9:

				stackBuilder.addParentStack(MenuActivity.class);

				// Unlike the other WebView cases, the blog URL is put even when null, and no type
				// extra is set.
				url = UrlBuilder.buildBlogViewUrl(this,moduleId);

				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url",url);
				break;

			case 31:
				stackBuilder.addParentStack(CourseActivity.class);

				intent31 = new Intent(this, CourseActivity.class);
				intent31.putExtra("course_AutoRefresh_List", true);
				intent31.putExtra("header_title", "Course");
				intent = intent31;
				break;
			case 50:

				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);
				url = UrlBuilder.buildLogonUrl(this, "ISpace",false);
				if (url != null){
					intent.putExtra("url", url);
					intent.putExtra("type","ispace");
				}

				break;

			case 62:
				stackBuilder.addParentStack(WebViewActivity.class);

				intent = new Intent(this, WebViewActivity.class);
				url = UrlBuilder.buildLogonUrl(this, "attendanceReport",true);
				if (url != null) {
					intent.putExtra("url", url);
					intent.putExtra("type", "Attendance Report");
				}
				break;

			case 101:

				stackBuilder.addParentStack(WebViewActivity.class);

				intent = new Intent(this, WebViewActivity.class);
				url = UrlBuilder.buildLogonUrl(this, "adminLMSStats",true);
				if (url != null) {
					intent.putExtra("url", url);
					intent.putExtra("type","Admin Stats Report");
				}
				break;

			case 133:
				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);
				String role = AppUtils.getDecryptedRole(this);
				// This local shadows the isParent field: here parent status comes from role code
				// 3, not from the shared preference.
				boolean isParent = Integer.parseInt(role) == 3;
				url = UrlBuilder.buildLogonUrl(this, "ParentPortalMessaging",isParent);
				if (url != null) {
					intent.putExtra("url",url);
					intent.putExtra("type","messenger");
				}
				break;

			default:
				intent = new Intent(this, MenuActivity.class);
		}

		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target and closes the
		// activities above it instead of stacking a copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The timestamp data URI makes each intent unequal under Intent.filterEquals, so with
		// request code 0 and FLAG_UPDATE_CURRENT a new notification does not overwrite the extras
		// behind an older one.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		stackBuilder.addNextIntent(intent);

		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
		final PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Create Channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android 8; the id must match the one the builder below posts to.
			createNotificationChannel("ASKnLearn", getResources().getString(R.string.app_anl), NotificationManager.IMPORTANCE_HIGH);
		}

		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(this,"ASKnLearn");
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		// The collapsed view shows "New <moduleTypeName>" over the title; the inbox style below
		// adds the title and sender lines when expanded.
		mBuilder.setContentTitle("New "+moduleTypeName);
		mBuilder.setContentText(title);

		mBuilder.setLights(Color.YELLOW,1500,1500);
		mBuilder.setSound(alarmSound);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		String grpKey = "ASKnLearn";
		//==========Expanded notification========================

		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle("New "+moduleTypeName);
		inbox.addLine("Title: "+ title);
		inbox.addLine("From: "+createdByName);

		mBuilder.setStyle(inbox);
		//=======================================================
		mBuilder.setGroup(grpKey);

		mBuilder.build().flags = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.FLAG_AUTO_CANCEL;

		// Condition check for prevent sound if the current activity is running//
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at the top task; when its top activity belongs to this app, the builder's explicit
		// sound is cleared.
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			String ComponentInfo = taskInfo.get(0).topActivity.getPackageName();
			if (ComponentInfo.equalsIgnoreCase(getPackageName())){
				mBuilder.setSound(null);
			}
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// The back-stack PendingIntent is attached to the built notification directly, so a tap
		// opens the target with its list and parent screens beneath it.
		notification.contentIntent = resultPendingIntent;
		if (isSilent){
			// Either branch posts under a fresh counter id, so notifications accumulate rather
			// than replace one another.
			notificationManager.notify(notificationCounter.incrementAndGet(), notification);
		}else{
			notificationManager.notify(notificationCounter.incrementAndGet(), notification);
		}
		//============Prevent_Duplicate_PopWindow================

		lastMessageType = moduleTypeId;
		lastTitle = title;
	}

	/**
	 * Registers the channel with badges on; showNotification calls it only on Android 8 and later,
	 * where NotificationChannel exists.
	 */
	void createNotificationChannel(String channelId, String channelName, int importance) {
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		channel.setShowBadge(true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * This and the two callbacks below only write a debug line with tokenLabel.
	 */
	@Override
	public void onMessageSent(String s) {
		Log.d(logTag, "Refreshed token: " + tokenLabel);
	}

	@Override
	public void onDeletedMessages() {
		Log.d(logTag, "Refreshed token: " + tokenLabel);
	}

	@Override
	public void onSendError(String s, Exception e) {
		Log.d(logTag, "Refreshed token: " + tokenLabel);
	}
}
