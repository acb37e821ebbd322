/*
 * Loads the discipline report list: decodes the reply, parses each DIS_Records element into a
 * ReportItem with an XML pull parser, and then either shows and refreshes the report list or shows
 * the no-result text. The parsed list replaces activity.reports before the adapter is told of the
 * change.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.ReportItem;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import lib.net.http.client.ResponseHandler;

class StudReportLoadCallback extends ResponseHandler{

		final StudReportActivity activity;
		
		StudReportLoadCallback(StudReportActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onSuccess(String result) {
			//decode the result
	        result = AsknlearnUtils.decodeTaggedValue(result);
	        activity.reports = parseXML(result);
	        activity.loadingBar.setVisibility(View.GONE);
	        
	        //if student array not empty
			if (activity.reports.size() > 0)
			{
				//show list view with the result
				activity.reportList.setVisibility(View.VISIBLE);
				//refresh the list view
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.reportAdapter.notifyDataSetChanged();
					}
				});
				
				
			} 
			//if student array empty
			else {
				//hide list view and show no result textview
				activity.reportList.setVisibility(View.GONE);
				activity.noResultText.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			Toast.makeText(activity, R.string.sorry_data_error, Toast.LENGTH_LONG).show();			
		}
		
		/**
		 * Walks the XML events one by one: the list is created at START_DOCUMENT, a DIS_Records
		 * start tag begins a new item, each known child tag sets one field from its text, and the
		 * DIS_Records end tag appends the item; unknown tags are ignored. For example
		 * <DIS_Records><UserName>A</UserName><totalPoint>7</totalPoint></DIS_Records> yields one
		 * item with user name A and total point 7.
		 */
		ArrayList<ReportItem> parseXML(String xml){
			ArrayList<ReportItem> reports = null;
			int eventType;
			ReportItem report = null;
			
			try{
				XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		        // With namespaces on, getName returns the local name, so prefixed tags still match
		        // the names below.
		        xmlFactoryObject.setNamespaceAware(true);
		        XmlPullParser parser = xmlFactoryObject.newPullParser();
		        parser.setInput(new StringReader ( xml));
		        eventType = parser.getEventType();
		        
		        while (eventType != XmlPullParser.END_DOCUMENT){
		        	
		        	switch (eventType){
		        	case XmlPullParser.START_DOCUMENT:
		        		reports = new ArrayList<ReportItem>();
		        		break;
		        	case XmlPullParser.START_TAG:
		        		String name = parser.getName();
		        		
		        		// Not part of the else-if chain below; DIS_Records matches none of those
		        		// names, so this tag only creates the item.
		        		if (name.equals("DIS_Records")){
		        			report = new ReportItem();
		        		}
		        		
		        		if (name.equals("UserName")){
		        			// nextText reads the element's text and leaves the parser on its end
		        			// tag, so the following next call moves past it and the END_TAG case
		        			// never sees child end tags.
		        			report.setUserName(parser.nextText());
		        		} else if (name.equals("PUID")){
		        			report.setPuid(parser.nextText());
		        		} else if (name.equals("totalMerit")){
		        			// Count and point tags are parsed as base-10 integers: totalMerit,
		        			// totalDemerit, totalPoint, basePoint, MeCase and DeCase.
		        			report.setTotalMerit(Integer.parseInt(parser.nextText()));
		        		} else if (name.equals("totalDemerit")){
		        			report.setTotalDemerit(Integer.parseInt(parser.nextText()));
		        		} else if (name.equals("totalPoint")){
		        			report.setTotalPoint(Integer.parseInt(parser.nextText()));
		        		} else if (name.equals("studentPUID")){
		        			report.setStudentPuid(parser.nextText());
		        		} else if (name.equals("basePoint")){
		        			report.setBasePoint(Integer.parseInt(parser.nextText()));
		        		} else if (name.equals("MeCase")){
		        			report.setMeritCase(Integer.parseInt(parser.nextText()));
		        		} else if (name.equals("DeCase")){
		        			report.setDemeritCase(Integer.parseInt(parser.nextText()));
		        		} else if (name.equals("MeType")){
		        			report.setMeritType(parser.nextText());
		        		} else if (name.equals("DeType")){
		        			report.setDemeritType(parser.nextText());
		        		} else if (name.equals("avatarPath64")){
		        			report.setAvatarPath64(parser.nextText());
		        		}
		        		
		        		
		        		break;
		        	case XmlPullParser.END_TAG:
		        		String endname = parser.getName();
		        		
		        		if (endname.equals("DIS_Records")) {
						reports.add(report);
		        		}
		        		break;
		        	}
		        	eventType = parser.next();
		        }
		        
		        
			} catch (XmlPullParserException e){
		        // Malformed XML is logged and parsing stops, returning whatever items were
		        // completed before the error.
		        Log.v("DataManager", e.toString());
		        
		    } catch (IOException e) {
				e.printStackTrace();
			}
			
			return reports;
		}
	}
