// Part of the portal server stand-in: the blogs a user may read or post to, their tags, their pages and the entries that the app posts.
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * Seed: blog.id=school|title|owner's user id|type|created; blog.permission.puid=blog id:permission,... (1 may read,
 * 2 may also post); blog.id.tags=tag,tag,...; blog.id.entry.n=author's user id|posted|title|text|tags|file type|file
 * name|file URL, title and text as HTML. A posted entry is kept the same way, its file as a data: URL.
 */
final class Blogs {

	private Blogs() {
	}

	/** The user's blogs as Blogs elements, in the order of their ids. */
	static String permitted(PortalServer server, String[] user) throws Exception {
		StringBuilder xml = new StringBuilder(Courses.PROLOG + "<ArrayOfBlogs>");
		for (Map.Entry<Integer, Integer> permission : permissions(server, user[2]).entrySet()) {
			String id = String.valueOf(permission.getKey());
			String[] blog = blog(server, user[0], id);
			String[] owner = server.data.getProperty("user." + blog[2]).split("\\|");
			xml.append("<Blogs>").append(Courses.element("BlogPermission_Permission", "" + permission.getValue()))
					.append(Courses.element("BlogPost_Count", "" + entries(server, id).size()))
					.append(Courses.element("BlogOwner_UserName", owner[4])).append(Courses.element("CreatorAvatar", owner[0] + "/photos/" + owner[2] + ".png"))
					.append(Courses.element("BlogOwner", PortalServer.crypt(Cipher.ENCRYPT_MODE, owner[2])))
					.append(Courses.element("BlogTitle", blog[1])).append(Courses.element("BlogCreateDate", blog[4]))
					.append(Courses.element("BlogID", id)).append(Courses.element("BlogType", blog[3]))
					.append(Courses.element("IsParent", "" + owner[3].equals("3"))).append("</Blogs>");
		}
		return xml.append("</ArrayOfBlogs>").toString();
	}

	/** A blog's tags as ListItem elements, for a user who may read the blog. */
	static String tags(PortalServer server, String[] user, String bid) {
		blog(server, user[0], bid);
		if (!permissions(server, user[2]).containsKey(Integer.valueOf(bid))) {
			throw new IllegalArgumentException(user[2] + " may not read blog " + bid);
		}
		StringBuilder xml = new StringBuilder(Courses.PROLOG + "<ArrayOfListItem>");
		for (String tag : server.data.getProperty("blog." + bid + ".tags", "").split(",")) {
			xml.append(tag.isEmpty() ? "" : "<ListItem>" + Courses.element("label", tag) + "</ListItem>");
		}
		return xml.append("</ArrayOfListItem>").toString();
	}

	/** A blog's page: its title and owner, then its entries, the newest first. */
	static String page(PortalServer server, String school, String bid) {
		String[] blog;
		try {
			blog = blog(server, school, bid);
		} catch (IllegalArgumentException e) {
			return Pages.page("Blog", "There is no such blog.");
		}
		TreeMap<Integer, String[]> entries = entries(server, bid);
		StringBuilder html = new StringBuilder("<p>" + PortalServer.escape(server.data.getProperty("user." + blog[2]).split("\\|")[4])
				+ "'s blog, " + entries.size() + " entries</p>");
		for (String[] entry : entries.descendingMap().values()) {
			String file = entry[7];
			html.append("<article><h2>").append(entry[2]).append("</h2><p>")
					.append(PortalServer.escape(server.data.getProperty("user." + entry[0]).split("\\|")[4])).append(", ").append(entry[1])
					.append("</p><p>").append(entry[3]).append("</p>").append(entry[4].isEmpty() ? "" : "<p>Tags: " + PortalServer.escape(entry[4]) + "</p>")
					.append(file.isEmpty() ? "" : entry[5].equals("Image") ? "<img alt=\"" + PortalServer.escape(entry[6]) + "\" src=\"" + file + "\">"
							: "<" + entry[5].toLowerCase() + " controls title=\"" + PortalServer.escape(entry[6]) + "\" src=\"" + file + "\"></" + entry[5].toLowerCase() + ">")
					.append("</article>");
		}
		return Pages.page(blog[1], html.toString());
	}

	/**
	 * The blog handler: a multipart form with puid, bid, btitle, bentry, btag (tags, comma-separated) and, with a file,
	 * pfiletype (Image, Video or Audio). Answers "Success", or what is wrong.
	 */
	static String post(PortalServer server, String school, HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String[] form = Homework.form(exchange, fields);
		if (form == null) {
			return "Error: a multipart form is expected";
		}
		String[] file = form.length == 0 ? null : form;
		for (String field : new String[] { "puid", "bid", "btitle", "bentry", "btag" }) {
			if (!fields.containsKey(field)) {
				return "Error: the form has no " + field;
			}
		}
		String[] user = server.user(fields);
		String bid = fields.get("bid");
		blog(server, school, bid);
		if (!Integer.valueOf(2).equals(permissions(server, user[2]).get(Integer.valueOf(bid)))) {
			return "Error: " + user[4] + " may not post to this blog";
		}
		String type = fields.getOrDefault("pfiletype", "");
		if (!type.isEmpty() && (file == null || !type.matches("Image|Video|Audio"))) {
			return "Error: the form has no " + (file == null ? "file" : "file type " + type);
		}
		if (fields.get("btitle").trim().isEmpty()) {
			return "Error: the entry has no title";
		}
		String url = "";
		if (file != null) {
			String mime = URLConnection.guessContentTypeFromName(file[0]);
			url = "data:" + (mime == null ? "application/octet-stream" : mime) + ";base64," + file[1];
		}
		synchronized (server.data) {
			TreeMap<Integer, String[]> entries = entries(server, bid);
			server.data.setProperty("blog." + bid + ".entry." + (entries.isEmpty() ? 1 : entries.lastKey() + 1),
					String.join("|", Messages.userId(server, user[2]), Messages.now(), html(fields.get("btitle")), html(fields.get("bentry")),
							fields.get("btag").replace("|", ","), file == null ? "" : type, file == null ? "" : file[0].replace("|", "_"), url));
		}
		return "Success";
	}

	/** blog id to permission, from blog.permission.puid. */
	private static TreeMap<Integer, Integer> permissions(PortalServer server, String puid) {
		TreeMap<Integer, Integer> permissions = new TreeMap<Integer, Integer>();
		for (String entry : server.data.getProperty("blog.permission." + puid, "").split(",")) {
			if (!entry.isEmpty()) {
				permissions.put(Integer.valueOf(entry.split(":")[0]), Integer.valueOf(entry.split(":")[1]));
			}
		}
		return permissions;
	}

	private static String[] blog(PortalServer server, String school, String bid) {
		String record = server.data.getProperty("blog." + bid);
		if (record == null || !record.startsWith(school + "|")) {
			throw new IllegalArgumentException("Unknown blog " + bid);
		}
		return record.split("\\|", -1);
	}

	private static TreeMap<Integer, String[]> entries(PortalServer server, String bid) {
		return Courses.list(server.data, "blog." + bid + ".entry.");
	}

	/** Text as it shows on a page; | would end the field. */
	private static String html(String text) {
		return PortalServer.escape(text).replace("|", "&#124;").replace("\n", "<br>");
	}
}
