/*
 * Loads the announcement list response into AnnouncementActivity, hides its progress bar and then
 * binds a new adapter. handleSuccessMessage decodes the tagged value and passes it to onSuccess,
 * which decodes it again before parsing. So the raw response goes through decodeTaggedValue twice.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.wizlearnapp.util.ResponseUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.ResponseHandler;

class AnnouncementCallback extends ResponseHandler
{
	final AnnouncementActivity activity;

	AnnouncementCallback (AnnouncementActivity announcementActivity)
	{
		activity = announcementActivity;
	}

	@Override
	protected void handleSuccessMessage (String result)
	{
		result = ResponseUtils.decodeTaggedValue (result);
		onSuccess (result);

		// The adapter is set only after onSuccess has parsed the list. An empty, non-null list still gets
		// one.
		if (activity.announcements != null)
		{
			activity.listView.setAdapter (activity.new AnnouncementAdapter ());
		}
	}

	@Override
	public void onSuccess (String result)
	{
		result = ResponseUtils.decodeTaggedValue (result);
		activity.announcements = UrlBuilder.parseMessageList (result);

		activity.progressBar.setVisibility (View.GONE);

		// A null or empty result posts an empty message to the activity's handler, which decides
		// what the user sees.
		if (activity.announcements == null || activity.announcements.size () == 0)
		{
			activity.handler.obtainMessage ().sendToTarget ();
		}
	}

	@Override
	public void onFailure (Throwable t, String strMsg)
	{
		// The decoded value is discarded; any failure shows a toast and closes the activity.
		ResponseUtils.decodeTaggedValue (strMsg);
		Toast.makeText (activity, "Http request error !", Toast.LENGTH_LONG).show ();
		activity.finish ();
	}
}
