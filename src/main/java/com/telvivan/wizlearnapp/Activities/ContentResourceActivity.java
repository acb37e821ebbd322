/*
 * Lists the resources under one content item passed in as the "resource" extra, with a search box
 * that filters them by title. onCreate checks the network, reads the extras, builds the token
 * suffix, sets ResourceAdapter on the list and wires the click and text listeners. onResume then
 * sends a tier 4 GET for the resource's parameter to ContentResourceCallback, so the list is
 * requested again after returning from a viewer. allResources is the full list the filter reads,
 * while the adapter shows whichever list it was last given; tapping a row opens a video or web
 * viewer and reports the access through TrackingHelper.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import lib.net.http.client.HttpClient;

public class ContentResourceActivity extends AppCompatActivity{
    private LayoutInflater inflater;
    private ListView resourceList;
    ResourceAdapter adapter;
    private CDT_Content_Android resource;
    /**
     * The full unfiltered list; no code in this class assigns it, and both the search filter and
     * the click guard read it.
     */
    ArrayList<CDT_Content_Android> allResources;
    /**
     * A token query string, appended only to the URLs of type "17" resources before they are
     * opened.
     */
    String urlSuffix;
    ProgressBar progressBar;
    private EditText searchBox;
    /**
     * One list object reused for every search: it is cleared and refilled in place, and after the
     * first search the adapter keeps a reference to it.
     */
    private ArrayList<CDT_Content_Android> filteredItems;
    /**
     * Set by searchWatcher on the first text change, and nothing here sets it back.
     */
    private boolean filtering = false;
    /**
     * Length of the search text at the last change; titles shorter than this are skipped without a
     * substring test.
     */
    private int queryLength = 0;
    /**
     * Replaced in onCreate by the "content_type" extra, which getStringExtra gives as null when
     * absent; it is forwarded to the viewers and to tracking.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conent_resource_layout);

        // Without a network, onCreate returns before resource is read, so onResume sends no
        // request and the screen stays empty.
        if (!AsknlearnUtils.isNetworkAvailable(this))
        {
            Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }

        filteredItems = new ArrayList<>();
        progressBar = (ProgressBar)this.findViewById(R.id.loading_conres_bar);
        resourceList = (ListView)this.findViewById(R.id.conres_listview);
        resourceList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        searchBox = (EditText)this.findViewById(R.id.conres_search_edittext);

        adapter = new ResourceAdapter();
        inflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.content_text));
        resource = this.getIntent().getParcelableExtra("resource");
        if (resource != null) {
            actionBar.setSubtitle(resource.getTitle());
        }
        actionBar.setDisplayHomeAsUpEnabled(true);


        this.resource = getIntent().getParcelableExtra("resource");
        type = getIntent().getStringExtra("content_type");
        this.urlSuffix = UrlBuilder.buildTokenParamUrl(this);
        // A missing resource stops setup before the adapter and listeners are attached, and
        // onResume then skips its request as well.
        if (resource == null) {
            Toast.makeText(this, R.string.there_is_no_data , Toast.LENGTH_SHORT).show();
            return;
        }
        resourceList.setAdapter(adapter);


        resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The guard checks allResources; the row comes from whichever list the adapter last
                // received, the filtered one or the whole list loaded again on return.
                if (allResources != null && allResources.size() > 0) {
                    CDT_Content_Android res = (CDT_Content_Android) adapter.getItem(position);

                    if (res == null)
                        return;

                    Intent intent = new Intent();
                    // Type "18" goes to VideoViewActivity with its type and title; type "17" goes
                    // to WebViewActivity with its title under the "type" key.
                    if (res.getType().equals("18")) {
                        intent.setClass(ContentResourceActivity.this, VideoViewActivity.class);
                        intent.putExtra("urltype", res.getType());
                        intent.putExtra("resTitle", res.getTitle());
                    }
                    else if (res.getType().equals("17")) {
                        intent.setClass(ContentResourceActivity.this, WebViewActivity.class);
                        intent.putExtra("type", res.getTitle());
                    }
                    // Only web links get the token suffix appended; video and other URLs are
                    // passed unchanged.
                    if (res.getType().equals("17")) {
                        intent.putExtra("url", res.getUrl() + urlSuffix);
                    }
                    else
                        intent.putExtra("url", res.getUrl());
                    // These extras are set for every type, whichever viewer was chosen.
                    intent.putExtra("has_track_content", true);
                    intent.putExtra("content_type", type);
                    intent.putExtra("topic_id", res.getID());
                    startActivity(intent);


                    // Tracking runs after the viewer has been started; the stored user and school
                    // ids are passed through AsknlearnUtils.decrypt before use.
                    SharedPreferences sharedPreferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
                    String uid = AsknlearnUtils.decrypt(sharedPreferences.getString("puid", null));
                    String sid = AsknlearnUtils.decrypt(sharedPreferences.getString("school_id", null));
                    TrackingHelper.getInstance().trackAccess(sid, uid, res.getID(), type);
                }
            }
        });

        searchBox.addTextChangedListener(searchWatcher);

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //返回键
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Runs on the first resume after onCreate and on every return, so resource progress is
        // fetched again each time; a null resource means no request.
        if (resource != null) {
            HttpClient httpClient = new HttpClient();
            httpClient.get(UrlBuilder.buildCdtContentUrl(this, resource.getParam(), 4), new ContentResourceCallback(this));
        }
        super.onResume();
    }

    class ResourceAdapter extends BaseAdapter{
        /**
         * Starts empty so that getCount is 0 before any list is supplied; setItems stores the
         * caller's list by reference, so later changes to that list show after
         * notifyDataSetChanged.
         */
        private ArrayList<CDT_Content_Android> items = new ArrayList<>();

        public ResourceAdapter() {}

        public void setItems(ArrayList<CDT_Content_Android> it)
        {
            items = it;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceViewHolder resourceViewHolder;
            // The first use of a row view inflates it and caches its three child views in the tag;
            // recycled views reuse that holder.
            if (convertView == null) {
                resourceViewHolder = new ResourceViewHolder();
                convertView = inflater.inflate(R.layout.content_res_item, null);
                resourceViewHolder.titleView = (TextView) convertView.findViewById(R.id.cnt_res_title);
                resourceViewHolder.tickIcon = (ImageView) convertView.findViewById(R.id.res_tick_ico);
                resourceViewHolder.typeIcon   = (ImageView) convertView.findViewById(R.id.res_type_ico);
                convertView.setTag(resourceViewHolder);
            } else {
                resourceViewHolder = (ResourceViewHolder) convertView.getTag();
            }
            resourceViewHolder.titleView.setText(items.get(position).getTitle());

            // Type and completion status are numeric strings parsed on each draw, and a
            // non-numeric value makes Integer.parseInt throw; 18 gets the video icon, 17 the link
            // icon, and anything else the document icon.
            if (Integer.parseInt(items.get(position).getType()) == 18) {
                resourceViewHolder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.mp_vid));
            }
            else if (Integer.parseInt(items.get(position).getType()) == 17) {
                resourceViewHolder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.link_ico));
            }else {
                resourceViewHolder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_docstoc));
            }

            // Web links never show a tick. For example, status "1" with type "18" shows the
            // in-progress icon, while status "2" with type "17" falls to the last branch and hides
            // the icon.
            if (Integer.parseInt(items.get(position).getCompletionStatus()) == 1 && Integer.parseInt(items.get(position).getType()) != 17) {
                resourceViewHolder.tickIcon.setVisibility(View.VISIBLE);
                resourceViewHolder.tickIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_completing));
            }
            else if (Integer.parseInt(items.get(position).getCompletionStatus()) == 2 && Integer.parseInt(items.get(position).getType()) != 17) {
                resourceViewHolder.tickIcon.setVisibility(View.VISIBLE);
                resourceViewHolder.tickIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_completed));
            }else {
                // Clearing and hiding the icon matters because a recycled view may still carry a
                // tick from an earlier row.
                resourceViewHolder.tickIcon.setImageDrawable(null);
                resourceViewHolder.tickIcon.setVisibility(View.GONE);
            }


            return convertView;
        }

        class ResourceViewHolder{
            private TextView titleView;
            private ImageView typeIcon;
            private ImageView tickIcon;
        }
    }

    /**
     * Rebuilds filteredItems from allResources on every text change, using a case-insensitive
     * substring match on the title.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text typed before the list has come filters nothing; the list comes in full.
            if (allResources == null)
                return;
            filtering = true;
            queryLength = searchBox.getText().length();
            filteredItems.clear();
            ArrayList<CDT_Content_Android> itemsArray = allResources;
            for (int i=0;i<itemsArray.size();i++) {
                // The length check only skips titles that cannot contain the query. For example,
                // the query "ma" keeps "Math" because "math" contains "ma", and skips "A"; an
                // empty query has length 0 and matches every title, so the whole list is shown
                // again.
                if (queryLength <= itemsArray.get(i).getTitle().length()) {
                    if (itemsArray.get(i).getTitle().toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
                        filteredItems.add(itemsArray.get(i));
                    }
                }
            }
            // Passing filteredItems each time keeps the adapter bound to that one list, and
            // notifyDataSetChanged makes the list redraw from its refilled contents.
            adapter.setItems(filteredItems);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
