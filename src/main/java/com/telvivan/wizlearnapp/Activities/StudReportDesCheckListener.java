/*
 * Shows the notify section when its box is checked and hides it when the box is cleared.
 */
package com.telvivan.wizlearnapp.Activities;

import android.widget.CompoundButton;
import android.view.View;

class StudReportDesCheckListener implements CompoundButton.OnCheckedChangeListener{

		final StudReportDesActivity activity;
		
		StudReportDesCheckListener(StudReportDesActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked){
				activity.notifyContainer.setVisibility(View.VISIBLE);
				// Teachers and discipline masters are fetched only while their lists are empty, so
				// checking the box again after they load sends no new request.
				if (activity.teachers.size() == 0){
					activity.loadTeachers();
				}
				if (activity.disciplineMasters.size() == 0){
					activity.loadMasters();
				}
				
			} else {
				activity.notifyContainer.setVisibility(View.GONE);
				
			}
		}
		
	}
