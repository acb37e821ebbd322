// Part of the portal server stand-in: a user's lists of announcements, with their read state, publish type and author pictures.
package portal;

import java.util.Arrays;
import java.util.Map;

/**
 * The announcements are those of Messages (announcement.id). Seed: announcement.id.to=the roles that receive it
 * (1 student, 2 teacher, 3 parent); read.puid=the ids that the user has read. Kept: opening an announcement's page
 * marks it read. An author's picture is school/photos/puid.png below the served files, whether or not that file is there.
 */
final class Announcements {

	private Announcements() {
	}

	/** The announcements that the user's role receives, newest first, each with whether the user has read it. */
	static String withRead(PortalServer server, String school, Map<String, String> fields) {
		String[] user = server.user(fields);
		StringBuilder xml = new StringBuilder("<ArrayOfMSGAnnouncement>");
		for (Integer id : Messages.records(server, "announcement.").descendingKeySet()) {
			String[] announcement = Messages.announcement(server, school, id.toString());
			if (announcement != null && receives(server, id, user[3])) {
				xml.append(element(server, school, id, announcement, user, ""));
			}
		}
		return PortalServer.tagged("string", xml.append("</ArrayOfMSGAnnouncement>").toString());
	}

	/**
	 * A teacher's announcements, newest first: those the teacher receives ("own"), and those the teacher wrote, to
	 * parents ("parents") or to others ("author").
	 */
	static String teacherView(PortalServer server, String school, Map<String, String> fields) {
		String[] user = server.user(fields);
		String userId = Messages.userId(server, user[2]);
		StringBuilder xml = new StringBuilder("<ArrayOfMSGAnnouncement>");
		for (Integer id : Messages.records(server, "announcement.").descendingKeySet()) {
			String[] announcement = Messages.announcement(server, school, id.toString());
			String type = announcement == null ? null
					: announcement[2].equals(userId) ? (receives(server, id, "3") ? "parents" : "author")
					: receives(server, id, user[3]) ? "own" : null;
			if (type != null) {
				xml.append(element(server, school, id, announcement, user, type));
			}
		}
		return PortalServer.tagged("string", xml.append("</ArrayOfMSGAnnouncement>").toString());
	}

	static void markRead(PortalServer server, String school, String puid, String id) {
		if (Messages.announcement(server, school, id) != null && !isRead(server, puid, id)) {
			Messages.append(server, "read." + puid, id);
		}
	}

	private static boolean receives(PortalServer server, Integer id, String role) {
		return Arrays.asList(server.data.getProperty("announcement." + id + ".to", "").split(",")).contains(role);
	}

	private static boolean isRead(PortalServer server, String puid, String id) {
		return Arrays.asList(server.data.getProperty("read." + puid, "").split(";")).contains(id);
	}

	private static String element(PortalServer server, String school, Integer id, String[] announcement, String[] user, String type) {
		String[] author = server.data.getProperty("user." + announcement[2]).split("\\|");
		int attachments = 0;
		for (String[] attachment : Messages.records(server, "attachment.").values()) {
			attachments += attachment[0].equals(id.toString()) ? 1 : 0;
		}
		return "<MSGAnnouncement><Id>" + id + "</Id><Title>" + PortalServer.escape(announcement[1]) + "</Title><Content>"
				+ PortalServer.escape(announcement[5]) + "</Content><AuthorName>" + PortalServer.escape(author[4])
				+ "</AuthorName><AuthorPhoto>" + school + "/photos/" + author[2] + ".png</AuthorPhoto><CreatedOn>" + announcement[3]
				+ "</CreatedOn><IsRead>" + isRead(server, user[2], id.toString()) + "</IsRead><AttachmentCount>" + attachments
				+ "</AttachmentCount><CommentEnabled>" + announcement[4] + "</CommentEnabled><PublishType>" + type
				+ "</PublishType></MSGAnnouncement>";
	}
}
