/*
 * Handles the reply to a discipline report submission: it reports success or failure, swaps the
 * progress bar back for the submit button, and closes the screen after any server reply but not
 * after a network failure.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import lib.net.http.client.ResponseHandler;

class StudReportSubmitCallback extends ResponseHandler{

		final StudReportDesActivity activity;
		
		StudReportSubmitCallback(StudReportDesActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onSuccess(String result) {
			// Any reply containing the text true counts as success; every other reply shows the
			// failure toast.
			if (result.contains("true")){
				Toast.makeText(activity, R.string.added_successfully, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.added_failed, Toast.LENGTH_LONG).show();
			}
			activity.findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
			activity.findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
			activity.finish();
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			Toast.makeText(activity, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
			activity.findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
			activity.findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
		}
		
	}
