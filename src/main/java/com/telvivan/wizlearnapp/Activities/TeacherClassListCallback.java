/*
 * Fetches the form-teacher class list for the discipline detail screen and parses it with an XML
 * pull parser into FormTeacherClass items. When at least one item arrives, it swaps the progress
 * view for the teacher spinner and refreshes the spinner's adapter.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.FormTeacherClass;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import lib.net.http.client.ResponseHandler;

class TeacherClassListCallback extends ResponseHandler{

		final StudReportDesActivity activity;
		
		TeacherClassListCallback(StudReportDesActivity activity){
			this.activity = activity;
		}
		
		public void onSuccess(String result) {
			activity.teachers = parseResponseValue(result);
			// An empty result leaves the progress view shown and the spinner hidden.
			if (activity.teachers.size() > 0) {
				activity.teacherProgress.setVisibility(View.GONE);
				activity.teacherSpinner.setVisibility(View.VISIBLE);
				activity.teacherAdapter.notifyDataSetChanged();
				
			}
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			Toast.makeText(activity, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
		}
		
		/**
		 * Builds the list from pull-parser events: START_DOCUMENT creates it, each
		 * STP_FormTeacherGetAllResult start tag begins a new item, the known child tags set its
		 * fields, and the matching end tag appends it. For example, one result element holding
		 * ClassName 3A and UserName T gives a one-item list.
		 */
		ArrayList<FormTeacherClass> parseResponseValue(String xml){
			ArrayList<FormTeacherClass> teachers = null;
			int eventType;
			FormTeacherClass teacher = null;
			
			try{
				XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		        xmlFactoryObject.setNamespaceAware(true);
		        XmlPullParser parser = xmlFactoryObject.newPullParser();
		        parser.setInput(new StringReader ( xml));
		        eventType = parser.getEventType();
		        
		        while (eventType != XmlPullParser.END_DOCUMENT){
		        	
		        	switch (eventType){
		        	case XmlPullParser.START_DOCUMENT:
		        		teachers = new ArrayList<FormTeacherClass>();
		        		break;
		        	case XmlPullParser.START_TAG:
		        		String name = parser.getName();
		        		
		        		if (name.equals("STP_FormTeacherGetAllResult")){
		        			teacher= new FormTeacherClass();
		        		}
		        		if (name.equals("ClassName")){
		        			// nextText consumes the element's text and end tag, so only result end
		        			// tags reach the END_TAG case.
		        			teacher.setClassName(parser.nextText());
		        		}else if (name.equals("UserName")){
		        			teacher.setUserName(parser.nextText());
		        		}
		        		else if (name.equals("BatchYear")){
		        			teacher.setBatchYear(parser.nextText());
		        		}
		        		else if (name.equals("teacherPUID")){
		        			teacher.setTeacherPuid(parser.nextText());
		        		}
		        		else if (name.equals("teacher")){
		        			teacher.setTeacher(parser.nextText());
		        		}
		        		break;
		        	case XmlPullParser.END_TAG:
		        		String endname = parser.getName();
		        		
		        		if (endname.equals("STP_FormTeacherGetAllResult")) {
		        			teachers.add(teacher);
		        		}
		        		break;
		        	}
		        	eventType = parser.next();
		        }
		        
		        
			} catch (XmlPullParserException e){
		        // Malformed XML is logged and the list built so far is returned.
		        Log.v("DataManager", e.toString());
		        
		    } catch (IOException e) {
				e.printStackTrace();
			}
			
			return teachers;
		}
	}
