/*
 * Opens WebViewActivity for the announcement tapped in AnnounceDetailActivity's list. The item is
 * looked up by position in the activity's announcements list, and its URL is built through
 * UrlBuilder. Its attachment and comment flags are passed as the strings "true" or "false", not as
 * booleans.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.UnsupportedEncodingException;

class AnnounceItemClickListener implements AdapterView.OnItemClickListener
{
	final AnnounceDetailActivity activity;

	AnnounceItemClickListener (AnnounceDetailActivity announceDetailActivity)
	{
		activity = announceDetailActivity;
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		String path = null;
		try
		{
			// If building the URL throws, path stays null and the activity is still started with a
			// null url extra.
			path = UrlBuilder.buildAnnouncementUrl (activity, "Announcement", activity.announcements.get (position).getId (), false);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}
		Intent i = new Intent (activity, WebViewActivity.class);
		i.putExtra ("type", this.activity.getString (R.string.announcement_text));
		i.putExtra ("url", path);
		i.putExtra ("announce", activity.announcements.get (position));
		// A count of zero or below gives "false", and any positive count gives "true", e.g. 0
		// gives "false" and 3 gives "true".
		if (activity.announcements.get (position).getAttachmentCount () <= 0)
		{
			i.putExtra ("ann_HasAttachment", "false");
		}
		else
		{
			i.putExtra ("ann_HasAttachment", "true");
		}

		if (activity.announcements.get (position).hasComment ())
		{
			i.putExtra ("ann_Comment", "true");
		}
		else
		{
			i.putExtra ("ann_Comment", "false");
		}
		activity.startActivity (i);
	}
}
