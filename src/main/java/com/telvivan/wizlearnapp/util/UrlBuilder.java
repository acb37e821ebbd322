package com.telvivan.wizlearnapp.util;

import android.content.Context;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.Announcement;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds the portal's web-service URLs and reads their replies. A request goes to
 * base/school/webservice/service.asmx/method?param=encrypted parameters&amp;paramtype=android. The base is the
 * setting portal.base.url, by default the portal's own host; the school is the saved school_id.
 */
public class UrlBuilder {

	private static final String ADMIN_SERVICE = "admin/adminpublicwebservice.asmx/";

	public static String getBaseUrl() {
		return System.getProperty("portal.base.url", "https://clip.example");
	}

	/** Encrypts the parameters with the shared key and makes them fit for a query string. */
	public static String encryptParam(String param) {
		return encode(AppUtils.encrypt(param));
	}

	public static String buildLoginUrl(String encryptedCredentials, String schoolId, boolean isParent) {
		return getBaseUrl() + "/" + schoolId + "/webservice/" + ADMIN_SERVICE + "MobileLogin?param=" + encode(encryptedCredentials)
				+ "&paramtype=android&isparent=" + isParent;
	}

	/** Parents get their portal's module flags; other users the list of module permissions. */
	public static String buildModulePermissionUrl(Context context, boolean parentPortal) {
		String method = parentPortal ? "ParentPortal/PPWebService.asmx/GetModulePermission" : ADMIN_SERVICE + "GetPPModulePermission";
		return build(context, method, puid(context));
	}

	public static String buildCustomizeLmsKeyUrl(Context context, String key) {
		return build(context, ADMIN_SERVICE + "GetCustomizeLMS_Key", "puid=" + AppUtils.getUtcDateStamp() + "__" + key);
	}

	public static String buildAppVersionUrl(Context context) {
		return build(context, ADMIN_SERVICE + "GetAppVersionCode", "device=android");
	}

	/** The staff of the user's school, each with the department (GroupName) they belong to. */
	public static String buildStaffDirectoryUrl(Context context) {
		return build(context, "ParentPortal/PPWebService.asmx/GetStaffDirectory", puid(context));
	}

	/** The content library's items of one level, 1 to 4: level 1 takes no parameter, a deeper level its parent item's Param. */
	public static String buildCdtContentUrl(Context context, String param, int level) {
		return build(context, "ANLLesson/CDTWebService.asmx/CDT_GetContentByLevel",
				puid(context) + "&level=" + level + (param == null ? "" : "&" + param));
	}

	/** The query suffix that signs the user in on a content page whose URL already has a query. */
	public static String buildTokenParamUrl(Context context) {
		return "&param=" + encryptParam(puid(context)) + "&paramtype=android";
	}

	/** Rows are joined by semicolons and their fields by commas. */
	public static String buildTrackUploadUrl(Context context, String track, String lessonTrack, String resourceTrack) {
		return build(context, "ANLLesson/CDTWebService.asmx/CDT_Tracking_Upload",
				puid(context) + "&track=" + track + "&lessontrack=" + lessonTrack + "&resourcetrack=" + resourceTrack);
	}

	public static String buildApnsDeviceInsertUrl(Context context, String token) {
		return build(context, ADMIN_SERVICE + "APNS_DeviceInsert", puid(context) + "&token=" + token + "&device=android");
	}

	/** The eConsent forms of the parent's school. */
	public static String buildConsentMessageUrl(Context context) {
		return build(context, "ParentPortal/PPWebService.asmx/GetEConsentMessages", puid(context));
	}

	// Announcements and comments, the logon gateway's pages, study time

	private static final String MESSAGE_SERVICE = "Message/MSGWebService.asmx/";

	/** Asks whether the user may read the announcement: a tagged "true" or "false". */
	public static String getAnnouncementUrl(Context context, int id) {
		return build(context, MESSAGE_SERVICE + "MSG_CheckAnnouncement", puid(context) + "&id=" + id);
	}

	public static String getAttachmentListUrl(Context context, int id) {
		return build(context, MESSAGE_SERVICE + "MSG_GetAttachmentList", puid(context) + "&id=" + id);
	}

	/** The latest comments of an announcement. */
	public static String buildCommentTopFewUrl(Context context, int announcementId) {
		return build(context, MESSAGE_SERVICE + "MSG_GetCommentTopFew", puid(context) + "&id=" + announcementId);
	}

	/** The comments after lastCommentId. */
	public static String buildCommentNewFewUrl(Context context, int announcementId, int lastCommentId) {
		return build(context, MESSAGE_SERVICE + "MSG_GetCommentNewFew", puid(context) + "&id=" + announcementId + "&after=" + lastCommentId);
	}

	/** The comments before firstCommentId. */
	public static String buildCommentEarlyFewUrl(Context context, int announcementId, int firstCommentId) {
		return build(context, MESSAGE_SERVICE + "MSG_GetCommentEarlyFew", puid(context) + "&id=" + announcementId + "&before=" + firstCommentId);
	}

	/** The message is URL-encoded, so that any text travels as one parameter. */
	public static String buildMessageCommentInsertUrl(Context context, int announcementId, String message) {
		return build(context, MESSAGE_SERVICE + "MSG_CommentInsert", puid(context) + "&id=" + announcementId + "&message=" + encode(message));
	}

	public static String buildSubscriptionUrl(Context context, int announcementId, boolean subscribe) {
		return build(context, MESSAGE_SERVICE + "MSG_Subscription", puid(context) + "&id=" + announcementId + "&subscribe=" + subscribe);
	}

	/** parseResponse under the name the comment screen uses. */
	public static ArrayList<String> parseStringList(String body) {
		return parseResponse(body);
	}

	/**
	 * A page of the portal through its logon gateway, which logs the user on: page names the page, parentPortal
	 * opens it in the parent portal. Null when nobody is logged in.
	 */
	public static String buildLogonUrl(Context context, String page, boolean parentPortal) {
		String puid = AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("puid", null));
		if (puid == null) {
			return null;
		}
		String school = AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", null));
		return getBaseUrl() + "/" + school + "/Mobile/LogonGateway.aspx?param=" + encode("puid=_" + puid) + "&app=" + encode(page)
				+ "&device=android&paramtype=android" + (parentPortal ? "&portal=parent" : "");
	}

	public static String buildAppLogonUrl(Context context, String page) {
		return buildLogonUrl(context, page, false);
	}

	public static String getPageUrl(Context context, String page) {
		return buildLogonUrl(context, page, false);
	}

	/** One item's page, such as an announcement's, through the logon gateway. */
	public static String buildDetailUrl(Context context, String page, int id, boolean parentPortal) throws UnsupportedEncodingException {
		return buildLogonUrl(context, page, parentPortal) + "&id=" + id;
	}

	/** A page for a user who is not logged in, such as the registration page. */
	public static String buildPageUrl(String page, String schoolId, String userId) {
		return getBaseUrl() + "/" + schoolId + "/Mobile/" + page + ".aspx?param=" + encryptParam("userid=" + userId) + "&paramtype=android";
	}

	// Blogs: the blogs that the user may see, a blog's tags, a blog's page.
	private static final String BLOG_SERVICE = "ANLBlog/BLWebService.asmx/";

	/** The user's blogs with the user's permission on each, as Blogs elements (raw XML). */
	public static String buildBlogPermissionUrl(Context context) {
		return build(context, BLOG_SERVICE + "BL_GetBlogPermission", puid(context));
	}

	/** A blog's tags, as ListItem elements (raw XML). */
	public static String buildBlogTagUrl(Context context, int blogId) {
		return build(context, BLOG_SERVICE + "BL_GetBlogTags", puid(context) + "&bid=" + blogId);
	}

	/** A blog's page on the school's portal, with its entries. */
	public static String buildBlogViewUrl(Context context, int blogId) {
		String school = AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", null));
		return getBaseUrl() + "/" + school + "/aablogs/bl_viewblog.aspx?bid=" + blogId;
	}

	/** A blog's page through the logon gateway, which logs the user on. */
	public static String buildAppLogonUrl(Context context, int blogId) {
		return buildLogonUrl(context, "Blog", false) + "&bid=" + blogId;
	}

	/** Minutes spent on a lesson's resource. */
	public static String buildLessonStudyTimeUrl(Context context, String lessonId, String resourceId, String minutes) {
		return build(context, "ANLLesson/LessonWebService.asmx/Lesson_ResourceDurationInsert",
				puid(context) + "&lessonid=" + lessonId + "&resourceid=" + resourceId + "&duration=" + minutes);
	}

	public static String getLessonDurationUrl(Context context, String lessonId, String resourceId, String minutes) {
		return buildLessonStudyTimeUrl(context, lessonId, resourceId, minutes);
	}

	public static String buildResourceAccessDurationUrl(Context context, String lessonId, String resourceId, String minutes) {
		return buildLessonStudyTimeUrl(context, lessonId, resourceId, minutes);
	}

	/** Minutes spent on a course's resource. */
	public static String buildStudyTimeUrl(Context context, String courseId, String resourceId, String minutes) {
		return build(context, "Course/CourseWebService.asmx/Course_ResourceDurationInsert",
				puid(context) + "&courseid=" + courseId + "&resourceid=" + resourceId + "&duration=" + minutes);
	}

	public static String getResourceDurationUrl(Context context, String courseId, String resourceId, String minutes) {
		return buildStudyTimeUrl(context, courseId, resourceId, minutes);
	}

	public static String buildCourseResourceDurationUrl(Context context, String courseId, String resourceId, String minutes) {
		return buildStudyTimeUrl(context, courseId, resourceId, minutes);
	}

	// Discipline: levels, classes, students' records, item types, the committee, form teachers, a new record.
	private static final String DISCIPLINE_SERVICE = "Discipline/DisciplineWebService.asmx/";

	public static String buildDisciplineLevelUrl(Context context) {
		return build(context, DISCIPLINE_SERVICE + "GetClassLevels", puid(context));
	}

	public static String buildDisciplineClassUrl(Context context, String levelId) {
		return build(context, DISCIPLINE_SERVICE + "GetClassChildren", puid(context) + "&levelid=" + encode(levelId));
	}

	public static String buildDisciplineStudentListUrl(Context context, String childPuid) {
		return build(context, DISCIPLINE_SERVICE + "DIS_GetRecords", puid(context) + "&childpuid=" + encode(childPuid));
	}

	/** type: Merit or Demerit. */
	public static String buildDisciplineItemTypeUrl(Context context, String type) {
		return build(context, DISCIPLINE_SERVICE + "DIS_GetTypeListByType", puid(context) + "&type=" + encode(type));
	}

	public static String buildDisciplineComUrl(Context context) {
		return build(context, DISCIPLINE_SERVICE + "GetDisciplineCommittee", puid(context));
	}

	public static String buildTeacherListUrl(Context context, String studentId, String className) {
		return build(context, DISCIPLINE_SERVICE + "STP_FormTeacherGetAll", puid(context) + "&studentpuid=" + encode(studentId)
				+ "&classname=" + encode(className));
	}

	/** Each value is URL-encoded inside the parameters; teacher and master are "~" and an id, or empty. */
	public static String buildDisciplineRecordUrl(Context context, String studentId, String date, String type, String itemId,
			String itemName, String description, String teacherId, String masterId, String studentName, String className) {
		return build(context, DISCIPLINE_SERVICE + "DIS_RecordInsert", puid(context) + "&studentpuid=" + encode(studentId)
				+ "&date=" + encode(date) + "&type=" + encode(type) + "&itemid=" + encode(itemId) + "&item=" + encode(itemName)
				+ "&description=" + encode(description) + "&teacher=" + encode(teacherId) + "&master=" + encode(masterId)
				+ "&studentname=" + encode(studentName) + "&classname=" + encode(className));
	}

	/** The text of a tagged value such as a customised key's. */
	public static String parseStringResponse(String body) {
		return parseResult(body);
	}

	/**
	 * Unwraps a tagged value, an element that holds only text such as &lt;string&gt;2&lt;/string&gt;. Any other
	 * reply is returned as it is.
	 */
	public static String parseResult(String body) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(body));
			if (parser.nextTag() == XmlPullParser.START_TAG) {
				return parser.nextText();
			}
		} catch (Exception e) {
			// not a tagged value
		}
		return body;
	}

	/** The texts of the string elements of a reply, in order; empty when the reply is no such list. */
	public static ArrayList<String> parseResponse(String body) {
		ArrayList<String> data = new ArrayList<String>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(body));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("string")) {
					data.add(parser.nextText());
				}
			}
		} catch (Exception e) {
			Log.v("UrlBuilder", e.toString());
		}
		return data;
	}

	// A lesson, its resources' statuses and their pages, the lesson's creator's picture.
	private static final String LESSON_SERVICE = "ANLLesson/LessonWebService.asmx/";

	/** One lesson of the user's with its resources and permissions, as an ObjLesson element (raw XML); none when it is not the user's. */
	public static String getLessonUrl(Context context, String lessonId) {
		return build(context, LESSON_SERVICE + "GetLesson", puid(context) + "&lessonid=" + lessonId);
	}

	/** The user's status and the availability of each resource of a lesson, as ObjCRResourceStatus elements (raw XML). */
	public static String getLessonResourceStatusUrl(Context context, String lessonId) {
		return build(context, LESSON_SERVICE + "GetLessonResourceStatus", puid(context) + "&lessonid=" + lessonId);
	}

	/** Records that the user opened a lesson's resource (reply ignored). */
	public static String getResourceAccessUrl(Context context, String lessonId, String resourceId) {
		return build(context, LESSON_SERVICE + "Lesson_InsertResourceAccess", puid(context) + "&lessonid=" + lessonId + "&resourceid=" + resourceId);
	}

	/** A user's picture, which the school's portal serves. */
	public static String buildPassportPhotoUrl(Context context, String puid) {
		String school = AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", null));
		return getBaseUrl() + "/" + school + "/photos/" + puid + ".png";
	}

	/** getActivityUrl under the name the lesson screen uses, for the Forum page too. */
	public static String getPageUrl(Context context, String page, String url) {
		return getActivityUrl(context, page, url);
	}

	public static String getViewerPageUrl(Context context, String viewer, String url) {
		return getWebPageUrl(context, viewer, url);
	}

	public static String getDocViewerUrl(Context context, String viewer, String resourceId, String lessonId, String sourceType)
			throws UnsupportedEncodingException {
		return getFlashdocUrl(context, viewer, resourceId, lessonId, sourceType);
	}

	/** The SCORM player of a lesson's resource. */
	public static String getScormUrl(Context context, String lessonId, String resourceId) {
		return buildLogonUrl(context, "Scorm", false) + "&lessonid=" + lessonId + "&resourceid=" + resourceId;
	}

	/** A lesson resource's page of the portal, such as its link folders (lessonLinkFolders); null when nobody is logged in. */
	public static String getLessonPageUrl(Context context, String page, String lessonId, String resourceId) {
		String logon = buildLogonUrl(context, page, false);
		return logon == null ? null : logon + "&lessonid=" + lessonId + "&resourceid=" + resourceId;
	}

	// Courses and lessons: the user's courses, the statuses of a section's resources, a course's banner, the user's lessons.
	private static final String COURSE_SERVICE = "ANLCourse/CRWebService.asmx/";

	/** The user's courses with their sections, resources and permissions, as ObjCRCourse elements (raw XML). */
	public static String buildCoursesAssignedUrl(Context context) {
		return build(context, COURSE_SERVICE + "CR_GetCoursesAssigned", puid(context));
	}

	/** The user's status of each resource of a course section, as ObjCRResourceStatus elements (raw XML). */
	public static String getResourceStatusUrl(Context context, String courseId, String sectionId) {
		return build(context, COURSE_SERVICE + "CR_GetResourceStatus", puid(context) + "&courseid=" + courseId + "&sectionid=" + sectionId);
	}

	/** A course's banner, a picture that the school's portal serves. */
	public static String buildCourseIconUrl(Context context, String courseId) {
		String school = AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", null));
		return getBaseUrl() + "/" + school + "/courses/icons/" + courseId + ".png";
	}

	/** Counts the user's visit to a course (reply ignored). */
	public static String buildCourseAccessCountUrl(Context context, String courseId) {
		return build(context, COURSE_SERVICE + "CR_InsertCourseAccess", puid(context) + "&courseid=" + courseId);
	}

	/** Records that the user opened a course's resource (reply ignored). */
	public static String getViewTrackingUrl(Context context, String courseId, String resourceId) {
		return build(context, COURSE_SERVICE + "CR_InsertResourceView", puid(context) + "&courseid=" + courseId + "&resourceid=" + resourceId);
	}

	/** A quiz, survey or homework page (QuizTake, SurveyTake, Homework) of the resource whose URL is given, through the logon gateway. */
	public static String getActivityUrl(Context context, String page, String resourceUrl) {
		return buildLogonUrl(context, page, false) + "&qid=" + encode(resourceUrl);
	}

	/** A course resource's page through the logon gateway, such as its Forum. */
	public static String getGatewayUrl(Context context, String page, String resourceUrl, String courseId, String sectionId, String resourceId) {
		return getActivityUrl(context, page, resourceUrl) + "&courseid=" + courseId + "&sectionid=" + sectionId + "&resourceid=" + resourceId;
	}

	/** The web-page viewer (Lesson_Viewer_WebPage) showing the page at url. */
	public static String getWebPageUrl(Context context, String page, String url) {
		return buildLogonUrl(context, page, false) + "&url=" + encode(url);
	}

	/** The document viewer (Lesson_Viewer_Flashdoc) showing a resource's document; sourceType is course or lesson. */
	public static String getFlashdocUrl(Context context, String page, String flashdocName, String id, String sourceType)
			throws UnsupportedEncodingException {
		return buildLogonUrl(context, page, false) + "&resourceid=" + URLEncoder.encode(flashdocName, "UTF-8") + "&id=" + id
				+ "&sourcetype=" + sourceType;
	}

	/** The SCORM player of a course resource. */
	public static String getScormUrl(Context context, String courseId, String resourceId, String sectionId) {
		return buildLogonUrl(context, "Scorm", false) + "&courseid=" + courseId + "&resourceid=" + resourceId + "&sectionid=" + sectionId;
	}

	/** The user's lessons and mobile projects with their resources and permissions, as ObjLesson elements (raw XML). */
	public static String buildLessonListUrl(Context context) {
		return build(context, "ANLLesson/LessonWebService.asmx/GetUserLessons", puid(context));
	}

	// Announcement lists and eConsent forms' pages

	/** The user's announcements with their read state, MSGAnnouncement elements in a tagged value; a parent's through the parent portal. */
	public static String buildMessagesWithReadUrl(Context context, boolean isParent) {
		return build(context, (isParent ? "ParentPortal/PPWebService.asmx/" : MESSAGE_SERVICE) + "MSG_GetMessagesWithRead", puid(context));
	}

	/** A teacher's announcements, each with its publish type: own, parents or author. */
	public static String buildMessageTeacherViewUrl(Context context) {
		return build(context, MESSAGE_SERVICE + "MSG_GetMessagesTeacherView", puid(context));
	}

	public static String buildAnnouncementUrl(Context context, String page, int id, boolean parentPortal) throws UnsupportedEncodingException {
		return buildDetailUrl(context, page, id, parentPortal);
	}

	/** One item's page in the parent portal, such as an eConsent form, through the logon gateway. */
	public static String buildParentLogonUrlWithId(Context context, String page, String id) throws UnsupportedEncodingException {
		return buildLogonUrl(context, page, true) + "&id=" + URLEncoder.encode(id, "UTF-8");
	}

	/** The announcements of an unwrapped list reply, one per MSGAnnouncement element, in order; null when it cannot be read. */
	public static ArrayList<Announcement> parseMessageList(String xml) {
		ArrayList<Announcement> announcements = new ArrayList<Announcement>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			Announcement item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = event == XmlPullParser.START_TAG ? parser.getName() : "";
				if (tag.equals("MSGAnnouncement")) {
					item = new Announcement();
					announcements.add(item);
				} else if (item != null && !tag.isEmpty()) {
					String text = parser.nextText();
					switch (tag) {
						case "Id": item.setId(text); break;
						case "Title": item.setTitle(text); break;
						case "Content": item.setContent(text); break;
						case "AuthorName": item.setAuthorName(text); break;
						case "AuthorPhoto": item.setAuthorPhoto(text); break;
						case "CreatedOn": item.setCreatedOn(text); break;
						case "IsRead": item.setRead(Boolean.parseBoolean(text)); break;
						case "AttachmentCount": item.setAttachmentCount(Integer.parseInt(text)); break;
						case "CommentEnabled": item.setCommentEnabled(Boolean.parseBoolean(text)); break;
						case "PublishType": item.setPublishType(text); break;
						default: break;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return announcements;
	}

	// Homework: a homework's upload settings, and the removal of the user's earlier attachments to it.
	private static final String HOMEWORK_SERVICE = "ANLHomework/HWWebService.asmx/";

	/** A homework's upload settings: the allowed media types and the upload limit, as an ObjHomework element (raw XML). */
	public static String buildHomeworkByIdUrl(Context context, String homeworkId) {
		return build(context, HOMEWORK_SERVICE + "HW_GetHomeworkByID", puid(context) + "&hid=" + homeworkId);
	}

	/** Removes the user's attachments to a homework, before the new ones go up. */
	public static String buildHomeworkAttachmentDeleteUrl(Context context, String homeworkId) {
		return build(context, HOMEWORK_SERVICE + "HW_DeleteMobileAttachments", puid(context) + "&hid=" + homeworkId);
	}

	// Push: the GCM registration id, a module's item page opened from a notification

	/** Registers the device's GCM registration id for the user's pushes (reply ignored). */
	public static String buildApnsDeviceRegisterUrl(Context context, String registrationId) {
		return build(context, ADMIN_SERVICE + "APNS_DeviceRegister", puid(context) + "&regid=" + registrationId + "&device=android");
	}

	/** An item's page of a module, such as an announcement's, through the logon gateway. */
	public static String buildMessageLogonUrl(Context context, String page, String id, boolean parentPortal) throws UnsupportedEncodingException {
		return buildLogonUrl(context, page, parentPortal) + "&id=" + URLEncoder.encode(id, "UTF-8");
	}

	private static String build(Context context, String method, String param) {
		String school = AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", null));
		return getBaseUrl() + "/" + school + "/webservice/" + method + "?param=" + encryptParam(param) + "&paramtype=android";
	}

	private static String puid(Context context) {
		return "puid=" + AppUtils.decrypt(context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("puid", null));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
