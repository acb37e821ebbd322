// Stand-in for the portal's announcement, comment, study-time and tracking web methods: answers from the seed data and what the app sent.
package portal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Seed records: announcement.id=school|title|author user id|written on|comments on|content;
 * attachment.id=announcement id|type|path below files/; comment.id=announcement id|user id|written on|text.
 * Kept from the app: new comments, subscription.announcement id.puid, studytime.puid, tracking.puid.
 */
class Messages {

	/** How many comments a page of them holds. */
	static final int FEW = 5;

	static String check(PortalServer server, String school, Map<String, String> fields) {
		server.user(fields);
		return PortalServer.tagged("boolean", String.valueOf(announcement(server, school, fields.get("id")) != null));
	}

	static String attachments(PortalServer server, String school, Map<String, String> fields) {
		server.user(fields);
		String id = fields.get("id");
		if (announcement(server, school, id) == null) {
			throw new IllegalArgumentException("No announcement " + id);
		}
		StringBuilder xml = new StringBuilder("<ArrayOfMSGAttachmentMobile>");
		for (Map.Entry<Integer, String[]> attachment : records(server, "attachment.").entrySet()) {
			String[] record = attachment.getValue();
			if (record[0].equals(id)) {
				xml.append("<MSGAttachmentMobile><Id>").append(attachment.getKey()).append("</Id><MsgId>").append(id)
						.append("</MsgId><FileId>").append(attachment.getKey()).append("</FileId><FileName>")
						.append(PortalServer.escape(record[2].substring(record[2].lastIndexOf('/') + 1))).append("</FileName><AttachType>")
						.append(record[1]).append("</AttachType><DownloadLink>").append(PortalServer.escape(record[2]))
						.append("</DownloadLink></MSGAttachmentMobile>");
			}
		}
		return PortalServer.tagged("string", xml.append("</ArrayOfMSGAttachmentMobile>").toString());
	}

	/** which: top gives the latest few, after the ones after fields' after, before the few before fields' before. */
	static String comments(PortalServer server, String school, Map<String, String> fields, String which) {
		server.user(fields);
		String id = fields.get("id");
		if (announcement(server, school, id) == null) {
			throw new IllegalArgumentException("No announcement " + id);
		}
		List<Map.Entry<Integer, String[]>> comments = new ArrayList<Map.Entry<Integer, String[]>>();
		for (Map.Entry<Integer, String[]> comment : records(server, "comment.").entrySet()) {
			boolean wanted = which.equals("after") ? comment.getKey() > Integer.parseInt(fields.get("after"))
					: !which.equals("before") || comment.getKey() < Integer.parseInt(fields.get("before"));
			if (comment.getValue()[0].equals(id) && wanted) {
				comments.add(comment);
			}
		}
		if (!which.equals("after") && comments.size() > FEW) {
			comments = comments.subList(comments.size() - FEW, comments.size());
		}
		StringBuilder xml = new StringBuilder("<ArrayOfMSGComment>");
		for (Map.Entry<Integer, String[]> comment : comments) {
			String[] record = comment.getValue();
			String[] author = server.data.getProperty("user." + record[1]).split("\\|");
			xml.append("<MSGComment><Id>").append(comment.getKey()).append("</Id><MsgId>").append(id).append("</MsgId><Comments>")
					.append(PortalServer.escape(record[3])).append("</Comments><UserRole>").append(author[3]).append("</UserRole><CreatedDT>")
					.append(record[2]).append("</CreatedDT><CreatedBy_UserName>").append(PortalServer.escape(author[4]))
					.append("</CreatedBy_UserName><Child_UserName>").append(PortalServer.escape(author[4]))
					.append("</Child_UserName><Parent_UserName>").append(author[3].equals("3") ? PortalServer.escape(author[4]) : "")
					.append("</Parent_UserName><Avatar64></Avatar64></MSGComment>");
		}
		return PortalServer.tagged("string", xml.append("</ArrayOfMSGComment>").toString());
	}

	/** Keeps the comment; the reply is the id before the new one's, as the app adds one to it. */
	static String insertComment(PortalServer server, String school, Map<String, String> fields) throws UnsupportedEncodingException {
		server.user(fields);
		String id = fields.get("id");
		String message = URLDecoder.decode(fields.getOrDefault("message", ""), "UTF-8");
		if (announcement(server, school, id) == null || message.trim().isEmpty()) {
			return PortalServer.strings("false", "The comment is empty or its announcement is gone.");
		}
		synchronized (server.data) {
			TreeMap<Integer, String[]> comments = records(server, "comment.");
			int newId = comments.isEmpty() ? 1 : comments.lastKey() + 1;
			server.data.setProperty("comment." + newId, id + "|" + userId(server, fields.get("puid")) + "|" + now() + "|" + message);
			return PortalServer.strings(String.valueOf(newId - 1));
		}
	}

	/** The reply is the new state. */
	static String subscribe(PortalServer server, String school, Map<String, String> fields) {
		server.user(fields);
		if (announcement(server, school, fields.get("id")) == null) {
			throw new IllegalArgumentException("No announcement " + fields.get("id"));
		}
		boolean subscribed = Boolean.parseBoolean(fields.get("subscribe"));
		server.data.setProperty("subscription." + fields.get("id") + "." + fields.get("puid"), String.valueOf(subscribed));
		return PortalServer.tagged("boolean", String.valueOf(subscribed));
	}

	/** Keeps kind, the lesson or course, the resource and the minutes. */
	static String studyTime(PortalServer server, String kind, Map<String, String> fields) {
		server.user(fields);
		String row = kind + "," + fields.get(kind + "id") + "," + fields.get("resourceid") + "," + Integer.parseInt(fields.get("duration"));
		append(server, "studytime." + fields.get("puid"), row);
		return PortalServer.tagged("boolean", "true");
	}

	/** The puid arrives as puid_another id; the topic and the content's own key=value follow it, some in the query. */
	static String track(PortalServer server, String kind, Map<String, String> fields, Map<String, String> query) {
		Map<String, String> all = new HashMap<String, String>(query);
		all.remove("param");
		all.putAll(fields);
		String puid = all.get("puid").split("_")[0];
		all.put("puid", puid);
		server.user(all);
		append(server, "tracking." + puid, kind + ":" + new TreeMap<String, String>(all));
		return PortalServer.tagged("boolean", "true");
	}

	/** The seed record of an announcement of the school, or null. */
	static String[] announcement(PortalServer server, String school, String id) {
		String record = server.data.getProperty("announcement." + id);
		String[] announcement = record == null ? null : record.split("\\|", 6);
		return announcement != null && announcement[0].equals(school) ? announcement : null;
	}

	/** The records under a prefix with a number, by number. */
	static TreeMap<Integer, String[]> records(PortalServer server, String prefix) {
		TreeMap<Integer, String[]> records = new TreeMap<Integer, String[]>();
		for (String name : server.data.stringPropertyNames()) {
			if (name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+")) {
				records.put(Integer.valueOf(name.substring(prefix.length())), server.data.getProperty(name).split("\\|", 4));
			}
		}
		return records;
	}

	static String userId(PortalServer server, String puid) {
		for (String name : server.data.stringPropertyNames()) {
			if (name.startsWith("user.") && server.data.getProperty(name).split("\\|")[2].equals(puid)) {
				return name.substring(5);
			}
		}
		throw new IllegalArgumentException("Unknown user " + puid);
	}

	static void append(PortalServer server, String key, String row) {
		synchronized (server.data) {
			String kept = server.data.getProperty(key, "");
			server.data.setProperty(key, kept.isEmpty() ? row : kept + ";" + row);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
	}
}
