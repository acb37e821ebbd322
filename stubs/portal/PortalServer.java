// Stand-in for the school portal's web services: answers the app's requests from seed.properties and from what the app sends.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests look like /school/webservice/service.asmx/Method?param=encrypted parameters. The parameters are
 * AES/CBC/PKCS5 with the key the app shares (its first 16 bytes are key and IV), in Base64.
 */
public class PortalServer {

	private static final byte[] KEY = "='3cF=vzZ*28~wa@5;Tt#h|cww@5B".substring(0, 16).getBytes(StandardCharsets.UTF_8);
	/** Files served at their path below this folder: pictures, attachments, videos. */
	public static final File FILES = new File("stubs/portal/files");
	private static final String XMLNS = " xmlns=\"http://tempuri.org/\"";

	/** The seed data; what the app sends is added to it. */
	public final Properties data;
	/** Each answered request as "Method decrypted parameters", in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public PortalServer(Properties data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static Properties seed() throws IOException {
		Properties seed = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/portal/seed.properties"), StandardCharsets.UTF_8)) {
			seed.load(in);
		}
		return seed;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(FILES, exchange.getRequestURI().getPath());
		if (file.isFile() && file.getCanonicalPath().startsWith(FILES.getCanonicalPath())) {
			exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()) + "");
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
			return;
		}
		String[] path = exchange.getRequestURI().getPath().split("/");
		String school = path.length > 1 ? path[1] : "";
		String method = path[path.length - 1];
		Map<String, String> query = fields(exchange.getRequestURI().getRawQuery(), true);
		int status = 200;
		String reply;
		if (data.getProperty("school." + school + ".name") == null) {
			status = 404;
			reply = "No such school: " + school;
		} else {
			try {
				String param = query.containsKey("param") ? decryptOrPlain(query.get("param")) : "";
				log.add(method + " " + param);
				reply = answer(school, method, param, query, exchange);
			} catch (Exception e) {
				status = 500;
				reply = e.toString();
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (reply.startsWith("<!DOCTYPE html>") ? "text/html" : "text/xml") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String school, String method, String param, Map<String, String> query, HttpExchange exchange) throws Exception {
		Map<String, String> fields = fields(param, false);
		switch (method) {
			case "IsParentPortalEnabled":
				return tagged("boolean", data.getProperty("school." + school + ".parentPortal", "false"));
			case "MobileLogin":
				return login(school, param, Boolean.parseBoolean(query.get("isparent")));
			case "GetPPModulePermission":
				return modulePermissions(user(fields)[3]);
			case "GetModulePermission":
				return moduleFlags(user(fields)[3]);
			case "GetCustomizeLMS_Key":
				// puid=<UTC stamp>__<key>
				String key = fields.get("puid").substring(fields.get("puid").lastIndexOf("__") + 2);
				return tagged("string", data.getProperty("school." + school + ".key." + key, ""));
			case "GetAppVersionCode":
				return tagged("int", data.getProperty("app.versionCode"));
			case "CDT_Tracking_Upload":
				return tagged("string", keepStudyTime(fields) ? "success" : "failed");
			case "APNS_DeviceInsert":
				user(fields);
				data.setProperty("device." + fields.get("puid"), fields.get("token"));
				return tagged("boolean", "true");
			case "APNS_DeviceRegister": user(fields); data.setProperty("device.gcm." + fields.get("puid"), fields.get("regid")); return tagged("boolean", "true");
			case "GetEConsentMessages":
				return tagged("string", EConsent.messages(data, user(fields)));
			case "CR_GetCoursesAssigned":
				return Courses.assigned(data, url(), user(fields));
			case "CR_GetResourceStatus":
				return Courses.statuses(data, user(fields), fields.get("courseid"), fields.get("sectionid"));
			case "GetUserLessons":
				return Lessons.assigned(data, url(), user(fields));
			case "GetLesson": return Lessons.one(data, url(), user(fields), fields.get("lessonid"));
			case "GetLessonResourceStatus": return Lessons.statuses(data, user(fields), fields.get("lessonid"));
			case "Lesson_InsertResourceAccess": return Courses.visit(data, user(fields), "lesson.access.", fields.get("resourceid"));
			case "BL_GetBlogPermission": return Blogs.permitted(this, user(fields));
			case "BL_GetBlogTags": return Blogs.tags(this, user(fields), fields.get("bid"));
			case "bl_viewblog.aspx": return Blogs.page(this, school, query.get("bid"));
			case "BL_PublicFileHandler.ashx": return Blogs.post(this, school, exchange);
			case "MSG_CheckAnnouncement": return Messages.check(this, school, fields);
			case "MSG_GetAttachmentList": return Messages.attachments(this, school, fields);
			case "MSG_GetCommentTopFew": return Messages.comments(this, school, fields, "top");
			case "MSG_GetCommentNewFew": return Messages.comments(this, school, fields, "after");
			case "MSG_GetCommentEarlyFew": return Messages.comments(this, school, fields, "before");
			case "MSG_CommentInsert": return Messages.insertComment(this, school, fields);
			case "MSG_Subscription": return Messages.subscribe(this, school, fields);
			case "Lesson_ResourceDurationInsert": return Messages.studyTime(this, "lesson", fields);
			case "Course_ResourceDurationInsert": return Messages.studyTime(this, "course", fields);
			case "CDT_Tracking_SetStatusByDeviceType": return Messages.track(this, "status", fields, query);
			case "CDT_Tracking_SetAccessByDeviceType": return Messages.track(this, "access", fields, query);
			case "CDT_Tracking_SetSessionByDeviceType": return Messages.track(this, "session", fields, query);
			case "LogonGateway.aspx": return Pages.gateway(this, school, fields, query);
			case "register.aspx": return Pages.register(this, school, fields);
			case "GetStaffDirectory":
				return tagged("string", Directory.staff(data, user(fields)));
			case "CDT_GetContentByLevel":
				return Directory.content(data, url(), user(fields), fields);
			case "ContentPage.aspx":
				return Directory.page(data, query.get("id"), user(fields));
			case "CR_InsertCourseAccess":
				return Courses.visit(data, user(fields), "course.access.", fields.get("courseid"));
			case "CR_InsertResourceView":
				return Courses.visit(data, user(fields), "course.viewed.", fields.get("resourceid"));
			case "MSG_GetMessagesWithRead": return Announcements.withRead(this, school, fields);
			case "MSG_GetMessagesTeacherView": return Announcements.teacherView(this, school, fields);
			case "GetClassLevels": user(fields); return new Discipline(data, school).levels();
			case "GetClassChildren": user(fields); return new Discipline(data, school).classes(fields);
			case "DIS_GetRecords": user(fields); return new Discipline(data, school).students(fields);
			case "DIS_GetTypeListByType": user(fields); return new Discipline(data, school).itemTypes(fields);
			case "GetDisciplineCommittee": user(fields); return new Discipline(data, school).committee();
			case "STP_FormTeacherGetAll": user(fields); return new Discipline(data, school).formTeachers(fields);
			case "DIS_RecordInsert": return new Discipline(data, school).insert(user(fields)[2], fields);
			case "HW_GetHomeworkByID": return Homework.settings(data, fields.get("hid"));
			case "HW_DeleteMobileAttachments": return Homework.deleteAttachments(data, user(fields), fields.get("hid"));
			case "hw_publicfilehandler.ashx": return Homework.upload(this, exchange);
			default:
				throw new IllegalArgumentException("Unknown web method " + method);
		}
	}

	/** credentials: userid=UTC stamp|user id&amp;password=URL-encoded password. */
	private String login(String school, String credentials, boolean parent) throws Exception {
		int passwordAt = credentials.indexOf("&password=");
		String userId = credentials.substring(credentials.indexOf('|') + 1, passwordAt);
		String password = URLDecoder.decode(credentials.substring(passwordAt + 10), "UTF-8");
		String record = data.getProperty("user." + userId);
		String[] user = record == null ? null : record.split("\\|");
		// Parents sign in to the parent portal, everyone else to the school's portal.
		if (user == null || !user[0].equals(school) || !user[1].equals(password) || parent != user[3].equals("3")) {
			return strings("ErrorCode 3");
		}
		if (data.getProperty("unregistered." + userId) != null) {
			return strings("ErrorCode 9");
		}
		// the portal's own message for a refused account, such as a locked one (login.refused.<user id>)
		if (data.getProperty("login.refused." + userId) != null) {
			return strings(data.getProperty("login.refused." + userId));
		}
		return strings("true", crypt(Cipher.ENCRYPT_MODE, user[2]), user[3], user[4]);
	}

	private String modulePermissions(String role) {
		StringBuilder xml = new StringBuilder("<ArrayOfPPModulePermission" + XMLNS + ">");
		for (String module : data.getProperty("permissions." + role, "").split(",")) {
			String[] nameAndPermission = module.split(":");
			xml.append("<PPModulePermission><Name>").append(nameAndPermission[0]).append("</Name><Permission>")
					.append(nameAndPermission[1]).append("</Permission></PPModulePermission>");
		}
		return xml.append("</ArrayOfPPModulePermission>").toString();
	}

	private String moduleFlags(String role) {
		StringBuilder xml = new StringBuilder("<PPModuleSetting" + XMLNS + ">");
		for (String module : data.getProperty("flags." + role, "").split(",")) {
			String[] tagAndFlag = module.split(":");
			xml.append('<').append(tagAndFlag[0]).append('>').append(tagAndFlag[1]).append("</").append(tagAndFlag[0]).append('>');
		}
		return xml.append("</PPModuleSetting>").toString();
	}

	/** Keeps the rows of each table when every row has its table's fields: module and count; lesson, minutes and time; lesson, resource, minutes and time. */
	private boolean keepStudyTime(Map<String, String> fields) {
		String puid = user(fields)[2];
		String[] tables = { "track", "lessontrack", "resourcetrack" };
		int[] widths = { 2, 3, 4 };
		for (int i = 0; i < tables.length; i++) {
			String rows = fields.getOrDefault(tables[i], "");
			for (String row : rows.split(";")) {
				if (!row.isEmpty() && row.split(",", -1).length != widths[i]) {
					return false;
				}
			}
		}
		for (String table : tables) {
			String kept = data.getProperty(table + "." + puid, "");
			String rows = fields.getOrDefault(table, "");
			data.setProperty(table + "." + puid, kept.isEmpty() || rows.isEmpty() ? kept + rows : kept + ";" + rows);
		}
		return true;
	}

	/** The user record (school|password|puid|role|display name) whose puid the parameters name. */
	String[] user(Map<String, String> fields) {
		for (String name : data.stringPropertyNames()) {
			String[] user = name.startsWith("user.") ? data.getProperty(name).split("\\|") : null;
			if (user != null && user[2].equals(fields.get("puid"))) {
				return user;
			}
		}
		throw new IllegalArgumentException("Unknown user " + fields.get("puid"));
	}

	private static Map<String, String> fields(String text, boolean urlEncoded) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				fields.put(equals < 0 ? pair : pair.substring(0, equals), urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
			}
		}
		return fields;
	}

	/** An encrypted parameter decrypted; a plain one, which some pages and calls send, as it is. */
	private static String decryptOrPlain(String param) {
		try {
			return crypt(Cipher.DECRYPT_MODE, param);
		} catch (Exception e) {
			return param;
		}
	}

	static String crypt(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	/** A web method's single value, as ASMX sends it. */
	static String tagged(String type, String value) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + type + XMLNS + ">" + escape(value) + "</" + type + ">";
	}

	static String strings(String... values) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString" + XMLNS + ">");
		for (String value : values) {
			xml.append("<string>").append(escape(value)).append("</string>");
		}
		return xml.append("</ArrayOfString>").toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
