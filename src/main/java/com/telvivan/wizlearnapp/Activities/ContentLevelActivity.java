/*
 * Shows the first tier of the content hierarchy. On creation it checks the network, sets up the
 * list and action bar, and sends one GET built by UrlBuilder.buildCdtContentUrl with a null
 * parameter and tier 1, handing the reply to ContentLevelCallback along with this activity.
 * Nothing in this class assigns contents or attaches LevelAdapter to the list, so both the click
 * listener and the adapter read contents as something else leaves it. A tapped row is sent as the
 * "level" extra to ContentSubjectActivity, which reads it back to request the next tier.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Service;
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
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import lib.net.http.client.HttpClient;

public class ContentLevelActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * Read by both the click listener and LevelAdapter; no code in this class assigns it, so it is
     * null until assigned elsewhere.
     */
    ArrayList<CDT_Content_Android> contents;
    ListView contentList;
    private LayoutInflater inflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        // Without a network the activity returns after showing the layout: no request is sent, no
        // click listener is set and the view fields stay null.
        if (!AsknlearnUtils.isNetworkAvailable(this))
        {
            Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }

        progressBar = (ProgressBar)this.findViewById(R.id.loading_contentitem_bar);
        contentList = (ListView)this.findViewById(R.id.content_listview);
        contentList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        inflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.content_text));
        actionBar.setDisplayHomeAsUpEnabled(true);


        HttpClient httpClient = new HttpClient();
        // The reply comes later through the callback, so the list has no rows when onCreate ends.
        httpClient.get(UrlBuilder.buildCdtContentUrl(this, null, 1), new ContentLevelCallback(this));

        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any items arrive do nothing; position indexes contents directly, so
                // this relies on the list rows being in the same order as contents.
                if (contents != null && contents.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(ContentLevelActivity.this, ContentSubjectActivity.class);
                    intent.putExtra("level", contents.get(position));
                    ContentLevelActivity.this.startActivity(intent);
                }

            }
        });

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //返回键
            case android.R.id.home:
                onBackPressed();
                // The transition override applies to the finish that onBackPressed has just
                // started, replacing the default exit animation.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the activity's contents field on every call rather than holding its own list, so it
     * shows whatever that list holds when the view redraws; getCount needs contents to be
     * non-null.
     */
    class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LevelViewHolder levelViewHolder;
            // The first use of a row view inflates it and caches its TextView in the tag; recycled
            // views reuse that holder, so findViewById runs once per view.
            if (convertView == null) {
                levelViewHolder = new LevelViewHolder();
                convertView = inflater.inflate(R.layout.content_item_layout, null);
                levelViewHolder.titleView = (TextView) convertView.findViewById(R.id.content_text);
                convertView.setTag(levelViewHolder);
            } else {
                levelViewHolder = (LevelViewHolder) convertView.getTag();
            }
            levelViewHolder.titleView.setText(contents.get(position).getTitle());
            return convertView;
        }

        class LevelViewHolder {
            private TextView titleView;
        }
    }

}
