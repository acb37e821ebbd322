/*
 * Shows the second tier of the content hierarchy. The item passed as the "level" extra names the
 * parent, and onCreate sends a tier 2 GET for its parameter to ContentSubjectCallback along with
 * this activity. No code in this class fills the subjects field or attaches SubjectAdapter, so the
 * click listener and the adapter read subjects as something else leaves it. A tapped row is sent
 * as the "subject" extra to ContentInfoActivity.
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

import java.util.List;
import lib.net.http.client.HttpClient;

public class ContentSubjectActivity  extends AppCompatActivity{
    private CDT_Content_Android level;
    ProgressBar progressBar;
    /**
     * Read by both the click listener and SubjectAdapter; no code in this class assigns it, so it
     * is null until assigned elsewhere.
     */
    List<CDT_Content_Android> subjects;
    ListView subjectList;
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
        subjectList = (ListView)this.findViewById(R.id.content_listview);
        subjectList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        inflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.content_text));
        // The subtitle shows the parent item's title only when the extra is present.
        level = this.getIntent().getParcelableExtra("level");
        if (level != null) {
            actionBar.setSubtitle(level.getTitle());
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        level = this.getIntent().getParcelableExtra("level");
        // A missing level stops setup before the request and the click listener, leaving an empty
        // list after the toast.
        if (level == null) {
            Toast.makeText(this, R.string.no_content_data, Toast.LENGTH_SHORT).show();
            return;
        }
        HttpClient httpClient = new HttpClient();
        // The request is sent once per creation rather than on each resume, so returning to this
        // screen shows the same data.
        httpClient.get(UrlBuilder.buildCdtContentUrl(this, level.getParam(), 2), new ContentSubjectCallback(this));


        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any items arrive do nothing; position indexes subjects directly, so
                // this relies on the list rows being in the same order as subjects.
                if (subjects != null && subjects.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(ContentSubjectActivity.this, ContentInfoActivity.class);
                    intent.putExtra("subject", subjects.get(position));
                    ContentSubjectActivity.this.startActivity(intent);
                }
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //返回键
            case android.R.id.home:
                // Goes back without the slide transition that ContentLevelActivity applies.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the activity's subjects field on every call rather than holding its own list; getCount
     * needs subjects to be non-null.
     */
    class SubjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectViewHolder subjectViewHolder;
            // The first use of a row view inflates it and caches its TextView in the tag; recycled
            // views reuse that holder.
            if (convertView == null) {
                subjectViewHolder = new SubjectViewHolder();
                convertView = inflater.inflate(R.layout.content_item_layout, null);
                subjectViewHolder.titleView = (TextView) convertView.findViewById(R.id.content_text);
                convertView.setTag(subjectViewHolder);
            } else {
                subjectViewHolder = (SubjectViewHolder) convertView.getTag();
            }
            subjectViewHolder.titleView.setText(subjects.get(position).getTitle());
            return convertView;
        }

        class SubjectViewHolder {
            private TextView titleView;
        }
    }
}
