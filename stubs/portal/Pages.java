// Stand-in for the portal's web pages that the app opens in a WebView: computed from the seed data and what the app sent.
package portal;

import java.util.Collections;
import java.util.Map;

/**
 * The logon gateway logs the user of param=puid=_puid on and shows the page that app names: an announcement (with id),
 * an eConsent form (with id),
 * QR attendance (marks the session that the scanned text names), the attendance history, or a portal module.
 * Seed: attendance.session.id=school|title. Kept: attendance.puid.
 */
class Pages {

	static String gateway(PortalServer server, String school, Map<String, String> fields, Map<String, String> query) {
		String puid = fields.getOrDefault("puid", "").replaceFirst("^_", "");
		String[] user;
		try {
			user = server.user(Collections.singletonMap("puid", puid));
		} catch (IllegalArgumentException e) {
			return page("Logged out", "Your session has ended. Please log in again.");
		}
		String app = query.getOrDefault("app", "");
		if (!user[0].equals(school) || query.containsKey("usrpw") && !user[1].equals(query.get("usrpw"))) {
			return page("Log on failed", "The user could not be logged on to " + school + ".");
		}
		switch (app) {
			case "QuizTake":
			case "SurveyTake":
			case "Homework":
			case "Forum":
			case "Scorm":
			case "Lesson_Viewer_WebPage":
			case "Lesson_Viewer_Flashdoc":
			case "vcubeSeminar":
			case "lessonLinkFolders":
				String lessonPage = Lessons.page(server.data, user, app, query);
				return lessonPage != null ? lessonPage : Courses.page(server.data, user, app, query);
			case "Announcement":
				Announcements.markRead(server, school, puid, query.get("id"));
				return announcement(server, school, query.get("id"));
			case "econsent":
				return EConsent.page(server, school, query.get("id"));
			case "Blog":
				return Blogs.page(server, school, query.get("bid"));
			case "QRCodeForAttendance":
				return markAttendance(server, school, puid, user, query.getOrDefault("scanResult", ""));
			case "QRCodeAttendanceHistory":
				StringBuilder rows = new StringBuilder();
				for (String row : server.data.getProperty("attendance." + puid, "").split(";")) {
					if (!row.isEmpty()) {
						String[] sessionAndTime = row.split(",");
						rows.append("<li>").append(PortalServer.escape(session(server, school, sessionAndTime[0])[1])).append(", ")
								.append(sessionAndTime[1]).append("</li>");
					}
				}
				return page("Attendance history", rows.length() == 0 ? "No attendance has been taken yet." : "<ul>" + rows + "</ul>");
			default:
				String portal = "parent".equals(query.get("portal")) ? "parent portal" : "learning portal";
				return page(app, "Logged on as " + PortalServer.escape(user[4]) + " to the " + portal + " of "
						+ PortalServer.escape(server.data.getProperty("school." + school + ".name")) + ".");
		}
	}

	/** The registration page of a user who has not registered yet. */
	static String register(PortalServer server, String school, Map<String, String> fields) {
		String userId = fields.getOrDefault("userid", "");
		if (server.data.getProperty("unregistered." + userId) == null) {
			return page("Registration", "There is nothing to register for " + PortalServer.escape(userId) + ".");
		}
		return page("Registration", "Welcome to " + PortalServer.escape(server.data.getProperty("school." + school + ".name")) + ". The user "
				+ PortalServer.escape(userId) + " has not registered yet: please register with your school's office.");
	}

	private static String announcement(PortalServer server, String school, String id) {
		String[] announcement = Messages.announcement(server, school, id);
		if (announcement == null) {
			return page("Announcement", "You do not have such an announcement.");
		}
		String[] author = server.data.getProperty("user." + announcement[2]).split("\\|");
		StringBuilder files = new StringBuilder();
		for (String[] attachment : Messages.records(server, "attachment.").values()) {
			if (attachment[0].equals(id)) {
				files.append("<li><a href=\"/").append(PortalServer.escape(attachment[2])).append("\">")
						.append(PortalServer.escape(attachment[2].substring(attachment[2].lastIndexOf('/') + 1))).append("</a></li>");
			}
		}
		return page(announcement[1], "<p>" + PortalServer.escape(author[4]) + ", " + announcement[3] + "</p><p>" + PortalServer.escape(announcement[5])
				+ "</p>" + (files.length() == 0 ? "" : "<ul>" + files + "</ul>"));
	}

	/** The scanned text is the session's own page, CR_NAttendanceSessionMark_M.aspx?sid=session id. */
	private static String markAttendance(PortalServer server, String school, String puid, String[] user, String scanned) {
		int at = scanned.indexOf("CR_NAttendanceSessionMark_M.aspx");
		int sid = scanned.indexOf("sid=", at);
		String[] session = at < 0 || sid < 0 ? null : session(server, school, scanned.substring(sid + 4).split("&")[0]);
		if (session == null) {
			return page("Attendance", "This code is not an attendance session of " + school + ".");
		}
		String time = Messages.now();
		Messages.append(server, "attendance." + puid, session[0] + "," + time);
		return page("Attendance confirmed", PortalServer.escape(user[4]) + " is marked present at " + PortalServer.escape(session[1]) + ", " + time + ".");
	}

	/** id and title of an attendance session of the school, or null. */
	private static String[] session(PortalServer server, String school, String id) {
		String record = server.data.getProperty("attendance.session." + id);
		String[] session = record == null ? null : record.split("\\|", 2);
		return session != null && session[0].equals(school) ? new String[] { id, session[1] } : null;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + PortalServer.escape(title) + "</title></head><body><h1>"
				+ PortalServer.escape(title) + "</h1>" + body + "</body></html>";
	}
}
