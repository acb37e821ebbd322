// Part of the portal server stand-in: the courses assigned to a user, with the user's progress and resource statuses.
package portal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Seed: course.id, course.id.section.n, course.id.section.n.m (resources), course.id.permission.n, course.assigned.puid
 * and course.status.puid (see seed.properties). Each record's own fields come before its nested lists, as the app's
 * parser needs.
 */
final class Courses {

	static final String PROLOG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
	private static final List<String> DONE = Arrays.asList("complete", "completed", "pass", "submitted");

	private Courses() {
	}

	/** The user's courses (course id:progress in course.assigned.puid) as ObjCRCourse elements. */
	static String assigned(Properties data, String base, String[] user) throws UnsupportedEncodingException {
		StringBuilder xml = new StringBuilder(PROLOG + "<ArrayOfObjCRCourse>");
		for (String entry : data.getProperty("course.assigned." + user[2], "").split(",")) {
			if (entry.isEmpty()) {
				continue;
			}
			String id = entry.split(":")[0];
			String[] c = data.getProperty("course." + id).split("\\|", -1);
			String[] creator = data.getProperty("user." + c[2]).split("\\|");
			xml.append("<ObjCRCourse>").append(element("ID", id)).append(element("Title", c[0])).append(element("Description", c[1]))
					.append(element("CreatePUID", creator[2])).append(element("CreatorName", creator[4])).append(element("CreateDate", c[3]))
					.append(c[4].isEmpty() ? "" : element("CreatorAvatar", c[4])).append(element("Progress", entry.split(":")[1]))
					.append("<Sections>");
			for (Map.Entry<Integer, String[]> section : list(data, "course." + id + ".section.").entrySet()) {
				String[] s = section.getValue();
				xml.append("<ObjCRSection>").append(element("ID", s[0])).append(element("CourseID", id)).append(element("Title", s[1]))
						.append(element("Description", s[2])).append(element("Order", section.getKey().toString()))
						.append(element("Hidden", s[3])).append("<Resources>");
				for (String[] r : list(data, "course." + id + ".section." + section.getKey() + ".").values()) {
					String url = r[5].startsWith("/") ? base + r[5] : r[5];
					xml.append("<ObjCRResource>").append(element("ID", r[0])).append(element("SectionID", s[0])).append(element("Title", r[3]))
							.append(r[4].isEmpty() ? "" : element("Description", r[4]))
							.append(element("URL", r[1].equals("10") && !url.contains("/aablogs/") ? URLEncoder.encode(url, "UTF-8") : url)).append(element("OwnerType", "1"))
							.append(element("ResourceRefID", r[5].startsWith("/") ? "0" : r[5])).append(element("ResourceType", r[1]))
							.append(element("ResourceTypeName", r[2])).append(element("RefToLearnObject", "" + !r[5].startsWith("/")))
							.append(element("Hidden", "false")).append("</ObjCRResource>");
				}
				xml.append("</Resources></ObjCRSection>");
			}
			xml.append("</Sections><Permissions>");
			for (String[] p : list(data, "course." + id + ".permission.").values()) {
				xml.append("<ObjCRPermission>").append(element("ID", p[0])).append(element("CourseID", id)).append(element("UserType", p[1]))
						.append(element("Permission", p[2])).append(element("StartDateTime", p[3])).append(element("EndDateTime", p[4]))
						.append("</ObjCRPermission>");
			}
			xml.append("</Permissions></ObjCRCourse>");
		}
		return xml.append("</ArrayOfObjCRCourse>").toString();
	}

	/**
	 * The user's status of each resource of a section ("Not attempted" when none is kept). A resource whose
	 * prerequisite the user has not done is not accessible: its PrerquisitiesStatus is the text to show, else "true".
	 */
	static String statuses(Properties data, String[] user, String courseId, String sectionId) {
		Map<String, String> status = kept(data, user);
		StringBuilder xml = new StringBuilder(PROLOG + "<ArrayOfObjCRResourceStatus>");
		for (Map.Entry<Integer, String[]> section : list(data, "course." + courseId + ".section.").entrySet()) {
			if (!section.getValue()[0].equals(sectionId)) {
				continue;
			}
			Map<String, String> titles = new HashMap<String, String>();
			TreeMap<Integer, String[]> resources = list(data, "course." + courseId + ".section." + section.getKey() + ".");
			for (String[] r : resources.values()) {
				titles.put(r[0], r[3]);
			}
			for (String[] r : resources.values()) {
				boolean open = r[6].isEmpty() || DONE.contains(status.getOrDefault(r[6], "").toLowerCase());
				xml.append("<ObjCRResourceStatus>").append(element("PUID", user[2])).append(element("CourseID", courseId))
						.append(element("ResourceID", r[0])).append(element("ResourceTypeID", r[1]))
						.append(element("Status", status.getOrDefault(r[0], "Not attempted")))
						.append(element("PrerquisitiesStatus", open ? "true" : "Complete \"" + titles.get(r[6]) + "\" first."))
						.append("</ObjCRResourceStatus>");
			}
		}
		return xml.append("</ArrayOfObjCRResourceStatus>").toString();
	}

	/**
	 * A course resource's page behind the logon gateway. app names the page: QuizTake, SurveyTake, Homework and Forum
	 * find the resource by its URL (qid), Lesson_Viewer_Flashdoc, Scorm and Forum by its id; Lesson_Viewer_WebPage shows
	 * the page at url; vcubeSeminar the seminar of qid.
	 */
	static String page(Properties data, String[] user, String app, Map<String, String> query) {
		if (app.equals("Lesson_Viewer_WebPage")) {
			String url = query.getOrDefault("url", "");
			return Pages.page("Web page", "<iframe src=\"" + PortalServer.escape(url.startsWith("http%") ? decode(url) : url) + "\"></iframe>");
		}
		String[] found = null;
		for (Map.Entry<Integer, String[]> course : list(data, "course.").entrySet()) {
			for (Map.Entry<Integer, String[]> section : list(data, "course." + course.getKey() + ".section.").entrySet()) {
				for (String[] r : list(data, "course." + course.getKey() + ".section." + section.getKey() + ".").values()) {
					if (r[0].equals(query.get("resourceid")) || r[5].equals(query.get("qid"))) {
						found = new String[] { course.getValue()[0], section.getValue()[1], r[2], r[3], r[0], r[5] };
					}
				}
			}
		}
		if (found == null) {
			return Pages.page(app, "<p>There is no such resource.</p>");
		}
		Map<String, String> status = kept(data, user);
		String where = PortalServer.escape(found[0]) + ", " + PortalServer.escape(found[1]);
		switch (app) {
			case "Lesson_Viewer_Flashdoc":
				return Pages.page(found[3], "<p>" + where + "</p><embed src=\"" + PortalServer.escape(found[5]) + "\" type=\"application/pdf\">");
			case "vcubeSeminar":
				return Pages.page(found[3], "<p>" + PortalServer.escape(user[4]) + " joins the live seminar of " + where + ".</p>");
			default:
				return Pages.page(found[3], "<p>" + PortalServer.escape(found[2]) + " of " + where + " for " + PortalServer.escape(user[4]) + ". Status: "
						+ PortalServer.escape(status.getOrDefault(found[4], "Not attempted")) + ".</p>");
		}
	}

	/** The user's statuses of resources, by resource id. */
	private static Map<String, String> kept(Properties data, String[] user) {
		Map<String, String> status = new HashMap<String, String>();
		for (String entry : data.getProperty("course.status." + user[2], "").split(",")) {
			status.put(entry.split(":")[0], entry.substring(entry.indexOf(':') + 1));
		}
		return status;
	}

	private static String decode(String text) {
		try {
			return java.net.URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Counts a visit of the user to a course or a resource: prefix.puid lists them as id:count. */
	static String visit(Properties data, String[] user, String prefix, String id) {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (String entry : data.getProperty(prefix + user[2], "").split(",")) {
			if (!entry.isEmpty()) {
				counts.put(entry.split(":")[0], Integer.valueOf(entry.split(":")[1]));
			}
		}
		counts.merge(id, 1, Integer::sum);
		data.setProperty(prefix + user[2], counts.toString().replaceAll("[{} ]", "").replace('=', ':'));
		return PortalServer.tagged("boolean", "true");
	}

	/** The records prefix.n, split at |, in the order of n. */
	static TreeMap<Integer, String[]> list(Properties data, String prefix) {
		TreeMap<Integer, String[]> records = new TreeMap<Integer, String[]>();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+")) {
				records.put(Integer.valueOf(name.substring(prefix.length())), data.getProperty(name).split("\\|", -1));
			}
		}
		return records;
	}

	static String element(String tag, String text) {
		return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}
}
