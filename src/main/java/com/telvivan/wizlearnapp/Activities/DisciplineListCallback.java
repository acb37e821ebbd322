/*
 * Turns the server's level list XML into DisciplineLevel objects and hands them to
 * DisciplineActivity. It first swaps the level progress bar for the spinner, then walks the XML
 * with a pull parser. Finally it replaces activity.levels and refreshes levelAdapter so the
 * spinner shows the new list.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;
import android.view.View;

import com.telvivan.wizlearnapp.Objects.DisciplineLevel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import lib.net.http.client.ResponseHandler;

/**
 * Parses the level list returned by the server.
 */
class DisciplineListCallback extends ResponseHandler {
  final DisciplineActivity activity;

  DisciplineListCallback(DisciplineActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFailure(Throwable error, String response) {
  }

  @Override
  public void onSuccess(String response) {
    activity.levelProgressBar.setVisibility(View.GONE);
    activity.levelSpinner.setVisibility(View.VISIBLE);
    List<DisciplineLevel> dataList = null;
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(new StringReader(response));
      int eventType = xpp.getEventType();
      DisciplineLevel dataObj = null;
      // Each PPClParent element starts a new level, its ID, Name, SchoolPath, Description and
      // CreateByPUID children fill that level, and its end tag adds it to the list. For example, a
      // PPClParent holding ID 7 and Name P1 yields one level with those two values.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            dataList = new ArrayList<DisciplineLevel>();
            break;
          case XmlPullParser.START_TAG:
            String tagname = xpp.getName();
            if (tagname.equals("PPClParent")) {
              dataObj = new DisciplineLevel();
            }

            if (tagname.equals("ID")) {
              // nextText leaves the parser on the child's end tag. The END_TAG case then sees ID
              // rather than PPClParent and adds nothing.
              dataObj.setId(xpp.nextText());
            } else if (tagname.equals("Name")) {
              dataObj.setName(xpp.nextText());
            } else if (tagname.equals("SchoolPath")) {
              dataObj.setSchoolPath(xpp.nextText());
            } else if (tagname.equals("Description")) {
              dataObj.setDescription(xpp.nextText());
            } else if (tagname.equals("CreateByPUID")) {
              dataObj.setCreateByPuid(xpp.nextText());
            }
            break;

          case XmlPullParser.END_TAG:
            String endTag = xpp.getName();
            if (endTag.equals("PPClParent")) {
              dataList.add(dataObj);
            }
            break;
          default:
            break;
        }
        eventType = xpp.next();
      }
    } catch (XmlPullParserException e) {
      Log.v("DataManager", e.toString());
    } catch (IOException e) {
      e.printStackTrace();
    }

    activity.levels = dataList;
    activity.levelAdapter.notifyDataSetChanged();
  }

}
