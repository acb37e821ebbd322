package com.telvivan.wizlearnapp.util;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a homework's upload settings from the portal's ObjHomework reply: the media types that the answer may
 * have (MediaType, such as "Picture,Video,Audio") and how many files it may have (UploadLimit).
 */
public class HomeworkSettingsParser {

	/** [0] the allowed media types and [1] the upload limit; an element that the reply lacks stays null. */
	public String[] parseSettings(String response) {
		String[] settings = new String[2];
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(response));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("MediaType")) {
					settings[0] = parser.nextText().trim();
				} else if (event == XmlPullParser.START_TAG && parser.getName().equals("UploadLimit")) {
					settings[1] = parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			// not a homework: what was read so far
		}
		return settings;
	}
}
