/*
 * Selection listener for a spinner on the discipline detail screen that only logs the chosen
 * position, skipping the first entry; the activity passed in is not kept.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class StudReportSpinnerListener3 implements AdapterView.OnItemSelectedListener{

		StudReportSpinnerListener3(StudReportDesActivity activity){
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (position != 0)
			Log.v("StudReportDesActivity", "position ---> "+position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			//do nothing
		}
		
	}
