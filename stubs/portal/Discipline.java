// Stand-in for the portal's discipline web service: levels, classes, the students' records, item types, the committee and form teachers, from the seed data; a posted record is kept.
package portal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The seed keys of a school, below discipline.school.: levels (ids); level.id = name|description|creator's puid;
 * level.id.classes (class puids); class.puid = id|name|stream; class.puid.students (student puids);
 * class.puid.formteachers (user ids); batchyear; student.puid = user puid|name|base points|avatar path; items (ids);
 * item.id = Merit or Demerit|name|points; committee (id:user id:whether master, ...); record.n = a record's values as
 * the app sent them (URL-encoded): student, date, type, item id, item, description, teacher, master, student's name,
 * class, and the puid of the user who sent it, joined by |.
 */
final class Discipline {

	private final Properties data;
	private final String school;
	private final String prefix;

	Discipline(Properties data, String school) {
		this.data = data;
		this.school = school;
		prefix = "discipline." + school + ".";
	}

	String levels() {
		StringBuilder xml = new StringBuilder();
		for (String id : list("levels")) {
			String[] level = record("level." + id);
			xml.append("<PPClParent>").append(element("ID", id)).append(element("Name", level[0]))
					.append(element("SchoolPath", school)).append(element("Description", level[1]))
					.append(element("CreateByPUID", level[2])).append("</PPClParent>");
		}
		return document("ArrayOfPPClParent", xml);
	}

	String classes(Map<String, String> fields) throws UnsupportedEncodingException {
		String levelId = value(fields, "levelid");
		StringBuilder xml = new StringBuilder();
		for (String puid : list("level." + levelId + ".classes")) {
			String[] child = record("class." + puid);
			xml.append("<PPClChild>").append(element("ID", child[0])).append(element("Name", child[1]))
					.append(element("ChildPUID", puid)).append(element("Stream", child[2]))
					.append(element("Level", record("level." + levelId)[0])).append("</PPClChild>");
		}
		return document("ArrayOfPPClChild", xml);
	}

	/** The class's students with their totals, which the kept records give; a tagged value around the list. */
	String students(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder xml = new StringBuilder("<NewDataSet>");
		for (String puid : list("class." + value(fields, "childpuid") + ".students")) {
			String[] student = record("student." + puid);
			int base = Integer.parseInt(student[2]);
			int merit = 0, demerit = 0, meritCases = 0, demeritCases = 0;
			String meritType = "", demeritType = "";
			for (String[] kept : records()) {
				if (kept[0].equals(puid)) {
					String[] item = record("item." + kept[3]);
					if (kept[2].equalsIgnoreCase("Merit")) {
						merit += Integer.parseInt(item[2]);
						meritCases++;
						meritType = item[1];
					} else {
						demerit += Integer.parseInt(item[2]);
						demeritCases++;
						demeritType = item[1];
					}
				}
			}
			xml.append("<DIS_Records>").append(element("UserName", student[1])).append(element("PUID", student[0]))
					.append(element("totalMerit", merit + "")).append(element("totalDemerit", demerit + ""))
					.append(element("totalPoint", base + merit - demerit + "")).append(element("studentPUID", puid))
					.append(element("basePoint", base + "")).append(element("MeCase", meritCases + ""))
					.append(element("DeCase", demeritCases + "")).append(element("MeType", meritType))
					.append(element("DeType", demeritType)).append(element("avatarPath64", student[3])).append("</DIS_Records>");
		}
		return PortalServer.tagged("string", xml.append("</NewDataSet>").toString());
	}

	String itemTypes(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder xml = new StringBuilder();
		for (String id : list("items")) {
			String[] item = record("item." + id);
			if (item[0].equalsIgnoreCase(value(fields, "type"))) {
				xml.append("<DIS_GetTypeListByTypeResult>").append(element("id", id)).append(element("items", item[1]))
						.append(element("points", item[2])).append(element("type", item[0])).append("</DIS_GetTypeListByTypeResult>");
			}
		}
		return document("ArrayOfDIS_GetTypeListByTypeResult", xml);
	}

	String committee() {
		StringBuilder xml = new StringBuilder();
		for (String member : list("committee")) {
			String[] idUserMaster = member.split(":");
			String[] user = data.getProperty("user." + idUserMaster[1]).split("\\|");
			xml.append("<PPDisciplineCom>").append(element("id", idUserMaster[0])).append(element("puid", user[2]))
					.append(element("isMaster", idUserMaster[2])).append(element("UserName", user[4])).append("</PPDisciplineCom>");
		}
		return document("ArrayOfPPDisciplineCom", xml);
	}

	/** The form teachers of the student's class, when the class is the one named. */
	String formTeachers(Map<String, String> fields) throws UnsupportedEncodingException {
		String className = value(fields, "classname");
		StringBuilder xml = new StringBuilder();
		String puid = classOf(value(fields, "studentpuid"), className);
		for (String userId : puid == null ? new ArrayList<String>() : list("class." + puid + ".formteachers")) {
			String[] user = data.getProperty("user." + userId).split("\\|");
			xml.append("<STP_FormTeacherGetAllResult>").append(element("ClassName", className)).append(element("UserName", user[4]))
					.append(element("BatchYear", data.getProperty(prefix + "batchyear"))).append(element("teacherPUID", user[2]))
					.append(element("teacher", userId)).append("</STP_FormTeacherGetAllResult>");
		}
		return document("ArrayOfSTP_FormTeacherGetAllResult", xml);
	}

	/**
	 * Keeps the record when the student is in the class named, the date is a day (yyyy-MM-dd), the item is of the
	 * record's type, and the teacher and master, if named, are the class's form teacher and a committee member.
	 */
	String insert(String senderPuid, Map<String, String> fields) throws UnsupportedEncodingException {
		String student = value(fields, "studentpuid");
		String puid = classOf(student, value(fields, "classname"));
		String[] item = data.getProperty(prefix + "item." + value(fields, "itemid"), "").split("\\|");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setLenient(false);
		boolean valid = puid != null && item[0].equalsIgnoreCase(value(fields, "type"));
		try {
			valid &= day.format(day.parse(value(fields, "date"))).equals(value(fields, "date"));
		} catch (ParseException e) {
			valid = false;
		}
		String teacher = value(fields, "teacher");
		if (valid && !teacher.isEmpty()) {
			valid = false;
			for (String userId : list("class." + puid + ".formteachers")) {
				valid |= teacher.equals("~" + data.getProperty("user." + userId).split("\\|")[2]);
			}
		}
		String master = value(fields, "master");
		if (valid && !master.isEmpty()) {
			valid = false;
			for (String member : list("committee")) {
				valid |= master.equals("~" + member.split(":")[0]);
			}
		}
		if (valid) {
			String[] names = { "studentpuid", "date", "type", "itemid", "item", "description", "teacher", "master", "studentname", "classname" };
			StringBuilder kept = new StringBuilder();
			for (String name : names) {
				kept.append(fields.getOrDefault(name, "")).append('|');
			}
			data.setProperty(prefix + "record." + (records().size() + 1), kept.append(senderPuid).toString());
		}
		return PortalServer.tagged("boolean", String.valueOf(valid));
	}

	/** The puid of the class of that name that the student is in, or null. */
	private String classOf(String student, String className) {
		for (String level : list("levels")) {
			for (String puid : list("level." + level + ".classes")) {
				if (record("class." + puid)[1].equals(className) && list("class." + puid + ".students").contains(student)) {
					return puid;
				}
			}
		}
		return null;
	}

	/** The kept records, each split into its values: the student's puid, date, type and item id come first. */
	private List<String[]> records() {
		List<String[]> records = new ArrayList<String[]>();
		for (int n = 1; data.getProperty(prefix + "record." + n) != null; n++) {
			records.add(data.getProperty(prefix + "record." + n).split("\\|", -1));
		}
		return records;
	}

	private List<String> list(String key) {
		List<String> values = new ArrayList<String>();
		for (String value : data.getProperty(prefix + key, "").split(",")) {
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}

	private String[] record(String key) {
		return data.getProperty(prefix + key).split("\\|", -1);
	}

	private static String value(Map<String, String> fields, String name) throws UnsupportedEncodingException {
		return URLDecoder.decode(fields.getOrDefault(name, ""), "UTF-8");
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + PortalServer.escape(value) + "</" + name + ">";
	}

	private static String document(String root, StringBuilder elements) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + " xmlns=\"http://tempuri.org/\">" + elements + "</" + root + ">";
	}
}
