/*
 * Opens the discipline detail screen for the tapped student report, passing the report and class
 * name, and then records an analytics event for the visit.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.telvivan.wizlearnapp.util.TrackingHelper;

class StudReportItemClickListener implements AdapterView.OnItemClickListener{
		
		final StudReportActivity activity;
		
		StudReportItemClickListener(StudReportActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(activity, StudReportDesActivity.class);
			// The row position indexes reports directly, so the list must be in the order the
			// adapter shows; each report must be Parcelable for this cast.
			intent.putExtra("student", (Parcelable) activity.reports.get(position));
			intent.putExtra("class", activity.className);
			activity.startActivity(intent);
			
			Bundle params = new Bundle();
			params.putString("cate_id", "Native View");
			params.putString("act_id", "Sub Page");
			params.putString("lbl_id", "Discipline Report");
			TrackingHelper.getInstance().trackEvent(activity.getApplicationContext(), "Discipline", params);		

		}
		
	}
