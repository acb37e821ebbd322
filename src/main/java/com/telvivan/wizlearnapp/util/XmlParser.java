package com.telvivan.wizlearnapp.util;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a list of objects from XML. Each element named like the class (its simple name) is one object, and the
 * text of each of its child elements goes into the public field of the same name, of type String, int or boolean.
 * Other children, and fields marked with NotParsed, are left alone.
 */
public class XmlParser {

	private static XmlParser instance;

	public static synchronized XmlParser getInstance() {
		if (instance == null) {
			instance = new XmlParser();
		}
		return instance;
	}

	/** The objects in document order, in an ArrayList; null when the XML cannot be read. */
	public <T> List<T> parseXmlList(Class<T> type, String xml) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			ArrayList<T> items = new ArrayList<T>();
			T item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals(type.getSimpleName())) {
					item = type.newInstance();
					items.add(item);
				} else if (event == XmlPullParser.START_TAG && item != null) {
					set(item, parser.getName(), parser.nextText());
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals(type.getSimpleName())) {
					item = null;
				}
			}
			return items;
		} catch (Exception e) {
			return null;
		}
	}

	/** parseXmlList under the name some callers use. */
	public <T> List<T> parseList(Class<T> type, String xml) {
		return parseXmlList(type, xml);
	}

	private static void set(Object item, String name, String text) throws IllegalAccessException {
		Field field;
		try {
			field = item.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		if (field.isAnnotationPresent(NotParsed.class) || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
			return;
		}
		if (field.getType() == String.class) {
			field.set(item, text);
		} else if (field.getType() == int.class) {
			field.setInt(item, Integer.parseInt(text.trim()));
		} else if (field.getType() == boolean.class) {
			field.setBoolean(item, Boolean.parseBoolean(text.trim()));
		}
	}
}
