// Stand-in for the portal's staff directory and content library web methods: answers from the seed's staff.* and cdt.* entries.
package portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Seed: staff.school.n = UserName|GroupName|Email|Telephone|DepartmentPUID|PhotoFilePath|MobileNo|OfficeExtNo|Designation
 * (an empty value is left out); cdt.ID = parent ID|SortValue|Type|Title|content type|IsDisabled|Url path; a user's
 * state: cdt.viewed.puid = IDs, cdt.status.puid.ID = CompletionStatus (1 in progress, 2 completed).
 */
class Directory {

	private static final String[] STAFF_FIELDS = { "UserName", "GroupName", "Email", "Telephone", "DepartmentPUID", "PhotoFilePath",
			"MobileNo", "OfficeExtNo", "Designation" };

	/** The staff of the user's school, in seed order, as the XML list that the tagged value carries. */
	static String staff(Properties data, String[] user) {
		StringBuilder xml = new StringBuilder("<ArrayOfPPUserProfile>");
		for (int n = 1; data.getProperty("staff." + user[0] + "." + n) != null; n++) {
			String[] values = data.getProperty("staff." + user[0] + "." + n).split("\\|", -1);
			xml.append("<PPUserProfile>");
			for (int i = 0; i < STAFF_FIELDS.length; i++) {
				element(xml, STAFF_FIELDS[i], values[i]);
			}
			xml.append("</PPUserProfile>");
		}
		return xml.append("</ArrayOfPPUserProfile>").toString();
	}

	/**
	 * The items under the node that the parameters name (none: the top), by SortValue, with the user's viewed and
	 * completion state: the seed's, or what the app tracked (an access or session: viewed and in progress; a status:
	 * completed). A level that is not the node's depth plus one gets no items.
	 */
	static String content(Properties data, String base, String[] user, Map<String, String> fields) {
		String parent = fields.getOrDefault("node", "");
		int level = Integer.parseInt(fields.get("level"));
		List<String[]> items = new ArrayList<String[]>();
		if (level == depth(data, parent) + 1) {
			for (String name : data.stringPropertyNames()) {
				String[] item = name.matches("cdt\\.[^.]+") ? data.getProperty(name).split("\\|", -1) : null;
				if (item != null && item[0].equals(parent)) {
					items.add(withId(name.substring(4), item));
				}
			}
		}
		items.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
		List<String> viewed = Arrays.asList(data.getProperty("cdt.viewed." + user[2], "").split(","));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfCDT_Content_Android xmlns=\"http://tempuri.org/\">");
		for (String[] item : items) {
			xml.append("<CDT_Content_Android>");
			element(xml, "ID", item[0]);
			element(xml, "LessonID", parent);
			element(xml, "Title", item[4]);
			element(xml, "Type", item[3]);
			element(xml, "SortValue", item[2]);
			element(xml, "IsDisabled", item[6]);
			element(xml, "Param", "node=" + item[0] + "&contenttype=" + item[5]);
			List<String> tracked = tracked(data, user[2], item[0]);
			String status = tracked.contains("status") ? "2" : data.getProperty("cdt.status." + user[2] + "." + item[0], tracked.isEmpty() ? "0" : "1");
			element(xml, "IsViewed", String.valueOf(viewed.contains(item[0]) || !tracked.isEmpty()));
			element(xml, "Url", item[7].isEmpty() ? "" : base + "/" + item[7]);
			element(xml, "CompletionStatus", status);
			xml.append("</CDT_Content_Android>");
		}
		return xml.append("</ArrayOfCDT_Content_Android>").toString();
	}

	/** A web link's page, for the user whom the token names. */
	static String page(Properties data, String id, String[] user) {
		String[] item = data.getProperty("cdt." + id, "").split("\\|", -1);
		if (item.length < 7 || !item[2].equals("17")) {
			throw new IllegalArgumentException("No web link " + id);
		}
		return "<!DOCTYPE html><html><head><title>" + escape(item[3]) + "</title></head><body><h1>" + escape(item[3])
				+ "</h1><p>Signed in as " + escape(user[4]) + ".</p></body></html>";
	}

	/** The kinds of tracking that the app sent for an item, from the rows that the tracking requests keep. */
	private static List<String> tracked(Properties data, String puid, String id) {
		List<String> kinds = new ArrayList<String>();
		for (String row : data.getProperty("tracking." + puid, "").split(";")) {
			if (row.contains("topicId=" + id + ",") || row.contains("topicId=" + id + "}")) {
				kinds.add(row.substring(0, row.indexOf(':')));
			}
		}
		return kinds;
	}

	private static int depth(Properties data, String node) {
		int depth = 0;
		for (String at = node; !at.isEmpty(); at = data.getProperty("cdt." + at, "").split("\\|", -1)[0]) {
			depth++;
		}
		return depth;
	}

	private static String[] withId(String id, String[] item) {
		String[] all = new String[item.length + 1];
		all[0] = id;
		System.arraycopy(item, 0, all, 1, item.length);
		return all;
	}

	private static void element(StringBuilder xml, String name, String value) {
		if (!value.isEmpty()) {
			xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
