// Part of the portal server stand-in: the eConsent forms that a school puts to its parents.
package portal;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Seed: econsent.school.id=title|created on (yyyy-MM-dd HH:mm:ss)|end date|message|creator's user id. A creator's
 * picture is school/photos/puid.png below the served files, whether or not that file is there.
 */
final class EConsent {

	private EConsent() {
	}

	/** The forms of the user's school, by id, as MSGMessage elements. */
	static String messages(Properties data, String[] user) {
		String prefix = "econsent." + user[0] + ".";
		Map<Integer, String[]> forms = new TreeMap<Integer, String[]>();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				forms.put(Integer.valueOf(name.substring(prefix.length())), data.getProperty(name).split("\\|", -1));
			}
		}
		StringBuilder xml = new StringBuilder("<ArrayOfMSGMessage>");
		for (Map.Entry<Integer, String[]> form : forms.entrySet()) {
			String[] f = form.getValue();
			String[] creator = data.getProperty("user." + f[4]).split("\\|");
			xml.append("<MSGMessage>").append(element("ID", form.getKey().toString())).append(element("Title", f[0]))
					.append(element("CreateDate", f[1].substring(0, 10))).append(element("CreateOn", f[1]))
					.append(element("EndDate", f[2])).append(element("Message", f[3])).append(element("CreatorPUID", creator[2]))
					.append(element("PP_UserName", creator[4])).append(element("CreatorAvatar", user[0] + "/photos/" + creator[2] + ".png"))
					.append("</MSGMessage>");
		}
		return xml.append("</ArrayOfMSGMessage>").toString();
	}

	/** A form's page in the parent portal: its message, who asks and by when. */
	static String page(PortalServer server, String school, String id) {
		String record = server.data.getProperty("econsent." + school + "." + id);
		if (record == null) {
			return Pages.page("eConsent", "There is no such form.");
		}
		String[] form = record.split("\\|", -1);
		String[] creator = server.data.getProperty("user." + form[4]).split("\\|");
		return Pages.page(form[0], "<p>" + PortalServer.escape(form[3]) + "</p><p>" + PortalServer.escape(creator[4])
				+ " asks for your consent by " + form[2] + ".</p>");
	}

	private static String element(String tag, String text) {
		return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}
}
