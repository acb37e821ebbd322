// Part of the portal server stand-in: the lessons and mobile projects of a user.
package portal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Seed: lesson.id, lesson.id.n (resources), lesson.id.permission.n, lesson.assigned.puid and lesson.status.puid (see
 * seed.properties). Each record's own fields come before its nested lists, as the app's parser needs.
 */
final class Lessons {

	private Lessons() {
	}

	/** The user's lessons and mobile projects (lesson.assigned.puid) as ObjLesson elements. */
	static String assigned(Properties data, String base, String[] user) throws UnsupportedEncodingException {
		StringBuilder xml = new StringBuilder(Courses.PROLOG + "<ArrayOfObjLesson>");
		for (String id : data.getProperty("lesson.assigned." + user[2], "").split(",")) {
			xml.append(id.isEmpty() ? "" : lesson(data, base, id));
		}
		return xml.append("</ArrayOfObjLesson>").toString();
	}

	/** One lesson, in a list as the user's lessons are; an empty list when it is not the user's. */
	static String one(Properties data, String base, String[] user, String id) throws UnsupportedEncodingException {
		boolean assigned = Arrays.asList(data.getProperty("lesson.assigned." + user[2], "").split(",")).contains(id);
		return Courses.PROLOG + "<ArrayOfObjLesson>" + (assigned ? lesson(data, base, id) : "") + "</ArrayOfObjLesson>";
	}

	/**
	 * The user's status of each resource of a lesson ("Not attempted" when none is kept). A resource whose prerequisite
	 * the user has not done is not available: its PrerquisitiesStatus is the text to show, else "true".
	 */
	static String statuses(Properties data, String[] user, String lessonId) {
		Map<String, String> status = status(data, user);
		Map<String, String> titles = new HashMap<String, String>();
		for (String[] r : Courses.list(data, "lesson." + lessonId + ".").values()) {
			titles.put(r[0], r[3]);
			// an upload task that the user has answered is submitted
			for (String name : data.stringPropertyNames()) {
				if (!r[6].isEmpty() && name.startsWith("answer." + r[6] + "." + user[2] + ".")) {
					status.putIfAbsent(r[0], "Submitted");
				}
			}
		}
		StringBuilder xml = new StringBuilder(Courses.PROLOG + "<ArrayOfObjCRResourceStatus>");
		for (String[] r : Courses.list(data, "lesson." + lessonId + ".").values()) {
			String prerequisite = r.length > 7 ? r[7] : "";
			boolean open = prerequisite.isEmpty()
					|| Arrays.asList("complete", "completed", "pass", "submitted").contains(status.getOrDefault(prerequisite, "").toLowerCase());
			xml.append("<ObjCRResourceStatus>").append(Courses.element("PUID", user[2])).append(Courses.element("LessonID", lessonId))
					.append(Courses.element("ResourceID", r[0])).append(Courses.element("ResourceTypeID", r[1]))
					.append(Courses.element("Status", status.getOrDefault(r[0], "Not attempted")))
					.append(Courses.element("PrerquisitiesStatus", open ? "true" : "Complete \"" + titles.get(prerequisite) + "\" first."))
					.append("</ObjCRResourceStatus>");
		}
		return xml.append("</ArrayOfObjCRResourceStatus>").toString();
	}

	/**
	 * A lesson resource's page behind the logon gateway; null when no lesson has the resource. QuizTake, SurveyTake,
	 * Homework and Forum find it by its URL (qid), Lesson_Viewer_Flashdoc, Scorm and lessonLinkFolders by its id.
	 */
	static String page(Properties data, String[] user, String app, Map<String, String> query) {
		for (Map.Entry<Integer, String[]> lesson : Courses.list(data, "lesson.").entrySet()) {
			Map<Integer, String[]> resources = Courses.list(data, "lesson." + lesson.getKey() + ".");
			for (String[] r : resources.values()) {
				if (!r[0].equals(query.get("resourceid")) && !r[5].equals(query.get("qid"))) {
					continue;
				}
				String where = PortalServer.escape(lesson.getValue()[0]);
				switch (app) {
					case "Lesson_Viewer_Flashdoc":
						return Pages.page(r[3], "<p>" + where + "</p><embed src=\"" + PortalServer.escape(r[5]) + "\" type=\"application/pdf\">");
					case "lessonLinkFolders":
						// the lesson's own pages
						StringBuilder links = new StringBuilder();
						for (String[] link : resources.values()) {
							if (link[5].startsWith("/") && link[5].endsWith(".html")) {
								links.append("<li><a href=\"").append(PortalServer.escape(link[5])).append("\">").append(PortalServer.escape(link[3])).append("</a></li>");
							}
						}
						return Pages.page(r[3], "<p>" + where + "</p><ul>" + links + "</ul>");
					default:
						return Pages.page(r[3], "<p>" + PortalServer.escape(r[2]) + " of " + where + " for " + PortalServer.escape(user[4]) + ". Status: "
								+ PortalServer.escape(status(data, user).getOrDefault(r[0], "Not attempted")) + ".</p>");
				}
			}
		}
		return null;
	}

	/** The user's status of each lesson resource that has one, by resource id. */
	private static Map<String, String> status(Properties data, String[] user) {
		Map<String, String> status = new HashMap<String, String>();
		for (String entry : data.getProperty("lesson.status." + user[2], "").split(",")) {
			status.put(entry.split(":")[0], entry.substring(entry.indexOf(':') + 1));
		}
		return status;
	}

	/** One lesson with its resources (URLs of "web" resources URL-encoded, as the app decodes them) and permissions. */
	static String lesson(Properties data, String base, String id) throws UnsupportedEncodingException {
		String[] l = data.getProperty("lesson." + id).split("\\|", -1);
		String[] creator = data.getProperty("user." + l[2]).split("\\|");
		StringBuilder xml = new StringBuilder("<ObjLesson>").append(Courses.element("LessonID", id)).append(Courses.element("Title", l[0]))
				.append(Courses.element("Description", l[1])).append(Courses.element("CreatorPUID", creator[2]))
				.append(Courses.element("CreatorName", creator[4])).append(Courses.element("CreateDate", l[3]))
				.append(Courses.element("LessonMode", l[4])).append(Courses.element("Objective", l[5]))
				.append(Courses.element("Estimated_Duration", l[6])).append("<Resources>");
		for (Map.Entry<Integer, String[]> resource : Courses.list(data, "lesson." + id + ".").entrySet()) {
			String[] r = resource.getValue();
			String url = r[5].startsWith("/") ? base + r[5] : r[5];
			xml.append("<ObjLessonResource>").append(Courses.element("ID", r[0])).append(Courses.element("LessonID", id))
					.append(Courses.element("ResourceTypeID", r[1])).append(Courses.element("Title", r[3]))
					.append(Courses.element("Description", r[4]))
					.append(Courses.element("URL", r[2].equals("web") ? URLEncoder.encode(url, "UTF-8") : url))
					.append(Courses.element("LearnObjectRefID", r[6])).append(Courses.element("ResourceTypeName", r[2]))
					.append(Courses.element("SortOrder", resource.getKey().toString())).append("</ObjLessonResource>");
		}
		xml.append("</Resources><Permissions>");
		for (String[] p : Courses.list(data, "lesson." + id + ".permission.").values()) {
			xml.append("<ObjLessonPermission>").append(Courses.element("ID", p[0])).append(Courses.element("LessonID", id))
					.append(Courses.element("UserType", p[1])).append(Courses.element("Permission", p[2]))
					.append(Courses.element("StartDateTime", p[3])).append(Courses.element("EndDateTime", p[4]))
					.append("</ObjLessonPermission>");
		}
		return xml.append("</Permissions></ObjLesson>").toString();
	}
}
