// Part of the portal server stand-in: homework upload settings and the answers that the app posts.
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Seed: homework.hid=title|allowed media types|upload limit. A user's answers are kept in the data:
 * answer.hid.puid.text=the text, answer.hid.puid.n=file type|htype|file name|the file's bytes in Base64.
 */
final class Homework {

	private static final String[] FIELDS = { "puid", "hid", "hentry", "pFileType", "htype" };

	private Homework() {
	}

	/** A homework's settings as an ObjHomework element. */
	static String settings(Properties data, String hid) {
		String[] h = homework(data, hid);
		return Courses.PROLOG + "<ObjHomework>" + Courses.element("HomeworkID", hid) + Courses.element("Title", h[0])
				+ Courses.element("MediaType", h[1]) + Courses.element("UploadLimit", h[2]) + "</ObjHomework>";
	}

	/** Drops the files of the user's answer to a homework; its text stays. */
	static String deleteAttachments(Properties data, String[] user, String hid) {
		homework(data, hid);
		data.keySet().removeIf(name -> name.toString().matches("answer\\." + hid + "\\." + user[2] + "\\.\\d+"));
		return PortalServer.tagged("boolean", "true");
	}

	/**
	 * The upload handler: a multipart form with puid, hid, hentry (the URL-encoded text), pFileType (Text, Picture,
	 * Video or Audio) and htype, plus the file unless it is a text. Answers "Success", or what is wrong.
	 */
	static String upload(PortalServer server, HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String[] file = form(exchange, fields);
		if (file == null) {
			return "Error: a multipart form is expected";
		}
		for (String field : FIELDS) {
			if (!fields.containsKey(field)) {
				return "Error: the form has no " + field;
			}
		}
		String hid = fields.get("hid");
		String[] user = server.user(fields);
		homework(server.data, hid);
		String answer = "answer." + hid + "." + user[2] + ".";
		if (fields.get("pFileType").equals("Text")) {
			String text = URLDecoder.decode(fields.get("hentry"), "UTF-8");
			if (text.trim().isEmpty()) {
				return "Error: the answer is empty";
			}
			server.data.setProperty(answer + "text", text);
		} else if (file.length == 0) {
			return "Error: the form has no file";
		} else {
			server.data.setProperty(answer + Courses.list(server.data, answer).size(), fields.get("pFileType") + "|" + fields.get("htype") + "|" + file[0] + "|" + file[1]);
		}
		return "Success";
	}

	/**
	 * Reads a multipart form's fields into fields. Returns its file as the file's name and its bytes in Base64, an empty
	 * array when the form has no file, or null when the request is no multipart form.
	 */
	static String[] form(HttpExchange exchange, Map<String, String> fields) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!exchange.getRequestMethod().equals("POST") || type == null || !type.startsWith("multipart/form-data; boundary=")) {
			return null;
		}
		String[] file = new String[0];
		try (InputStream in = exchange.getRequestBody()) {
			// ISO-8859-1 keeps every byte as one char
			String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.substring(type.indexOf('=') + 1);
			for (String part : body.split(Pattern.quote("\r\n" + boundary))) {
				int head = part.indexOf("\r\n\r\n");
				String name = head < 0 ? null : attribute(part.substring(0, head), "name");
				if (name == null) {
					continue;
				}
				String content = part.substring(head + 4);
				String fileName = attribute(part.substring(0, head), "filename");
				if (fileName != null) {
					file = new String[] { fileName, Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)) };
				} else {
					fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		return file;
	}

	private static String[] homework(Properties data, String hid) {
		String record = data.getProperty("homework." + hid);
		if (record == null) {
			throw new IllegalArgumentException("Unknown homework " + hid);
		}
		return record.split("\\|", -1);
	}

	/** The value of name="value" in a part's Content-Disposition. */
	private static String attribute(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		return at < 0 ? null : headers.substring(at + name.length() + 4, headers.indexOf('"', at + name.length() + 4));
	}
}
