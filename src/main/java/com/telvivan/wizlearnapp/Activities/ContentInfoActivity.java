/*
 * Shows the content items for a subject passed as the "subject" parcelable extra. Without a
 * network connection it shows a toast and stops right after setting the layout. Otherwise it sets
 * the subject's title as the action bar subtitle and requests a URL built from the subject's
 * param, with a ContentInfoCallback holding this activity. ContentAdapter and the click handler
 * both read contentList. Tapping an item opens ContentResourceActivity with the item and a content
 * type taken from its param.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.net.http.client.HttpClient;

import java.util.ArrayList;

public class ContentInfoActivity extends AppCompatActivity {
	private CDT_Content_Android content;
	/**
	 * Package-visible and read by both the adapter and the click listener. It must be non-null
	 * before the adapter is used.
	 */
	ArrayList<CDT_Content_Android> contentList;
	ListView listView;
	ProgressBar progressBar;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);

		// Checked before any view is looked up, so an early return leaves listView and progressBar
		// null.
		boolean connectedToNetwork = AppUtils.isNetworkAvailable(this);
		if (!connectedToNetwork) {
			Toast.makeText(this,R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
			return;
		}
		progressBar = (ProgressBar) findViewById(R.id.loading_contentitem_bar);
		listView = (ListView) findViewById(R.id.content_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.content_text));

		content = getIntent().getParcelableExtra("subject");
		if (content != null) {
			actionBar.setSubtitle(content.getTitle());
		}
		actionBar.setDisplayHomeAsUpEnabled(true);

		content = getIntent().getParcelableExtra("subject");
		// The request needs the subject's param, so a missing extra stops here, before any request
		// is made or click listener is set.
		if (content == null) {
			Toast.makeText(this, R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
			return;
		}

		HttpClient client = new HttpClient();
		// Passes the subject's param and the constant 3 to the URL builder.
		String url = UrlBuilder.buildCdtContentUrl(this, content.getParam(), 3);
		client.get(url, new ContentInfoCallback(this));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Clicks do nothing until contentList has items.
            	if (contentList !=null && contentList.size() > 0) {
	                Intent i = new Intent();
	                i.setClass(ContentInfoActivity.this, ContentResourceActivity.class);
	                i.putExtra("resource", contentList.get(position));
	                // Takes the second '&'-separated field of the param. For example, "a=1&b=2"
	                // splits into ["a=1", "b=2"] and gives "b=2". A param without '&' has no index
	                // 1 and makes this line throw.
	                i.putExtra("content_type", contentList.get(position).getParam().split("&")[1]);
	                startActivity(i);
            	}
            }
        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Renders contentList titles. Every method reads contentList directly, so it must be set
	 * before the adapter is attached.
	 */
	class ContentAdapter extends BaseAdapter {
		public ContentAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Viewholder
			ContentViewHolder holder;
			// Reuses the holder stored in a recycled row's tag, so the layout is inflated and
			// searched only for new rows.
			if (convertView == null) {
				holder = new ContentViewHolder();
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.content_text);
				convertView.setTag(holder);
			} else {
				holder = (ContentViewHolder) convertView.getTag();
			}

			holder.title.setText(contentList.get(position).getTitle());
			return convertView;
		}

		class ContentViewHolder {
			private TextView title;
		}

	}
}
