/*
 * Parses the XML of a successful response into Contact objects, one for each PPClChild element,
 * and sets them as the activity's class list. The spinner becomes visible before parsing starts.
 * Each known child tag is copied into the contact opened most recently. For example,
 * <PPClChild><ID>7</ID><Name>A</Name></PPClChild> gives one contact with id "7" and name "A". A
 * failed request changes nothing.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import lib.net.http.client.ResponseHandler;

import com.telvivan.wizlearnapp.Objects.Contact;

@SuppressWarnings("unchecked")
class DisciplineChildrenCallback extends ResponseHandler {

    final DisciplineActivity activity;

    DisciplineChildrenCallback(final DisciplineActivity activity) {

        this.activity = activity;
    }
    @Override
    public void onSuccess(final String result) {
        activity.classProgressBar.setVisibility(View.GONE);
        activity.classSpinner.setVisibility(View.VISIBLE);
        XmlPullParserFactory factory;
        // Stays null if parser setup throws before the START_DOCUMENT event, and in that case null
        // is what reaches the activity.
        ArrayList<Contact> classes = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local tag name, so the tag
            // comparisons below match without prefixes.
            factory.setNamespaceAware(true);
            final XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            Contact schoolClass = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        classes = new ArrayList<Contact>();
                        break;
                    case XmlPullParser.START_TAG:
                        final String tagName = xpp.getName();
                        // Each PPClChild start opens a new contact, and the field tags after it
                        // write into that contact.
                        if (tagName.equals("PPClChild")) {
                            schoolClass = new Contact();
                        }
                        if (tagName.equals("ID")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next call to next() moves past the element.
                            schoolClass.setId(xpp.nextText());
                        } else if (tagName.equals("Name")) {
                            schoolClass.setName(xpp.nextText());
                        } else if (tagName.equals("ChildPUID")) {
                            schoolClass.setChildPuid(xpp.nextText());
                        } else if (tagName.equals("Stream")) {
                            schoolClass.setStream(xpp.nextText());
                        } else if (tagName.equals("Level")) {
                            schoolClass.setLevel(xpp.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A contact is added to the list only when its closing tag is reached.
                        if (xpp.getName().equals("PPClChild")) {
                            classes.add(schoolClass);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (final XmlPullParserException e) {
            Log.v("DataManager", e.toString());
        } catch (final IOException e) {

            e.printStackTrace();
        }

        activity.classes = classes;

        // The adapter is told to refresh after the list reference has been replaced.
        activity.classAdapter.notifyDataSetChanged();

    }

    /**
     * On failure the progress bar stays visible and the spinner stays hidden.
     */
    @Override
    public void onFailure(final Throwable error, final String result) {
    }
}
