package com.telvivan.wizlearnapp.Activities;

import android.view.View;

import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.ResponseHandler;

class StudReportCheckCallback extends ResponseHandler {

		final StudReportDesActivity activity;

		StudReportCheckCallback(StudReportDesActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onSuccess(String result) {
			
			result  = UrlBuilder.parseStringResponse(result);
			// parseBoolean is true only for "true" in any case; other text, null included, gives
			// false and leaves both types offered, Demerit selected with the items onResume loads.
			boolean demeritEnabled = Boolean.parseBoolean(result);
			if (demeritEnabled) {
				activity.meritButton.setVisibility(View.GONE);
				activity.isMerit = false;
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			System.out.println("Error vaue is "+ t);
		}		
	}
